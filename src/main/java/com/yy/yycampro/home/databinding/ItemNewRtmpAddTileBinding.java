/*
 * Binds the RTMP add-tile item: a ConstraintLayout root stored in a field named root, a
 * LinearLayout addButton and a TextView label. inflate creates the views and passes them to bind.
 * bind checks addButton and then label, and builds the binding only when both exist. A missing one
 * is reported by its resource name through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemNewRtmpAddTileBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout addButton;

  @NonNull
  public final TextView label;

  public ItemNewRtmpAddTileBinding(@NonNull ConstraintLayout root,
      @NonNull LinearLayout addButton, @NonNull TextView label) {
    this.rootLayout = root;
    this.addButton = addButton;
    this.label = label;
  }

  /**
   * Returns the root field; unlike the other bindings here, this one names its root field root
   * rather than rootView.
   */
  @Override
   public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemNewRtmpAddTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the branch below attaches the view if asked.
    View root = inflater.inflate(2131558648, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewRtmpAddTileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one that is missing.
    int id;
    // A break reaches the failure code with id at the failed lookup; for example, a missing label
    // leaves id at the second value.
    missingId: {
      id = 2131361874;
      LinearLayout addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = 2131363786;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ItemNewRtmpAddTileBinding((ConstraintLayout) rootView, addButton, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
