/*
 * Binds one inflated layout to typed view references. inflate expands the layout resource without
 * attaching it, optionally adds it to a parent, then hands the root to bind. bind looks up every
 * required child by resource ID in a fixed order, keeps eleven of them plus the root in final
 * public fields, and only checks that the rest exist. The first lookup that returns null ends the
 * chain, and the ID still held in i names the missing view in the error message.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentPcLiveReocrdBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout; getRoot returns it so the host can place
     * or attach the whole tree.
     */
    public final ConstraintLayout rootView;
    public final TextView textView;
    public final ImageView imageView;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayout2;
    public final View view;
    public final View view2;
    public final View view3;
    public final View view4;
    public final TextView textView2;
    public final ConstraintLayout constraintLayout;
    public final ConstraintLayout constraintLayout2;

    /**
     * Arguments come in the order bind finds the kept views. The first ConstraintLayout is the
     * root, while constraintLayout2 and constraintLayout3 go into the fields constraintLayout and
     * constraintLayout2.
     */
    public FragmentPcLiveReocrdBinding(ConstraintLayout constraintLayout, TextView textView, ImageView imageView, LinearLayout linearLayout, LinearLayout linearLayout2, View view, View view2, View view3, View view4, TextView textView2, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3) {
        this.rootView = constraintLayout;
        this.textView = textView;
        this.imageView = imageView;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.view = view;
        this.view2 = view2;
        this.view3 = view3;
        this.view4 = view4;
        this.textView2 = textView2;
        this.constraintLayout = constraintLayout2;
        this.constraintLayout2 = constraintLayout3;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentPcLiveReocrdBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflating with attachToRoot false still lets the parent supply layout parameters for the
        // root, while attaching happens only through the explicit addView below.
        View root = layoutInflater.inflate(2131558577, viewGroup, false);
        // When z is true, viewGroup must be non-null because addView is called on it; with z false
        // a null parent is accepted and the root comes back detached.
        if (z) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPcLiveReocrdBinding bind(@NonNull View view) {
        // i is reassigned just before every lookup, so whichever findChildViewById returns null
        // leaves its own ID in i when control drops out of the nested ifs. For example, if the
        // TextView and Group are found but the ImageView is not, i is still 2131362783 at the
        // error call.
        int i = 2131361999;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = 2131362593;
            // This Group, like the second LinearLayout, both RelativeLayouts and the
            // AppCompatTextView checked later, must exist but is not stored, so a layout without
            // it fails to bind even though no field refers to it.
            if (((Group) ViewBindings.findChildViewById(view, i)) != null) {
                i = 2131362783;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView != null) {
                    i = 2131362932;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                    if (linearLayout != null) {
                        i = 2131362942;
                        if (((LinearLayout) ViewBindings.findChildViewById(view, i)) != null) {
                            i = 2131362960;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                            if (linearLayout2 != null) {
                                i = 2131362983;
                                if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                    i = 2131362985;
                                    // The four plain View lookups keep no narrower type, so these
                                    // fields accept whatever view class the layout declares for
                                    // those IDs.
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
                                                    if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                                        i = 2131363829;
                                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                                        if (textView2 != null) {
                                                            i = 2131363964;
                                                            if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                                                i = 2131364064;
                                                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                                                                if (constraintLayout != null) {
                                                                    i = 2131364075;
                                                                    ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                                                                    if (constraintLayout2 != null) {
                                                                        // The root itself must be a ConstraintLayout,
                                                                        // otherwise this cast throws ClassCastException
                                                                        // after all children were found.
                                                                        return new FragmentPcLiveReocrdBinding((ConstraintLayout) view, textView, imageView, linearLayout, linearLayout2, findChildViewById, findChildViewById2, findChildViewById3, findChildViewById4, textView2, constraintLayout, constraintLayout2);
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
        }
        // i holds the ID of the first view that was not found
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        // Reached only when no binding was returned above and the error call returns normally; the
        // @NonNull result then does not hold.
        return null;
    }
}
