/*
 * Binds a dialog layout that holds a list of accounts and a close button. bind() requires a
 * RecyclerView, an AppCompatImageButton and two TextViews, found by resource ID in that order, but
 * keeps only the first two plus the root. The first missing ID stops binding, and its resource
 * name is passed to InsetsApplier.throwNullPointer.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogYyLoginTestAccountPickerBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final RecyclerView accountRecyclerView;

    @NonNull
    public final AppCompatImageButton closeButton;

    /**
     * The names the two test-account pickers read for the list and the close button.
     */
    @NonNull
    public final RecyclerView rvAccounts;

    @NonNull
    public final RecyclerView accountList;

    @NonNull
    public final AppCompatImageButton btnClose;

    /**
     * The closeImageView parameter is stored as closeButton.
     */
    public DialogYyLoginTestAccountPickerBinding(@NonNull FrameLayout frameLayout, @NonNull RecyclerView accountRecyclerView, @NonNull AppCompatImageButton closeImageView) {
        this.rootLayout = frameLayout;
        this.accountRecyclerView = accountRecyclerView;
        this.closeButton = closeImageView;
        this.rvAccounts = accountRecyclerView;
        this.accountList = accountRecyclerView;
        this.btnClose = closeImageView;
    }

    @NonNull
    public static DialogYyLoginTestAccountPickerBinding bind(@NonNull View view) {
        // id tracks the current lookup so the error message names the view that was not found.
        int id = 2131361843;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = 2131362192;
            AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(view, id);
            if (appCompatImageButton != null) {
                id = 2131363671;
                // Both TextViews must exist but are not stored.
                if (((TextView) ViewBindings.findChildViewById(view, id)) != null) {
                    id = 2131363739;
                    if (((TextView) ViewBindings.findChildViewById(view, id)) != null) {
                        // The root is cast to FrameLayout only after all four lookups succeed.
                        return new DialogYyLoginTestAccountPickerBinding((FrameLayout) view, recyclerView, appCompatImageButton);
                    }
                }
            }
        }
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }

    public static DialogYyLoginTestAccountPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogYyLoginTestAccountPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, addView is called on parent, so parent must be non-null in
        // that case.
        View view = inflater.inflate(2131558556, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
