/*
 * Checks that a ConstraintLayout-rooted layout holds five required children, and exposes only
 * contentLayout besides the root. inflate builds the tree from a layout resource and passes it to
 * bind. bind looks the ids up in order and names the first one missing.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentAudioResManagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  public FragmentAudioResManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout) {
    this.rootLayout = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentAudioResManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent works only with attachToParent false, because addView is called on parent
    // otherwise.
    View root = inflater.inflate(2131558570, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioResManagerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    // headerBackIcon, headerTitleText, recyclerView and noResourceText are looked up only to
    // require them. Their references are discarded once found.
    missingId: {
      id = 2131361976;
      AppCompatImageView headerBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerBackIcon == null) {
        break missingId;
      }

      id = 2131361997;
      TextView headerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleText == null) {
        break missingId;
      }

      id = 2131363350;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131363397;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363989;
      TextView noResourceText = ViewBindings.findChildViewById(rootView, id);
      if (noResourceText == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root must be a ConstraintLayout for the
      // cast.
      return new FragmentAudioResManagerBinding((ConstraintLayout) rootView, contentLayout);
    }
    // For example, when recyclerView is absent, id still holds the fourth lookup's value. That
    // resource name appears in the message, and noResourceText is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
