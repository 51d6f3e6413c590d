/*
 * Validates a ConstraintLayout-rooted layout against the same ten child ids that
 * FragmentAllWidgetsPreviewBinding needs, yet keeps only the root. inflate builds the tree from a
 * layout resource and hands it to bind. bind checks each id in a fixed order, stopping at the
 * first absent one and reporting its resource name. Callers reach the children only through
 * getRoot.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.resourcelibrary.workspace.MaxHeightRecyclerView;

import unnamed.InsetsApplier;

public final class FragmentAllWidgetsPreviewLandBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public FragmentAllWidgetsPreviewLandBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllWidgetsPreviewLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null because addView is called on it. Passing
    // it to the inflater while not attaching only supplies layout parameters.
    View root = inflater.inflate(2131558568, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllWidgetsPreviewLandBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    // The ten lookups serve only as a presence check. Their results are discarded, yet any miss
    // still aborts the bind.
    missingId: {
      id = 2131361933;
      LinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLinearLayout == null) {
        break missingId;
      }

      id = 2131361997;
      LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      id = 2131362033;
      LinearLayout thirdLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLinearLayout == null) {
        break missingId;
      }

      id = 2131362034;
      LinearLayout fourthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLinearLayout == null) {
        break missingId;
      }

      id = 2131362035;
      LinearLayout fifthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLinearLayout == null) {
        break missingId;
      }

      id = 2131362036;
      LinearLayout sixthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (sixthLinearLayout == null) {
        break missingId;
      }

      id = 2131362092;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362751;
      AppCompatImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = 2131363340;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131363408;
      MaxHeightRecyclerView widgetRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (widgetRecyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, and the cast happens only after all ten ids are
      // found.
      return new FragmentAllWidgetsPreviewLandBinding((ConstraintLayout) rootView);
    }
    // id still holds the value set just before the failed lookup. So for a miss on the fifth
    // LinearLayout, the message names that id and the remaining five lookups are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
