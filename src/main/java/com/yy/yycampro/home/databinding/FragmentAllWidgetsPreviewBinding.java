/*
 * Wraps a ConstraintLayout-rooted layout holding six LinearLayouts, two image views, a frame
 * container and a MaxHeightRecyclerView, so callers can reach each one through a field. inflate
 * builds the tree from a layout resource and delegates to bind. bind resolves the ten ids one
 * after another. It either constructs the binding with every view or reports the first id it could
 * not find. Every field is final and set once, so a binding stays tied to the tree it was built
 * from.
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

public final class FragmentAllWidgetsPreviewBinding implements ViewBinding {
  /**
   * Top of the inflated tree. getRoot returns it, and bind fills it by casting the view it was
   * given.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout firstLinearLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final LinearLayout thirdLinearLayout;

  @NonNull
  public final LinearLayout fourthLinearLayout;

  @NonNull
  public final LinearLayout fifthLinearLayout;

  @NonNull
  public final LinearLayout sixthLinearLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatImageView iconImageView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final MaxHeightRecyclerView widgetRecyclerView;

  public FragmentAllWidgetsPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout firstLinearLayout, @NonNull LinearLayout secondLinearLayout,
      @NonNull LinearLayout thirdLinearLayout, @NonNull LinearLayout fourthLinearLayout,
      @NonNull LinearLayout fifthLinearLayout, @NonNull LinearLayout sixthLinearLayout,
      @NonNull ImageView imageView, @NonNull AppCompatImageView iconImageView,
      @NonNull FrameLayout frameContainer, @NonNull MaxHeightRecyclerView widgetRecyclerView) {
    this.rootLayout = rootView;
    this.firstLinearLayout = firstLinearLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.thirdLinearLayout = thirdLinearLayout;
    this.fourthLinearLayout = fourthLinearLayout;
    this.fifthLinearLayout = fifthLinearLayout;
    this.sixthLinearLayout = sixthLinearLayout;
    this.imageView = imageView;
    this.iconImageView = iconImageView;
    this.frameContainer = frameContainer;
    this.widgetRecyclerView = widgetRecyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentAllWidgetsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters suited to it, but attaching
    // is left to the check below. With attachToParent true, a null parent fails at addView, so
    // callers that attach must supply one.
    View root = inflater.inflate(2131558567, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllWidgetsPreviewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, used in the error message when one is missing.
    int id;
    // Each lookup stores its id first and breaks out of this labelled block on a miss, landing at
    // the error path after it. The label and the later String can share a name because Java keeps
    // labels in their own namespace.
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

      // The icon is typed as AppCompatImageView, so the view under this id must be that class or a
      // subclass for the assignment to hold at run time.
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

      // Reached only when all ten lookups returned non-null. The root must also be a
      // ConstraintLayout for the cast to succeed.
      return new FragmentAllWidgetsPreviewBinding((ConstraintLayout) rootView, firstLinearLayout,
          secondLinearLayout, thirdLinearLayout, fourthLinearLayout, fifthLinearLayout,
          sixthLinearLayout, imageView, iconImageView, frameContainer, widgetRecyclerView);
    }
    // getResourceName turns the failing id into its resource name for the message. For example, if
    // the ImageView lookup misses, the six LinearLayouts were already found and the three later
    // ids are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
