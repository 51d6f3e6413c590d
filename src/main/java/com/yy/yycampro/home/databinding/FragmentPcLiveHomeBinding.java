/*
 * Binds the PC live home layout, a ConstraintLayout root with a TabLayout, a ViewPager2, a logo
 * image, two containers and several TextViews. bind looks up thirteen IDs in a fixed order. Ten
 * become typed fields passed to the constructor, while three are only checked for presence and not
 * kept. inflate creates the tree and calls bind, and the first missing ID has its resource name
 * handed to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import unnamed.InsetsApplier;

public final class FragmentPcLiveHomeBinding implements ViewBinding {
  /**
   * The layout root, which getRoot returns; bind fills it by casting the view it was given.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public FragmentPcLiveHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView firstText, @NonNull ImageView logoImage,
      @NonNull LinearLayout leftContainer, @NonNull LinearLayout rightContainer,
      @NonNull TabLayout tabLayout, @NonNull TextView secondText, @NonNull TextView thirdText,
      @NonNull TextView titleText, @NonNull ConstraintLayout contentLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.logoImage = logoImage;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.tabLayout = tabLayout;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPcLiveHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attachToParent decides whether the root is
    // added; true with a null parent throws NullPointerException.
    View root = inflater.inflate(2131558576, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPcLiveHomeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id keeps the one that was missing.
    int id;
    // A break skips the constructor call below and lands on the error path with id naming the
    // failed lookup; IDs after it are not checked.
    missingId: {
      id = 2131361999;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131362783;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131362932;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      // Presence-only check: the view must exist, but no field holds it.
      id = 2131362942;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      // Second presence-only check, placed between the left and right containers in the lookup
      // order.
      id = 2131362959;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362960;
      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = 2131363682;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = 2131363829;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131363886;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // Third presence-only check; if it fails, titleText and the IDs after it are never looked
      // up.
      id = 2131363893;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363898;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364064;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131364101;
      // The lookup is generic, so a view of another class under this ID throws ClassCastException
      // rather than reaching the error path.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; the root cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new FragmentPcLiveHomeBinding((ConstraintLayout) rootView, firstText, logoImage,
          leftContainer, rightContainer, tabLayout, secondText, thirdText, titleText,
          contentLayout, viewPager);
    }
    // For example, if everything up to thirdText is found and 2131363893 is absent, id holds
    // 2131363893 and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
