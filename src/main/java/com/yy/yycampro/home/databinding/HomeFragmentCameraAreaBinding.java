/*
 * Binds the camera-area layout, whose one required child is the FrameLayout under
 * R.id.camera_container; inflate builds the tree and bind wraps its ConstraintLayout root.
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

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class HomeFragmentCameraAreaBinding implements ViewBinding {
    public final FrameLayout cameraContainer;
    public final ConstraintLayout root;

    public HomeFragmentCameraAreaBinding(ConstraintLayout root, FrameLayout cameraContainer) {
        this.root = root;
        this.cameraContainer = cameraContainer;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }

    @NonNull
    public static HomeFragmentCameraAreaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the result is the layout root; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.home_fragment_camera_area, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentCameraAreaBinding bind(@NonNull View rootView) {
        // With one required child there is no running id variable. A missing camera_container goes
        // straight to InsetsApplier.fail with that view's resource name, and null is returned.
        FrameLayout cameraContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.camera_container);
        if (cameraContainer == null) {
            InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.camera_container)));
            return null;
        }
        // Throws ClassCastException if the layout's top element is not a ConstraintLayout.
        return new HomeFragmentCameraAreaBinding((ConstraintLayout) rootView, cameraContainer);
    }
}
