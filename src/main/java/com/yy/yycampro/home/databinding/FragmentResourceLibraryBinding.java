/*
 * Binds a tabbed library screen whose layout includes a nested sub-layout. inflate expands the
 * layout resource detached, optionally adds it to a parent, and calls bind. bind first finds the
 * included root and builds a ViewResourceConfigBinding from it, then looks up the remaining
 * children in order, keeping a TabLayout, a ViewPager2 and several header views. Two children are
 * only checked for presence. On the first missing child, its ID in i is named in the error.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import unnamed.InsetsApplier;

public final class FragmentResourceLibraryBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    /**
     * Binding for the included sub-layout, built by ViewResourceConfigBinding.bind from that
     * child's root rather than found as a single view.
     */
    public final ViewResourceConfigBinding configBinding;
    public final AppCompatImageView backIcon;
    public final TextView titleText;
    public final ConstraintLayout contentLayout;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }

    /**
     * The first ConstraintLayout is the root; constraintLayout2 becomes the field
     * contentLayout.
     */
    public FragmentResourceLibraryBinding(ConstraintLayout constraintLayout, ViewResourceConfigBinding viewResourceConfigBinding, AppCompatImageView appCompatImageView, TextView textView, ConstraintLayout constraintLayout2, TabLayout tabLayout, ViewPager2 viewPager2) {
        this.rootView = constraintLayout;
        this.configBinding = viewResourceConfigBinding;
        this.backIcon = appCompatImageView;
        this.titleText = textView;
        this.contentLayout = constraintLayout2;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager2;
    }

    @NonNull
    public static FragmentResourceLibraryBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so attaching happens only through addView below, which requires a
        // non-null viewGroup when z is true.
        View root = layoutInflater.inflate(2131558582, viewGroup, false);
        if (z) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentResourceLibraryBinding bind(@NonNull View view) {
        int i = 2131362213;
        View findChildViewById = ViewBindings.findChildViewById(view, i);
        if (findChildViewById != null) {
            // The nested binding is built as soon as its root is found, before any later lookup
            // runs, so it is created even if a later view of this layout turns out to be missing.
            ViewResourceConfigBinding bind = ViewResourceConfigBinding.bind(findChildViewById);
            i = 2131362743;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
            if (appCompatImageView != null) {
                i = 2131362804;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView != null) {
                    i = 2131363350;
                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                    if (constraintLayout != null) {
                        i = 2131363683;
                        TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, i);
                        if (tabLayout != null) {
                            i = 2131363779;
                            // This TextView and the RelativeLayout checked at the end must exist
                            // but are not stored.
                            if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                                i = 2131364059;
                                ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(view, i);
                                if (viewPager2 != null) {
                                    i = 2131364079;
                                    if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                        // The cast requires the root to be a ConstraintLayout; any
                                        // other type throws ClassCastException here.
                                        return new FragmentResourceLibraryBinding((ConstraintLayout) view, bind, appCompatImageView, textView, constraintLayout, tabLayout, viewPager2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i holds the ID of the first view that was not found
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        // Only reached if the error call returns normally.
        return null;
    }
}
