/*
 * Binds layout_pc_live_wifi_find, requiring seven children before wrapping the ConstraintLayout
 * root, including the MaskRecyclerView ip_list and the RippleView qr_container. inflate creates
 * the tree and hands it to bind. No child is stored, so callers reach the children only through
 * their own lookups.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.startway.rtmp.MaskRecyclerView;
import com.yy.yycampro.home.main.ui.view.RippleView;

import unnamed.InsetsApplier;

public final class LayoutPcLiveWifiFindBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public LayoutPcLiveWifiFindBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPcLiveWifiFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout parameters only. Attaching happens below when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_pc_live_wifi_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPcLiveWifiFindBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Checks run in this order and stop at the first absent view, so a missing btn_refresh is
    // reported even if later views are missing too.
    missingId: {
      id = R.id.btn_refresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_start_broadcast;
      LinearLayout btnStartBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (btnStartBroadcast == null) {
        break missingId;
      }

      id = R.id.ip_list;
      MaskRecyclerView ipList = ViewBindings.findChildViewById(rootView, id);
      if (ipList == null) {
        break missingId;
      }

      id = R.id.layout_page_title;
      TextView layoutPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageTitle == null) {
        break missingId;
      }

      id = R.id.qr_container;
      RippleView qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      id = R.id.right_panel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.rl_pc_wifi_root;
      // findChildViewById searches only below rootView, so this id must sit on a descendant.
      // Putting it on the root itself would make bind fail here.
      ConstraintLayout rlPcWifiRoot = ViewBindings.findChildViewById(rootView, id);
      if (rlPcWifiRoot == null) {
        break missingId;
      }

      // Reached only when all seven views exist. A root of another type fails the cast with
      // ClassCastException.
      return new LayoutPcLiveWifiFindBinding((ConstraintLayout) rootView);
    }
    // getResourceName expands the stored id into its full resource name for the failure message,
    // for example for a missing right_panel.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
