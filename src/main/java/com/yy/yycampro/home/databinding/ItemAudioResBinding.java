/*
 * Binds the audio resource item layout and keeps only its ConstraintLayout root as a field. bind
 * requires five children in this order: an AudioStateView, an ImageView, a LinearLayout and two
 * TextViews. None of them is stored, so callers must look them up again themselves. The first
 * missing id is reported by resource name through InsetsApplier.fail.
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

import com.yy.yycampro.home.main.resourcelibrary.audio.AudioStateView;

import unnamed.InsetsApplier;

public final class ItemAudioResBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ItemAudioResBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioResBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout parameters only; attaching, when requested, happens in the branch below.
    View root = inflater.inflate(2131558640, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioResBinding bind(@NonNull View rootView) {
    // The required children are only checked for presence.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when every child exists.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = 2131362741;
      AudioStateView audioStateView = ViewBindings.findChildViewById(rootView, id);
      if (audioStateView == null) {
        break missingId;
      }

      id = 2131362793;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = 2131363336;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363850;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = 2131363989;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Only the root reaches the binding; the five lookups above serve purely as presence checks.
      return new ItemAudioResBinding(root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
