/*
 * Binds a ConstraintLayout-rooted layout with nine required children and exposes seven of them,
 * including the RecyclerView and SwipeRefreshLayout. inflate builds the tree from a layout
 * resource and delegates to bind. bind resolves each id in a fixed order. It builds the binding
 * when all are present and otherwise reports the first missing id by resource name.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentAudioResRemoteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * 列表
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final AppCompatImageView iconImageView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentAudioResRemoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView emptyText,
      @NonNull AppCompatImageView iconImageView, @NonNull FrameLayout frameContainer,
      @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootLayout = rootView;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.iconImageView = iconImageView;
    this.frameContainer = frameContainer;
    this.linearLayout = linearLayout;
    this.contentLayout = contentLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentAudioResRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens below when requested, and
    // then parent must be non-null since addView is called on it.
    View root = inflater.inflate(2131558571, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioResRemoteBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    // Any null lookup breaks out of this labelled block to the error path. The return inside the
    // block is reached only when all nine views were found.
    missingId: {
      id = 2131361897;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131361961;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131361976;
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = 2131362559;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // tabLayout is required but not kept. The lookup only confirms that a HorizontalScrollView
      // exists under this id.
      id = 2131362624;
      HorizontalScrollView tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = 2131362957;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363350;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131363676;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // titleText, like tabLayout, is checked for presence and then dropped, so a layout without
      // it still fails to bind.
      id = 2131363989;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The seven kept views go in constructor order, which matches the lookup order with
      // tabLayout and titleText left out. The root must be a ConstraintLayout for the cast.
      return new FragmentAudioResRemoteBinding((ConstraintLayout) rootView, recyclerView, emptyText,
          iconImageView, frameContainer, linearLayout, contentLayout, swipeRefreshLayout);
    }
    // If the SwipeRefreshLayout lookup misses, id holds its value and the final titleText lookup
    // never runs. The message then names the SwipeRefreshLayout's id.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
