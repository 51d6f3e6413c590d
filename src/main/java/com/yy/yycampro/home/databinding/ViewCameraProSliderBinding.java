/*
 * Binds the camera-pro slider layout, R.layout.view_camera_pro_slider. bind checks that eight
 * child views exist before wrapping the ConstraintLayout root. Only the root and the view with id
 * line are kept. The icon, OnlyDragSeekBar, title, updnText and the three updnLayout containers
 * are checked, but callers who need them must look them up again.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.displayset.OnlyDragSeekBar;

import unnamed.InsetsApplier;

public final class ViewCameraProSliderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A plain View reference to the child with id line, the only child this binding keeps.
   */
  @NonNull
  public final View line;

  public ViewCameraProSliderBinding(@NonNull ConstraintLayout rootView, @NonNull View line) {
    this.rootView = rootView;
    this.line = line;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraProSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; a null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.view_camera_pro_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraProSliderBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Lookups run in the order of the assignments to id, so if icon and line are both absent, id
    // is R.id.icon at the break.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.onlyDragSeekBar;
      OnlyDragSeekBar onlyDragSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (onlyDragSeekBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.updnText;
      TextView updnText = ViewBindings.findChildViewById(rootView, id);
      if (updnText == null) {
        break missingId;
      }

      // line is looked up as a plain View, so any view type under this id passes the check.
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      // The three updnLayout ids are typed as RelativeLayout here, so a view of another type under
      // these ids throws ClassCastException at the assignment rather than taking the missing-view
      // exit.
      id = R.id.updnLayout;
      RelativeLayout updnLayout = ViewBindings.findChildViewById(rootView, id);
      if (updnLayout == null) {
        break missingId;
      }

      id = R.id.updnLayout2;
      RelativeLayout updnLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (updnLayout2 == null) {
        break missingId;
      }

      id = R.id.updnLayout3;
      RelativeLayout updnLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (updnLayout3 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new ViewCameraProSliderBinding((ConstraintLayout) rootView, line);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
