/*
 * Binds the popup_show_edit_menu layout and keeps only its LinearLayout root. bind makes one
 * presence check, for contentLayout, and then either returns a binding or passes the missing id's
 * resource name to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class PopupShowEditMenuBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public PopupShowEditMenuBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupShowEditMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_show_edit_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupShowEditMenuBinding bind(@NonNull View rootView) {
        // With a single required view, no labelled block is needed: a found contentLayout goes
        // straight to the return, and a missing one falls through with id already set for the
        // message.
        int id = R.id.contentLayout;
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            // The root is cast, so a layout whose root is not a LinearLayout throws
            // ClassCastException here.
            return new PopupShowEditMenuBinding((LinearLayout) rootView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
