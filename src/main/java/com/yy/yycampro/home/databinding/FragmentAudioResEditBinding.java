/*
 * Binds a ConstraintLayout-rooted layout that must contain fourteen identified children, of which
 * eight are exposed: two RelativeLayouts, titleText, summaryText, two ConstraintLayout sections,
 * the RecyclerView and emptyText. inflate builds the tree from a layout resource and calls bind.
 * bind checks the ids in the listed order and either builds the binding or names the first missing
 * id.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentAudioResEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout listHeaderLayout;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  /**
   * 列表
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView emptyText;

  public FragmentAudioResEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout headerLayout, @NonNull TextView titleText,
      @NonNull RelativeLayout listHeaderLayout, @NonNull TextView summaryText,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout bottomLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView emptyText) {
    this.rootLayout = rootView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.listHeaderLayout = listHeaderLayout;
    this.summaryText = summaryText;
    this.contentLayout = contentLayout;
    this.bottomLayout = bottomLayout;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentAudioResEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach off only lets the inflater derive layout parameters. The view is
    // added afterwards when requested, which requires a non-null parent.
    View root = inflater.inflate(2131558569, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioResEditBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    // A miss at any of the fourteen lookups breaks to the error path after this block. Only a run
    // with every view present reaches the return inside it.
    missingId: {
      id = 2131361962;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131361965;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131361966;
      RelativeLayout listHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (listHeaderLayout == null) {
        break missingId;
      }

      id = 2131361975;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // From here, selectAllLayout, containerLayout, selectedImageView, reefSelectedImageView,
      // frameContainer and headerLayout1 are required but not stored. Removing any one of them
      // from the layout still makes bind fail.
      id = 2131362110;
      LinearLayout selectAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectAllLayout == null) {
        break missingId;
      }

      id = 2131362600;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = 2131362734;
      ImageView selectedImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectedImageView == null) {
        break missingId;
      }

      id = 2131362736;
      ImageView reefSelectedImageView = ViewBindings.findChildViewById(rootView, id);
      if (reefSelectedImageView == null) {
        break missingId;
      }

      // contentLayout and bottomLayout are fetched as ConstraintLayout, so the views under these
      // ids must be of that type for the assignment to succeed.
      id = 2131362846;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362849;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131362872;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131362957;
      LinearLayout headerLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout1 == null) {
        break missingId;
      }

      id = 2131363397;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363899;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Constructor arguments are positional, so the eight exposed views must follow the declared
      // parameter order, and the six presence-only views are left out. The cast requires a
      // ConstraintLayout root.
      return new FragmentAudioResEditBinding((ConstraintLayout) rootView, headerLayout, titleText,
          listHeaderLayout, summaryText, contentLayout, bottomLayout, recyclerView, emptyText);
    }
    // The message names the first missing view. If selectedImageView is absent, headerLayout
    // through containerLayout were found and the seven later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
