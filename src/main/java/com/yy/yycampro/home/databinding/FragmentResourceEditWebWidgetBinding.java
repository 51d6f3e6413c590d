/*
 * Binds an edit form with two input rows, each built from a label, an image and an EditText inside
 * a FrameLayout. inflate expands the layout resource detached, optionally adds it to a parent,
 * then calls bind. bind checks thirteen child IDs in a fixed order, stores six views and the root
 * in final public fields, and only verifies the remaining FrameLayouts and AppCompatTextViews. The
 * first missing child stops binding, and its ID, still held in i, is named in the error message.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentResourceEditWebWidgetBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    /**
     * The two AppCompatTextViews, ImageViews and EditTexts form pairs that correspond to the two
     * input rows found in bind.
     */
    public final AppCompatTextView appCompatTextView;
    public final ImageView imageView;
    public final EditText editText;
    public final AppCompatTextView appCompatTextView2;
    public final ImageView imageView2;
    public final EditText editText2;

    /**
     * Parameters arrive in the order bind stores the kept views, with the root first.
     */
    public FragmentResourceEditWebWidgetBinding(ConstraintLayout constraintLayout, AppCompatTextView appCompatTextView, ImageView imageView, EditText editText, AppCompatTextView appCompatTextView2, ImageView imageView2, EditText editText2) {
        this.rootView = constraintLayout;
        this.appCompatTextView = appCompatTextView;
        this.imageView = imageView;
        this.editText = editText;
        this.appCompatTextView2 = appCompatTextView2;
        this.imageView2 = imageView2;
        this.editText2 = editText2;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentResourceEditWebWidgetBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so the root only takes the parent's layout parameters here;
        // attaching is left to addView.
        View root = layoutInflater.inflate(2131558581, viewGroup, false);
        // If z is true, viewGroup must be non-null because addView is called on it.
        if (z) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentResourceEditWebWidgetBinding bind(@NonNull View view) {
        // i is reset before each lookup, so when any lookup returns null the chain falls through
        // with that lookup's ID still in i.
        int i = 2131362140;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
        if (appCompatTextView != null) {
            i = 2131363057;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = 2131363058;
                // Each FrameLayout wrapping an EditText is required but not stored.
                if (((FrameLayout) ViewBindings.findChildViewById(view, i)) != null) {
                    i = 2131363059;
                    EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
                    if (editText != null) {
                        i = 2131363494;
                        AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                        if (appCompatTextView2 != null) {
                            i = 2131363989;
                            // Five AppCompatTextViews in a row are checked for presence only; a
                            // missing one fails binding even though no field uses it.
                            if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                i = 2131363991;
                                if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                    i = 2131363992;
                                    if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                        i = 2131364001;
                                        if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                            i = 2131364002;
                                            if (((AppCompatTextView) ViewBindings.findChildViewById(view, i)) != null) {
                                                i = 2131364032;
                                                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                                                if (imageView2 != null) {
                                                    i = 2131364033;
                                                    if (((FrameLayout) ViewBindings.findChildViewById(view, i)) != null) {
                                                        i = 2131364034;
                                                        EditText editText2 = (EditText) ViewBindings.findChildViewById(view, i);
                                                        if (editText2 != null) {
                                                            // The root must be a ConstraintLayout for this cast
                                                            // to succeed.
                                                            return new FragmentResourceEditWebWidgetBinding((ConstraintLayout) view, appCompatTextView, imageView, editText, appCompatTextView2, imageView2, editText2);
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
        // Only reached if the error call returns normally.
        return null;
    }
}
