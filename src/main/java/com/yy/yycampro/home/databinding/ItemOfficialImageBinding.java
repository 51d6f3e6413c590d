/*
 * Inflates and binds an image item whose only exposed view is its ConstraintLayout root. bind
 * still looks up four children by id in order and fails on the first missing one, so a layout
 * without them never yields a binding. The found children are not kept, so reaching them needs a
 * separate lookup through getRoot.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemOfficialImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemOfficialImageBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfficialImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558652, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfficialImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These lookups act only as presence checks. The views are dropped once all four have been
      // found.
      id = 2131362764;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = 2131362779;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = 2131363850;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = 2131363870;
      ImageView selectImage = ViewBindings.findChildViewById(rootView, id);
      if (selectImage == null) {
        break missingId;
      }

      // Only the root reaches the constructor; it must be a ConstraintLayout, or the cast throws
      // ClassCastException.
      return new ItemOfficialImageBinding((ConstraintLayout) rootView);
    }
    // id holds the id of the first lookup that returned null. If coverImage is missing, the
    // message names coverImage and the later checks never run.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
