/*
 * View binding for a LinearLayout-rooted layout that requires one ImageView and three TextViews to
 * exist but keeps only the root; inflate creates the view and bind checks the children in order.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogEndingLiveBinding implements ViewBinding {
    public final LinearLayout rootView;

    public DialogEndingLiveBinding(LinearLayout linearLayout) {
        this.rootView = linearLayout;
    }

    @NonNull
    public static DialogEndingLiveBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558541, viewGroup, false);
        // z true adds the freshly inflated, unattached view to viewGroup, so viewGroup must then
        // be non-null.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DialogEndingLiveBinding bind(@NonNull View view) {
        // Each found child moves i to the next ID, so a missing child leaves i on its own ID; e.g.
        // with the image and first text view present but 2131363854 missing, the message names
        // that ID.
        int i = 2131362783;
        if (((ImageView) ViewBindings.findChildViewById(view, 2131362783)) != null) {
            i = 2131363853;
            if (((TextView) ViewBindings.findChildViewById(view, 2131363853)) != null) {
                i = 2131363854;
                if (((TextView) ViewBindings.findChildViewById(view, 2131363854)) != null) {
                    i = 2131363855;
                    if (((TextView) ViewBindings.findChildViewById(view, 2131363855)) != null) {
                        return new DialogEndingLiveBinding((LinearLayout) view);
                    }
                }
            }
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
