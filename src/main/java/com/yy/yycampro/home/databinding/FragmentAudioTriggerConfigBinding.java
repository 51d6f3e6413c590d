/*
 * Wraps the inflated audio trigger config layout, whose root is a LinearLayout. inflate builds the
 * view tree and hands it to bind, which walks eighteen required child IDs in a fixed order before
 * it constructs the binding. None of those children is kept: the lookups only confirm that the
 * layout holds them, so callers reach them through getRoot. If a lookup fails, the resource name
 * of the first missing ID is passed to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentAudioTriggerConfigBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public FragmentAudioTriggerConfigBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioTriggerConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // without attaching the root, so attaching stays a separate step below.
    View root = inflater.inflate(2131558572, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioTriggerConfigBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id keeps the one that was missing.
    int id;
    // A break leaves the labeled block and skips the return, so control falls to the error path
    // with id still set. Only the first missing child is reported, and later IDs are never
    // checked.
    missingId: {
      id = 2131361974;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131361985;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362055;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362791;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362792;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362807;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362808;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131362809;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363223;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363224;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363225;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363569;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363740;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363769;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363841;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363842;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363843;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = 2131363998;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new FragmentAudioTriggerConfigBinding((LinearLayout) rootView);
    }
    // Turns the numeric ID into its resource name for the message. For example, if only 2131361985
    // is absent, id stops there and that second ID's name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
