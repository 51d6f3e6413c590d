/*
 * Wraps the touch-area layout's views in typed fields, so callers can reach the
 * TouchEventDispatchLayout, the container frame, the MediaRecordTimerView and the SwipeContentView
 * without looking them up. inflate builds the view tree from the layout resource and passes it to
 * bind. bind checks every required child in a fixed order and constructs the binding only when all
 * of them are present. At the first missing child, bind turns that id into its resource name and
 * hands the message to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.ui.touch.SwipeContentView;
import com.yy.yycampro.home.main.ui.touch.TouchEventDispatchLayout;
import com.yy.yycampro.home.main.ui.view.MediaRecordTimerView;

import unnamed.InsetsApplier;

public final class HomeFragmentTouchAreaBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TouchEventDispatchLayout touchDispatchLayout;

  @NonNull
  public final MediaRecordTimerView recordTimerView;

  @NonNull
  public final SwipeContentView swipeContentView;
    @NonNull
    public final FrameLayout container;


   /**
    * The parameters come in the order root, dispatch layout, container, timer view, swipe view,
    * which differs from the field order, so a direct caller must pass container third.
    */
   public HomeFragmentTouchAreaBinding(
      @NonNull ConstraintLayout rootView, @NonNull TouchEventDispatchLayout touchDispatchLayout,@NonNull FrameLayout container,
      @NonNull MediaRecordTimerView recordTimerView, @NonNull SwipeContentView swipeContentView) {
    this.rootView = rootView;
    this.touchDispatchLayout = touchDispatchLayout;
     this.container = container;
    this.recordTimerView = recordTimerView;
    this.swipeContentView = swipeContentView;
  }

  @Override
   public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentTouchAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so it uses parent only for layout parameters and returns the
    // layout's own root, not parent; attaching is done separately below.
    View root = inflater.inflate(2131558622, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentTouchAreaBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one that is missing.
    int id;
    // Each break skips the return and lands on the failure code after the block, with id still set
    // to the lookup that came back null.
    missingId: {
      id = 2131361920;
      // This frame only has to exist; it is not passed to the constructor.
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131362273;
      TouchEventDispatchLayout touchDispatchLayout = ViewBindings.findChildViewById(rootView, id);
      if (touchDispatchLayout == null) {
        break missingId;
      }

      id = 2131363273;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131363316;
      MediaRecordTimerView recordTimerView = ViewBindings.findChildViewById(rootView, id);
      if (recordTimerView == null) {
        break missingId;
      }

      id = 2131363374;
      SwipeContentView swipeContentView = ViewBindings.findChildViewById(rootView, id);
      if (swipeContentView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all five lookups have succeeded.
      return new HomeFragmentTouchAreaBinding((ConstraintLayout) rootView, touchDispatchLayout, container,
          recordTimerView, swipeContentView);
    }
    // If the recordTimerView lookup returned null, id still holds the fourth value, so the message
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
