/*
 * View binding for a LinearLayout-rooted layout holding a RecyclerView and a TextView; inflate
 * creates the view, and bind looks both children up and keeps them with the root, failing if
 * either is missing.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogAccountSettingBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView titleText;

    public DialogAccountSettingBinding(LinearLayout linearLayout, RecyclerView recyclerView, TextView textView) {
        this.rootView = linearLayout;
        this.recyclerView = recyclerView;
        this.titleText = textView;
    }

    @NonNull
    public static DialogAccountSettingBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558538, viewGroup, false);
        // Inflation never attaches to viewGroup directly; z only decides whether the view is added
        // afterwards, and a null viewGroup with z true throws NullPointerException.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DialogAccountSettingBinding bind(@NonNull View view) {
        int i = 2131363395;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131363395);
        if (recyclerView != null) {
            // i advances to each ID just before its lookup, so on failure getResourceName(i) names
            // the missing child, e.g. the title's ID when the list is found but the TextView is
            // not.
            i = 2131363828;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131363828);
            if (textView != null) {
                // The root is cast to LinearLayout; a root of another type throws
                // ClassCastException here.
                return new DialogAccountSettingBinding((LinearLayout) view, recyclerView, textView);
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
