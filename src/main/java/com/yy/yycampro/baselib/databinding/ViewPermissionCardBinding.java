/*
 * Binds the view_permission_card layout. inflate creates the tree unattached and adds it to the
 * parent only when asked. bind confirms that the tv_camera_title TextView is present before
 * wrapping the FrameLayout root. The title view is checked but not kept, so only rootView is
 * exposed.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

public final class ViewPermissionCardBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public ViewPermissionCardBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ViewPermissionCardBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPermissionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_permission_card, parent, false);
    // parent is touched only when attachToParent is true, so a null parent is acceptable only with
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPermissionCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_camera_title;
      // findChildViewById searches below rootView. If the id is absent, control leaves the labeled
      // block and the resource name of that id is reported.
      TextView tvCameraTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraTitle == null) {
        break missingId;
      }

      // This line is reached only after the lookup succeeds. The cast assumes the card's root is a
      // FrameLayout.
      return new ViewPermissionCardBinding((FrameLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
