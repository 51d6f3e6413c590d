/*
 * Binds the dialog_new_rtmp_cloud_guide layout, a ConstraintLayout root that exposes one image
 * view. bind requires two image views, iv_guide_full and iv_guide_title, but keeps only the first
 * in a field. inflate builds the layout and passes its root to bind.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class DialogNewRtmpCloudGuideBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView guideImageView;

    public DialogNewRtmpCloudGuideBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView ivGuideFull) {
        this.rootView = rootView;
        this.guideImageView = ivGuideFull;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNewRtmpCloudGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is attached to parent only when asked, so parent must be non-null in that case,
        // or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_new_rtmp_cloud_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNewRtmpCloudGuideBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            id = R.id.iv_guide_full;
            AppCompatImageView ivGuideFull = ViewBindings.findChildViewById(rootView, id);
            if (ivGuideFull == null) {
                break missingId;
            }

            // iv_guide_title must exist for bind to succeed, yet it is not stored. Callers can
            // reach it only by searching getRoot().
            id = R.id.iv_guide_title;
            AppCompatImageView ivGuideTitle = ViewBindings.findChildViewById(rootView, id);
            if (ivGuideTitle == null) {
                break missingId;
            }

            // The ConstraintLayout cast happens only after both IDs were found.
            return new DialogNewRtmpCloudGuideBinding((ConstraintLayout) rootView, ivGuideFull);
        }
        // The missing ID, either iv_guide_full or iv_guide_title, is reported by resource name.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
