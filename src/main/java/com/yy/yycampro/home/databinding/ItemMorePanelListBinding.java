/*
 * Binds a more-panel list item: a LinearLayout root, an AppCompatImageView icon, a TextView title
 * and a ShapeableImageView thumbnail. inflate creates the views and calls bind. bind looks up the
 * three children in the order icon, title, thumbnail, and builds the binding only when all three
 * are found. The first missing id is reported by resource name through InsetsApplier.fail.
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

import com.google.android.material.imageview.ShapeableImageView;

import unnamed.InsetsApplier;

public final class ItemMorePanelListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ShapeableImageView thumbnail;

  public ItemMorePanelListBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull TextView title, @NonNull ShapeableImageView thumbnail) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.thumbnail = thumbnail;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMorePanelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters; attaching is left to the branch below.
    View root = inflater.inflate(2131558647, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMorePanelListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one that is missing.
    int id;
    // A break skips the return with id holding the lookup that failed.
    missingId: {
      id = 2131362778;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131362794;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362812;
      ShapeableImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that is not a LinearLayout only fails here,
      // with ClassCastException, once every child has been found.
      LinearLayout root = (LinearLayout) rootView;

      return new ItemMorePanelListBinding(root, icon, title, thumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
