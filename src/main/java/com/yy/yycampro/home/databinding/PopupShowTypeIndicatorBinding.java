/*
 * Binds the popup_show_type_indicator layout, keeping just its LinearLayout root. bind confirms
 * that a LinearLayout with id contentLayout exists under the root before it builds the binding. If
 * it does not, that id's resource name goes to InsetsApplier.fail.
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

public final class PopupShowTypeIndicatorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public PopupShowTypeIndicatorBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupShowTypeIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation and attachment are kept as separate steps. If attachToParent is true, parent
        // must be non-null.
        View root = inflater.inflate(R.layout.popup_show_type_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupShowTypeIndicatorBinding bind(@NonNull View rootView) {
        int id = R.id.contentLayout;
        // contentLayout is checked for presence and type but not stored, so the binding exposes
        // nothing beyond the root.
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            return new PopupShowTypeIndicatorBinding((LinearLayout) rootView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
