/*
 * Binds the mode-choose item layout, R.layout.start_fragment_mode_choose_item. It inflates the
 * layout and checks that four child views exist before wrapping the RelativeLayout root. None of
 * the checked children are kept as fields, so callers get only the root through getRoot and must
 * look up children themselves.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class StartFragmentModeChooseItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public StartFragmentModeChooseItemBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static StartFragmentModeChooseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; the next step attaches the
    // root and throws NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.start_fragment_mode_choose_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartFragmentModeChooseItemBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The order of the checks decides which id is reported. With both modeTitleText and spaceview
    // absent, the break at modeTitleText leaves id set to R.id.modeTitleText.
    missingId: {
      id = R.id.backTagImage;
      ImageView backTagImage = ViewBindings.findChildViewById(rootView, id);
      if (backTagImage == null) {
        break missingId;
      }

      id = R.id.modeTagImage;
      ImageView modeTagImage = ViewBindings.findChildViewById(rootView, id);
      if (modeTagImage == null) {
        break missingId;
      }

      id = R.id.modeTitleText;
      TextView modeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (modeTitleText == null) {
        break missingId;
      }

      id = R.id.spaceview;
      Space spaceview = ViewBindings.findChildViewById(rootView, id);
      if (spaceview == null) {
        break missingId;
      }

      // All four children exist at this point; the cast requires the layout root to be a
      // RelativeLayout.
      return new StartFragmentModeChooseItemBinding((RelativeLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
