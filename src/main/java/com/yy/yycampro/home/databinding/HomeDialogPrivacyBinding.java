/*
 * Binds the privacy dialog layout: bind confirms that one button-like text view and three other
 * text views exist under the root, then wraps the root ConstraintLayout, which is all the binding
 * keeps. The first missing child is reported by resource name through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class HomeDialogPrivacyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public HomeDialogPrivacyBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeDialogPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is attached in the next step when asked,
    // and that step needs a non-null parent.
    View root = inflater.inflate(2131558606, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeDialogPrivacyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on a miss, id holds the missing view's id.
    int id;
    // The first failed lookup breaks out, so later ids are never checked and only one missing view
    // is ever reported.
    missingId: {
      id = 2131361944;
      TextView btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      // Cast between the first and second lookups; a root of any other class throws
      // ClassCastException here.
      ConstraintLayout dialogPrivacyRootView = (ConstraintLayout) rootView;

      id = 2131363278;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = 2131363774;
      TextView tvPolicyServiceAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyServiceAgreement == null) {
        break missingId;
      }

      id = 2131363775;
      TextView tvPrivacyPolicyServiceAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicyServiceAgreement == null) {
        break missingId;
      }

      // The four views found above are discarded after the check; callers reach them only through
      // the root.
      return new HomeDialogPrivacyBinding(dialogPrivacyRootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
