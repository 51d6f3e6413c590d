/*
 * Binds layout_new_rtmp_live_panel and exposes its icon and RecyclerView list alongside the
 * LinearLayout root. inflate creates the tree and calls bind. bind resolves both children by id
 * and fails naming the first one absent.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class LayoutNewRtmpLivePanelBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView btnCollapse;

  @NonNull
  public final RecyclerView rvRows;

  public LayoutNewRtmpLivePanelBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView btnCollapse, @NonNull RecyclerView rvRows) {
    this.rootView = rootView;
    this.btnCollapse = btnCollapse;
    this.rvRows = rvRows;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewRtmpLivePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_new_rtmp_live_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewRtmpLivePanelBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException ahead of the missing-id check.
      LinearLayout rootView1 = (LinearLayout) rootView;

      id = R.id.icon;
      AppCompatImageView btnCollapse = ViewBindings.findChildViewById(rootView, id);
      if (btnCollapse == null) {
        break missingId;
      }

      id = R.id.list;
      // The generic lookup result is checked against RecyclerView at this assignment, so a
      // different view class under the list id fails here with ClassCastException.
      RecyclerView rvRows = ViewBindings.findChildViewById(rootView, id);
      if (rvRows == null) {
        break missingId;
      }

      return new LayoutNewRtmpLivePanelBinding(rootView1, btnCollapse, rvRows);
    }
    // id is icon or list, depending on which lookup broke out. getResourceName gives its readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
