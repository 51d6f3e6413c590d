/*
 * Binds the display-setting slider layout, R.layout.view_display_setting_slider. bind checks seven
 * child views, then wraps the ConstraintLayout root, the only reference kept. It checks the same
 * ids as ViewCameraProSliderBinding except line. Here the three updnLayout containers must be
 * LinearLayouts.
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

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.displayset.OnlyDragSeekBar;

import unnamed.InsetsApplier;

public final class ViewDisplaySettingSliderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ViewDisplaySettingSliderBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDisplaySettingSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; a null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.view_display_setting_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDisplaySettingSliderBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // A break leaves id at the failed lookup. For example, with only updnLayout2 missing, icon
    // through updnLayout pass and the message names updnLayout2.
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

      // Typed as LinearLayout, so a view of another type under this id throws ClassCastException
      // instead of taking the missing-view exit.
      id = R.id.updnLayout;
      LinearLayout updnLayout = ViewBindings.findChildViewById(rootView, id);
      if (updnLayout == null) {
        break missingId;
      }

      id = R.id.updnLayout2;
      LinearLayout updnLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (updnLayout2 == null) {
        break missingId;
      }

      id = R.id.updnLayout3;
      LinearLayout updnLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (updnLayout3 == null) {
        break missingId;
      }

      // The children checked above are not kept; callers must find them again from getRoot.
      return new ViewDisplaySettingSliderBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
