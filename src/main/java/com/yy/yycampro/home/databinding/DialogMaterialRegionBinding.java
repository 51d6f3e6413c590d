/*
 * View binding for a ConstraintLayout-rooted layout: bind requires a RecyclerView, three TextViews
 * and a RelativeLayout, and keeps all but the RelativeLayout, whose presence is only checked.
 * inflate creates the view detached and optionally adds it to a parent.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogMaterialRegionBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView regionList;
    public final TextView valueText;
    public final TextView titleText;
    public final TextView subtitleText;

    /**
     * The three text views arrive in lookup order and are stored as title, cancelText and
     * confirmText in that order.
     */
    public DialogMaterialRegionBinding(ConstraintLayout constraintLayout, RecyclerView regionList, TextView title, TextView cancelText, TextView confirmText) {
        this.rootView = constraintLayout;
        this.regionList = regionList;
        this.valueText = title;
        this.titleText = cancelText;
        this.subtitleText = confirmText;
    }

    @NonNull
    public static DialogMaterialRegionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558545, viewGroup, false);
        // viewGroup must be non-null whenever z is true, since the inflated view is then added to
        // it.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DialogMaterialRegionBinding bind(@NonNull View view) {
        // The lookups run list, three text views, then the RelativeLayout; i tracks the current ID
        // so the message names the first missing child.
        int i = 2131363319;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131363319);
        if (recyclerView != null) {
            i = 2131363828;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131363828);
            if (textView != null) {
                i = 2131363834;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, 2131363834);
                if (textView2 != null) {
                    i = 2131363958;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, 2131363958);
                    if (textView3 != null) {
                        i = 2131364073;
                        // The RelativeLayout is required for bind to succeed even though no field
                        // keeps it; without it in the layout, bind fails.
                        if (((RelativeLayout) ViewBindings.findChildViewById(view, 2131364073)) != null) {
                            return new DialogMaterialRegionBinding((ConstraintLayout) view, recyclerView, textView, textView2, textView3);
                        }
                    }
                }
            }
        }
        // When a child is missing, bind passes the message to InsetsApplier.fail and returns null
        // afterwards.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
        InsetsApplier.fail(message);
        return null;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
