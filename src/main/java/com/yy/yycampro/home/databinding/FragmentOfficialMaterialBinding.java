/*
 * Binds the official material screen layout: a ConstraintLayout root whose eleven required
 * children include a TabLayout, a SwipeRefreshLayout, a RecyclerView, a ProgressBar, an
 * empty-state group and a footer. inflate creates the tree and defers to bind, which looks the
 * children up in a fixed order and passes them all, as typed fields, to the constructor. The first
 * ID not found stops the walk, and its resource name is handed to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import unnamed.InsetsApplier;

public final class FragmentOfficialMaterialBinding implements ViewBinding {
  /**
   * The layout root, which getRoot returns; bind fills it by casting the view it was given.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView materialList;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ConstraintLayout footer;

  public FragmentOfficialMaterialBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionText, @NonNull FrameLayout container,
      @NonNull AppCompatImageView closeButton, @NonNull LinearLayout emptyLayout,
      @NonNull ProgressBar loadingProgress, @NonNull RecyclerView resourceRecyclerView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull TabLayout tabLayout,
      @NonNull TextView emptyText, @NonNull TextView titleText,
      @NonNull ConstraintLayout gotoLiveFooter) {
    this.rootView = rootView;
    this.headerText = actionText;
    this.contentFrame = container;
    this.iconView = closeButton;
    this.toolbar = emptyLayout;
    this.progressBar = loadingProgress;
    this.materialList = resourceRecyclerView;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.emptyText = emptyText;
    this.errorText = titleText;
    this.footer = gotoLiveFooter;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfficialMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, so the parent only supplies layout params. Attaching
    // happens below when asked, and a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(2131558575, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfficialMaterialBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id keeps the one that was missing.
    int id;
    // Lookups run in this order, so when several children are absent only the earliest is named. A
    // break skips the constructor call and lands on the error path.
    missingId: {
      id = 2131361961;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = 2131362559;
      // Typed lookups rely on a cast, so a view of another class under this ID would throw
      // ClassCastException instead of reaching the error path.
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362743;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131362851;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = 2131363252;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = 2131363320;
      RecyclerView resourceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (resourceRecyclerView == null) {
        break missingId;
      }

      id = 2131363676;
      // For example, if actionText through resourceRecyclerView are all found and this lookup
      // fails, id stays 2131363676 and that ID's name is reported; tabLayout and the later IDs are
      // never checked.
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = 2131363686;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = 2131363956;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131363989;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364079;
      ConstraintLayout gotoLiveFooter = ViewBindings.findChildViewById(rootView, id);
      if (gotoLiveFooter == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentOfficialMaterialBinding((ConstraintLayout) rootView, actionText, container,
          closeButton, emptyLayout, loadingProgress, resourceRecyclerView, refreshLayout,
          tabLayout, emptyText, titleText, gotoLiveFooter);
    }
    // Resolves the numeric ID to its resource name, so the message names the child instead of
    // giving a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
