/*
 * Binds the layout_float_window layout, which bind requires to contain nine child views, among
 * them a WebWidgetView, several ImageViews and a TextView. inflate creates the tree and delegates
 * to bind. None of the found children is stored: the binding exposes only the ConstraintLayout
 * root, so callers must look up children themselves.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView;

import unnamed.InsetsApplier;

public final class LayoutFloatWindowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public LayoutFloatWindowBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. When attachToParent is true the root is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_float_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatWindowBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run in this fixed order and stop at the first absent view, so only that view is
    // reported. For example, if both float_web and iv_copy are missing, the error names float_web.
    missingId: {
      id = R.id.float_rl_contain;
      // findChildViewById returns a generic result that is checked against WebWidgetView at this
      // assignment, so a view of another class under this id fails here with ClassCastException.
      WebWidgetView floatRlContain = ViewBindings.findChildViewById(rootView, id);
      if (floatRlContain == null) {
        break missingId;
      }

      id = R.id.float_web;
      ConstraintLayout floatWeb = ViewBindings.findChildViewById(rootView, id);
      if (floatWeb == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_material;
      ImageView ivMaterial = ViewBindings.findChildViewById(rootView, id);
      if (ivMaterial == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_switch_floating;
      ImageView ivSwitchFloating = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchFloating == null) {
        break missingId;
      }

      id = R.id.iv_switch_group_pre;
      ImageView ivSwitchGroupPre = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchGroupPre == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      id = R.id.workspace_bg;
      ImageView workspaceBg = ViewBindings.findChildViewById(rootView, id);
      if (workspaceBg == null) {
        break missingId;
      }

      return new LayoutFloatWindowBinding((ConstraintLayout) rootView);
    }
    // Reached only after a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message, and the return after fail runs only if that call
    // returns.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
