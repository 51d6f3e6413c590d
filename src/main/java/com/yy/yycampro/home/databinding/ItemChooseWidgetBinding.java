/*
 * Binds the choose-widget item layout and exposes only its ConstraintLayout root. bind requires
 * two AppCompatImageView children and one AppCompatTextView child, checked in that order, but
 * keeps none of them. If any is missing, bind stops at that one and sends its resource name to
 * InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemChooseWidgetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemChooseWidgetBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout parameters only; attaching is done by the branch below.
    View root = inflater.inflate(2131558641, parent, false);
    if (attachToParent) {
      // parent must be non-null if attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseWidgetBinding bind(@NonNull View rootView) {
    // The required children are only checked for presence.
    int id;
    // A break skips the return with id holding the failed lookup; for example, a missing text view
    // leaves id at the third value.
    missingId: {
      id = 2131361870;
      AppCompatImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = 2131362667;
      AppCompatImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = 2131363062;
      AppCompatTextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout for this cast to succeed.
      return new ItemChooseWidgetBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
