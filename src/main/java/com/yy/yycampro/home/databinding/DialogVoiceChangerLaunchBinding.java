/*
 * Gives typed access to the views of one inflated layout. inflate builds the view tree from a
 * layout resource and passes it to bind. bind looks up four required children by id and wraps
 * them, with the LinearLayout root, in a binding whose fields never change. Lookups run in a fixed
 * order and stop at the first absent view, whose resource name is then reported.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogVoiceChangerLaunchBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextureView textureView;

  public DialogVoiceChangerLaunchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull FrameLayout frameContainer, @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.frameContainer = frameContainer;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceChangerLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can supply layout parameters. Attaching
    // happens on the next lines, and only when asked, so a true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(2131558554, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceChangerLaunchBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    // A failed lookup breaks out of this labelled block to the error path. Success returns from
    // inside the block, so the error path runs only on a miss.
    missingId: {
      id = 2131362023;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131362093;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131362562;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131363726;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      return new DialogVoiceChangerLaunchBinding((LinearLayout) rootView, firstText, secondText,
          frameContainer, textureView);
    }
    // Because id is set before each lookup, it holds the first missing one. If the third lookup
    // returns null, the fourth is never tried and the third id is named.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
