/*
 * Binds a list item layout whose root is a LinearLayout with two required TextViews. bind() only
 * checks that the TextViews exist and keeps the root alone, so callers must look up the text views
 * themselves. A missing child's resource name is passed to InsetsApplier.throwNullPointer.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemAreaCodeBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootLayout;

    public ItemAreaCodeBinding(@NonNull LinearLayout linearLayout) {
        this.rootLayout = linearLayout;
    }

    @NonNull
    public static ItemAreaCodeBinding bind(@NonNull View view) {
        // The cast comes before any lookup, so a root that is not a LinearLayout fails at once
        // with ClassCastException.
        LinearLayout linearLayout = (LinearLayout) view;
        int i = 2131363770;
        if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
            i = 2131363771;
            if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                // Reached only when both TextViews were found.
                return new ItemAreaCodeBinding(linearLayout);
            }
        }
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        return null;
    }

    public static ItemAreaCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAreaCodeBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated unattached first; z adds it to viewGroup, which must then be non-null.
        View inflate = layoutInflater.inflate(2131558639, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
