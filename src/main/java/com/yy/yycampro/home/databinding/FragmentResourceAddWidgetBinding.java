/*
 * Binds a small layout holding a title, a label and a RecyclerView: inflate expands it detached
 * and optionally attaches it, then bind looks up three children in order, stores the TextView and
 * RecyclerView beside the root, and reports the ID of the first one missing.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentResourceAddWidgetBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextView textView;
    public final RecyclerView recyclerView;

    public FragmentResourceAddWidgetBinding(ConstraintLayout constraintLayout, TextView textView, RecyclerView recyclerView) {
        this.rootView = constraintLayout;
        this.textView = textView;
        this.recyclerView = recyclerView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentResourceAddWidgetBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is false; attaching happens only via addView when z is true, which needs a
        // non-null viewGroup.
        View root = layoutInflater.inflate(2131558580, viewGroup, false);
        if (z) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentResourceAddWidgetBinding bind(@NonNull View view) {
        // The AppCompatTextView is required but not stored; if it is missing, i stays 2131363748
        // and that ID is reported.
        int i = 2131363748;
        if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
            i = 2131363773;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                i = 2131364114;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
                if (recyclerView != null) {
                    // The root must be a ConstraintLayout for this cast to succeed.
                    return new FragmentResourceAddWidgetBinding((ConstraintLayout) view, textView, recyclerView);
                }
            }
        }
        // i holds the ID of the first view that was not found
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        // Only reached if the error call returns normally.
        return null;
    }
}
