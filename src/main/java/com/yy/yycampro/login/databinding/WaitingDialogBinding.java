/*
 * Binds a waiting-dialog layout rooted at a LinearLayout. inflate creates the tree detached,
 * attaches it only if asked, and passes it to bind. bind requires a TextView child and then a
 * ProgressBar child, in that order, before wrapping the root, and only the root is exposed
 * afterwards.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class WaitingDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public WaitingDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static WaitingDialogBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root rather than the parent, so bind can cast
    // it to LinearLayout. The manual addView then needs a non-null parent.
    View root = inflater.inflate(2131558951, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitingDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup, so a break leaves it holding the ID that failed. If
      // both views are absent, the message names the TextView's ID, because that view is checked
      // first.
      id = 2131363904;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = 2131364103;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new WaitingDialogBinding((LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
