/*
 * Binds the recording-timer layout, R.layout.view_media_record_timer: inflate builds the tree, and
 * bind confirms that recTagImage and recTimeText exist before wrapping the RelativeLayout root,
 * the only reference kept.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class ViewMediaRecordTimerBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public ViewMediaRecordTimerBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMediaRecordTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_media_record_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMediaRecordTimerBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // If both views are missing, only recTagImage is reported, because its break runs first.
    missingId: {
      id = R.id.recTagImage;
      ImageView recTagImage = ViewBindings.findChildViewById(rootView, id);
      if (recTagImage == null) {
        break missingId;
      }

      id = R.id.recTimeText;
      TextView recTimeText = ViewBindings.findChildViewById(rootView, id);
      if (recTimeText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ViewMediaRecordTimerBinding((RelativeLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns normally.
    return null;
  }
}
