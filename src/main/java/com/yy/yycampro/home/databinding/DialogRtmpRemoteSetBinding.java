/*
 * Checks the dialog_rtmp_remote_set layout and exposes only its LinearLayout root. bind requires
 * four children to exist but keeps none of them, so callers must search getRoot() to reach them.
 * inflate builds the layout and defers to bind.
 */
package com.yy.yycampro.home.databinding;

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

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class DialogRtmpRemoteSetBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * The root is the only view held, so getRoot() is the binding's sole handle on the dialog.
     */
    public DialogRtmpRemoteSetBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRtmpRemoteSetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. Attaching happens below and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_rtmp_remote_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRtmpRemoteSetBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // Each lookup result is used only to test for presence. The order matters solely for
            // which ID is reported when more than one is absent; if iv_incr and tv_set1 are both
            // missing, iv_incr is named.
            id = R.id.iv_incr;
            AppCompatImageView ivIncr = ViewBindings.findChildViewById(rootView, id);
            if (ivIncr == null) {
                break missingId;
            }

            id = R.id.tv_procces;
            TextView tvProcces = ViewBindings.findChildViewById(rootView, id);
            if (tvProcces == null) {
                break missingId;
            }

            id = R.id.tv_set1;
            TextView tvSet1 = ViewBindings.findChildViewById(rootView, id);
            if (tvSet1 == null) {
                break missingId;
            }

            id = R.id.cancel_text;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all four children were found.
            return new DialogRtmpRemoteSetBinding((LinearLayout) rootView);
        }
        // The first missing ID is reported by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
