/*
 * Binds the gesture-config item: a RelativeLayout root, two ImageView fields and a TextView label.
 * inflate creates the views and passes the root to bind. bind finds each child by id in the order
 * firstImage, secondImage, label, and builds the binding only when all three exist. The first id
 * not found is turned into its resource name and passed to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemGestureConfigBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView label;

  /**
   * Takes the views as found by bind and does no checks of its own.
   */
  public ItemGestureConfigBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull TextView label) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.label = label;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGestureConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given for layout parameters only; the branch below does any attaching.
    View root = inflater.inflate(2131558644, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGestureConfigBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one that is missing.
    int id;
    // A break jumps past the return with id still set to the failed lookup; for example, a missing
    // label leaves id at the third value.
    missingId: {
      id = 2131362750;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362768;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131363869;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemGestureConfigBinding((RelativeLayout) rootView, firstImage, secondImage,
          label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
