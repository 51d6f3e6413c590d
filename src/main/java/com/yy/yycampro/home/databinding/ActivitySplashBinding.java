/*
 * View binding for a layout whose root is a ConstraintLayout: inflate builds the view, bind checks
 * that two required children exist, and the binding keeps only the root. Neither child is stored
 * as a field.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ActivitySplashBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public ActivitySplashBinding(ConstraintLayout constraintLayout) {
        this.rootView = constraintLayout;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558440, viewGroup, false);
        // The layout is always inflated detached; when z is true it is then added to viewGroup,
        // which must be non-null in that case.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View view) {
        // i holds the ID of the child being checked, so the failure message names the first
        // missing one: the image view, or the text view with ID 2131363966 if only that is absent.
        int i = 2131362786;
        if (((AppCompatImageView) ViewBindings.findChildViewById(view, 2131362786)) != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            if (((TextView) ViewBindings.findChildViewById(view, 2131363966)) != null) {
                return new ActivitySplashBinding(constraintLayout);
            }
            i = 2131363966;
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
        InsetsApplier.fail(message);
        return null;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
