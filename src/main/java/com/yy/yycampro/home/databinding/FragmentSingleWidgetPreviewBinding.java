/*
 * Holds the widget preview layout, whose root is a ConstraintLayout, and exposes its text view,
 * image view and SingleWidgetPreview as final fields. inflate builds the hierarchy and hands it to
 * bind. bind looks up each child by numeric id in a fixed order and builds the holder only when
 * all three exist. Otherwise it passes the first missing id, by resource name, to
 * InsetsApplier.reportError and returns null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.resourcelibrary.workspace.SingleWidgetPreview;

import unnamed.InsetsApplier;

public final class FragmentSingleWidgetPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final SingleWidgetPreview previewWidget;

  /**
   * Stores the references as given; bind passes views that were all found under the one root it
   * was handed.
   */
  public FragmentSingleWidgetPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textView, @NonNull AppCompatImageView imageView,
      @NonNull SingleWidgetPreview previewWidget) {
    this.rootView = rootView;
    this.textView = textView;
    this.imageView = imageView;
    this.previewWidget = previewWidget;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSingleWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout parameters here and attaching is
    // left to addView below; a true attachToParent with a null parent fails on that call.
    View root = inflater.inflate(R.layout.fragment_single_widget_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child is reported only once the root may already
    // sit in the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSingleWidgetPreviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so that a missing one can be reported.
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first view not
    // found; for example, if the image view is absent, id ends as 2131362743 and that resource's
    // name goes into the message.
    missingId: {
      id = 2131362001;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131362743;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363587;
      SingleWidgetPreview previewWidget = ViewBindings.findChildViewById(rootView, id);
      if (previewWidget == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here after all three lookups succeed.
      return new FragmentSingleWidgetPreviewBinding((ConstraintLayout) rootView, textView,
          imageView, previewWidget);
    }
    // getResourceName throws Resources.NotFoundException for an id unknown to the root's
    // resources, and in that case reportError is never reached.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.reportError("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
