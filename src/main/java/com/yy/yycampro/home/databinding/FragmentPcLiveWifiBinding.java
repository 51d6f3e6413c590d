/*
 * Binds another inflated layout to typed view references, using the same inflate-then-bind flow.
 * bind checks fifteen child IDs in a fixed order, stores ten of them and the root in final public
 * fields, and only verifies that the other five exist. Several IDs match the ones used by
 * FragmentPcLiveReocrdBinding, so the two layouts share those child names, but each class binds
 * its own layout resource. On the first missing child, i holds its ID for the error message.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentPcLiveWifiBinding implements ViewBinding {
    /**
     * The bound root, cast to ConstraintLayout in bind and returned by getRoot.
     */
    public final ConstraintLayout rootView;
    public final TextView wifiStatusText;
    public final TextView wifiNameText;
    /**
     * Kept as a ViewStub reference; once the stub is inflated Android removes it from its parent,
     * so this field then points at a detached view rather than the inflated content.
     */
    public final ViewStub stubView;
    /**
     * Unlike the other binding that checks the same ID, this one keeps the Group so callers can
     * change the visibility of its referenced views together.
     */
    public final Group wifiGroup;
    public final AppCompatImageView wifiIcon;
    public final LinearLayout contentLayout;
    public final View rowViewOne;
    public final View rowViewTwo;
    public final View rowViewThree;
    public final View rowViewFour;

    /**
     * Parameters follow the order of the stored lookups in bind, with the root first.
     */
    public FragmentPcLiveWifiBinding(ConstraintLayout constraintLayout, TextView textView, TextView wifiNameText, ViewStub viewStub, Group group, AppCompatImageView appCompatImageView, LinearLayout linearLayout, View view, View rowViewTwo, View rowViewThree, View rowViewFour) {
        this.rootView = constraintLayout;
        this.wifiStatusText = textView;
        this.wifiNameText = wifiNameText;
        this.stubView = viewStub;
        this.wifiGroup = group;
        this.wifiIcon = appCompatImageView;
        this.contentLayout = linearLayout;
        this.rowViewOne = view;
        this.rowViewTwo = rowViewTwo;
        this.rowViewThree = rowViewThree;
        this.rowViewFour = rowViewFour;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentPcLiveWifiBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so the parent only supplies layout parameters; attaching, if any,
        // is done by addView below.
        View root = layoutInflater.inflate(2131558578, viewGroup, false);
        // With z true the parent must not be null, since addView is called on it directly.
        if (z) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPcLiveWifiBinding bind(@NonNull View view) {
        // Each step sets i before its lookup, so the value left in i when the chain falls through
        // is the first ID that returned null.
        int i = 2131362009;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = 2131362045;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView2 != null) {
                i = 2131362548;
                ViewStub viewStub = (ViewStub) ViewBindings.findChildViewById(view, i);
                if (viewStub != null) {
                    i = 2131362593;
                    Group group = (Group) ViewBindings.findChildViewById(view, i);
                    if (group != null) {
                        i = 2131362781;
                        // Checked but not stored; note this ID is looked up before 2131362730, so
                        // if both views are missing the error names this one.
                        if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                            i = 2131362730;
                            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                            if (appCompatImageView != null) {
                                i = 2131362890;
                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                if (linearLayout != null) {
                                    i = 2131362983;
                                    if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                        i = 2131362985;
                                        // Four untyped View lookups in a row; each is stored as a
                                        // plain View.
                                        View findChildViewById = ViewBindings.findChildViewById(view, i);
                                        if (findChildViewById != null) {
                                            i = 2131362986;
                                            View findChildViewById2 = ViewBindings.findChildViewById(view, i);
                                            if (findChildViewById2 != null) {
                                                i = 2131362987;
                                                View findChildViewById3 = ViewBindings.findChildViewById(view, i);
                                                if (findChildViewById3 != null) {
                                                    i = 2131362988;
                                                    View findChildViewById4 = ViewBindings.findChildViewById(view, i);
                                                    if (findChildViewById4 != null) {
                                                        i = 2131363362;
                                                        // The RelativeLayout, AppCompatTextView and
                                                        // ConstraintLayout checked from here on are required
                                                        // but have no field.
                                                        if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                                            i = 2131363964;
                                                            if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                                                i = 2131364075;
                                                                if (((ConstraintLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                                                    // The root must itself be a ConstraintLayout or this
                                                                    // cast throws ClassCastException.
                                                                    return new FragmentPcLiveWifiBinding((ConstraintLayout) view, textView, textView2, viewStub, group, appCompatImageView, linearLayout, findChildViewById, findChildViewById2, findChildViewById3, findChildViewById4);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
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
        // Only reached if the error call returns without throwing.
        return null;
    }
}
