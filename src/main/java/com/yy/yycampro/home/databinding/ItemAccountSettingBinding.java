/*
 * Gives typed access to the account-setting item layout: three AppCompatImageView children, two
 * TextView children and the LinearLayout root. inflate creates the views from the layout resource
 * and calls bind. bind looks up each child by id in a fixed order and builds the binding only when
 * all five are found. At the first null lookup the search stops, and the missing id's resource
 * name goes to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemAccountSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final AppCompatImageView thirdImage;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Stores the views exactly as given, with no null checks; the non-null guarantee rests on bind
   * having found each one first.
   */
  public ItemAccountSettingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView firstImage, @NonNull AppCompatImageView secondImage,
      @NonNull AppCompatImageView thirdImage, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the view is attached below if asked, so the returned
    // root is always this layout's root.
    View root = inflater.inflate(2131558636, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccountSettingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one that is missing.
    int id;
    // A break leaves the block early; for example, with all three images found but no firstText,
    // id is left at the fourth value and that is what gets reported.
    missingId: {
      id = 2131362738;
      AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362786;
      AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131362823;
      AppCompatImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = 2131363882;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131363908;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ItemAccountSettingBinding((LinearLayout) rootView, firstImage, secondImage,
          thirdImage, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
