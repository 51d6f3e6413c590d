/*
 * Binds layout_rtmp_scan. bind requires twelve children, including a constraint Group and four
 * scan-line views, but keeps only the root and the four scan lines as fields. inflate builds the
 * tree and delegates to bind. The other checked views, such as scan_roi and title, are verified
 * but not exposed.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class LayoutRtmpScanBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View scanLineOne;

  @NonNull
  public final View scanLineTwo;

  @NonNull
  public final View scanLineThree;

  @NonNull
  public final View scanLineFour;

  /**
   * Takes the root and then the four scan-line views in order 1 to 4. bind supplies them only
   * after every required lookup has succeeded.
   */
  public LayoutRtmpScanBinding(@NonNull ConstraintLayout rootView, @NonNull View scanLineOne,
      @NonNull View scanLineTwo, @NonNull View scanLineThree, @NonNull View scanLineFour) {
    this.rootView = rootView;
    this.scanLineOne = scanLineOne;
    this.scanLineTwo = scanLineTwo;
    this.scanLineThree = scanLineThree;
    this.scanLineFour = scanLineFour;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRtmpScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent supplies layout parameters only. The addView below is the
    // attach step and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_rtmp_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRtmpScanBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // The twelve lookups run in this order and the first null result wins, so an absent
    // btn_scan_help is reported even if later views are missing too.
    missingId: {
      id = R.id.btn_scan_help;
      TextView btnScanHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnScanHelp == null) {
        break missingId;
      }

      id = R.id.btn_scan_status;
      Group btnScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnScanStatus == null) {
        break missingId;
      }

      id = R.id.fl_img;
      // fl_img is typed as a TextView here, so the layout must declare that id on a TextView or a
      // subclass, or this assignment fails with ClassCastException.
      TextView flImg = ViewBindings.findChildViewById(rootView, id);
      if (flImg == null) {
        break missingId;
      }

      id = R.id.fl_line;
      AppCompatImageView flLine = ViewBindings.findChildViewById(rootView, id);
      if (flLine == null) {
        break missingId;
      }

      id = R.id.layout_page_jump;
      LinearLayout layoutPageJump = ViewBindings.findChildViewById(rootView, id);
      if (layoutPageJump == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      // The ids scan_line_1 to scan_line_4 map to scanLineOne through scanLineFour. They are typed
      // as plain View, so any view class is accepted for them.
      id = R.id.scan_line_1;
      View scanLineOne = ViewBindings.findChildViewById(rootView, id);
      if (scanLineOne == null) {
        break missingId;
      }

      id = R.id.scan_line_2;
      View scanLineTwo = ViewBindings.findChildViewById(rootView, id);
      if (scanLineTwo == null) {
        break missingId;
      }

      id = R.id.scan_line_3;
      View scanLineThree = ViewBindings.findChildViewById(rootView, id);
      if (scanLineThree == null) {
        break missingId;
      }

      id = R.id.scan_line_4;
      View scanLineFour = ViewBindings.findChildViewById(rootView, id);
      if (scanLineFour == null) {
        break missingId;
      }

      id = R.id.scan_roi;
      RelativeLayout scanRoi = ViewBindings.findChildViewById(rootView, id);
      if (scanRoi == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // scan_roi and title are required above but not passed on. The root cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      return new LayoutRtmpScanBinding((ConstraintLayout) rootView, scanLineOne, scanLineTwo,
          scanLineThree, scanLineFour);
    }
    // Converts the id of the first missing view into its resource name for the message passed to
    // InsetsApplier.fail.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
