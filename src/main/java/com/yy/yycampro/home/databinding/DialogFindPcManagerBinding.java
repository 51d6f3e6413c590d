/*
 * View binding for a LinearLayout-rooted layout with nine required children: text views, image
 * views, nested layouts and a RecyclerView. inflate creates the view, and bind resolves every
 * child, failing on the first one it can't find; on success all nine are kept in public fields
 * alongside the root. The lookups and the constructor arguments share one order, and that order is
 * what ties each ID to its field.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class DialogFindPcManagerBinding implements ViewBinding {
    public final LinearLayout rootLayout;
    public final AppCompatTextView footerText;
    public final AppCompatTextView subtitleText;
    public final AppCompatImageView firstIcon;
    public final AppCompatImageView titleText;
    public final LinearLayout ipListInputWrapper;
    public final LinearLayout ipListInputWrapperHidden;
    public final ConstraintLayout ipListInputWrapperUnder;
    public final RecyclerView listView;
    public final AppCompatTextView title;

    /**
     * Arguments are assigned by position in field declaration order, so bind must pass views in
     * that same order; two views of the same type swapped there would land in each other's fields
     * without any error.
     */
    public DialogFindPcManagerBinding(LinearLayout linearLayout, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, LinearLayout linearLayout2, LinearLayout linearLayout3, ConstraintLayout constraintLayout, RecyclerView recyclerView, AppCompatTextView appCompatTextView3) {
        this.rootLayout = linearLayout;
        this.footerText = appCompatTextView;
        this.subtitleText = appCompatTextView2;
        this.firstIcon = appCompatImageView;
        this.titleText = appCompatImageView2;
        this.ipListInputWrapper = linearLayout2;
        this.ipListInputWrapperHidden = linearLayout3;
        this.ipListInputWrapperUnder = constraintLayout;
        this.listView = recyclerView;
        this.title = appCompatTextView3;
    }

    @NonNull
    public static DialogFindPcManagerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558542, viewGroup, false);
        // The view is inflated detached and only added to viewGroup when z is true; viewGroup must
        // be non-null in that case.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static DialogFindPcManagerBinding bind(@NonNull View view) {
        // i is updated before each lookup, so the failure message at the end names exactly the
        // child that was missing; children after it are never looked up.
        int i = 2131362008;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, 2131362008);
        if (appCompatTextView != null) {
            i = 2131362027;
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, 2131362027);
            if (appCompatTextView2 != null) {
                i = 2131362751;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131362751);
                if (appCompatImageView != null) {
                    i = 2131362783;
                    // ViewBindings.findChildViewById searches the root's children, so an ID reused
                    // in another layout does not affect this lookup.
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, 2131362783);
                    if (appCompatImageView2 != null) {
                        i = 2131362914;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131362914);
                        if (linearLayout != null) {
                            i = 2131362915;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, 2131362915);
                            if (linearLayout2 != null) {
                                i = 2131362916;
                                // Each lookup is cast to the widget class declared for its field;
                                // a child with the right ID but a different class throws
                                // ClassCastException rather than reaching the failure message.
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362916);
                                if (constraintLayout != null) {
                                    i = 2131363402;
                                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131363402);
                                    if (recyclerView != null) {
                                        i = 2131363923;
                                        AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(view, 2131363923);
                                        if (appCompatTextView3 != null) {
                                            // The root itself is cast to LinearLayout and becomes
                                            // rootView; it is not one of the nine looked-up
                                            // children.
                                            return new DialogFindPcManagerBinding((LinearLayout) view, appCompatTextView, appCompatTextView2, appCompatImageView, appCompatImageView2, linearLayout, linearLayout2, constraintLayout, recyclerView, appCompatTextView3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName(i) turns the numeric ID into its resource name for the message; bind
        // returns null only if InsetsApplier.fail returns.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
        InsetsApplier.fail(message);
        return null;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
