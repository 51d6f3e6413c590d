/*
 * View binding for a ConstraintLayout-rooted layout with two required ImageViews; bind looks them
 * up in order and returns a binding that exposes the root twice, as rootView and as contentLayout.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogMaterialImagePreviewBinding implements ViewBinding {
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout containerLayout;
    public final ImageView firstImage;
    public final ImageView secondImage;

    public DialogMaterialImagePreviewBinding(ConstraintLayout constraintLayout, ConstraintLayout contentLayout, ImageView primaryImage, ImageView secondaryImage) {
        this.rootLayout = constraintLayout;
        this.containerLayout = contentLayout;
        this.firstImage = primaryImage;
        this.secondImage = secondaryImage;
    }

    @NonNull
    public static DialogMaterialImagePreviewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558544, viewGroup, false);
        // Inflated detached; with z true it is added to viewGroup, which must then be non-null.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DialogMaterialImagePreviewBinding bind(@NonNull View view) {
        // The root is cast before any lookup, so a root of another type throws ClassCastException
        // even when both images exist.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int i = 2131362804;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, 2131362804);
        if (imageView != null) {
            i = 2131362805;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, 2131362805);
            if (imageView2 != null) {
                // The same root object is passed for rootView and contentLayout, so the two fields
                // always refer to one view.
                return new DialogMaterialImagePreviewBinding(constraintLayout, constraintLayout, imageView, imageView2);
            }
        }
        // i is the ID of the image that failed: the second one only if the first was found.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
        InsetsApplier.fail(message);
        return null;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
