/*
 * Binds layout_rtmp_live_marsk, whose ConstraintLayout root must contain a line_ly LinearLayout.
 * inflate delegates to bind, and the binding keeps only the root.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class LayoutRtmpLiveMarskBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public LayoutRtmpLiveMarskBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRtmpLiveMarskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply layout parameters. The explicit addView
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_rtmp_live_marsk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRtmpLiveMarskBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.line_ly;
      // A view with this id that is not a LinearLayout fails with ClassCastException at this
      // assignment rather than reaching the missing-id path.
      LinearLayout lineLy = ViewBindings.findChildViewById(rootView, id);
      if (lineLy == null) {
        break missingId;
      }

      return new LayoutRtmpLiveMarskBinding((ConstraintLayout) rootView);
    }
    // Only line_ly can be missing, so the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
