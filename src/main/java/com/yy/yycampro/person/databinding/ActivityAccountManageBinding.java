/*
 * Holds typed view references for a screen whose root LinearLayout doubles as the content layout.
 * inflate produces the detached tree, optionally attaches it, and calls bind. bind casts the root,
 * then requires five children by ID in order, failing at the first absent one. On success it wraps
 * the root, an icon, two text views and a TitleView.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.framework.widget.TitleView;

import unnamed.InsetsApplier;

public final class ActivityAccountManageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TitleView titleView;

  public ActivityAccountManageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull AppCompatImageView icon,
      @NonNull TextView primaryText, @NonNull TextView secondaryText,
      @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.icon = icon;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ActivityAccountManageBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes the returned view the layout root that bind casts. The addView
    // branch requires a non-null parent.
    View root = inflater.inflate(2131558429, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountManageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before a missing child could be reported. contentLayout and rootView
      // end up as the same object.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // This image view is required: if it is absent, bind goes to the error path with this ID,
      // ahead of every later check.
      id = 2131362742;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = 2131362785;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363897;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = 2131363912;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      // The TitleView ID here is the same number used by the other bindings in this package, so
      // each of those screens must declare its title bar under that one ID.
      id = 2131364079;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ActivityAccountManageBinding((LinearLayout) rootView, contentLayout, icon,
          primaryText, secondaryText, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
