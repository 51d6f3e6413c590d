/*
 * Binds the dialog_new_rtmp_target_edit layout, a LinearLayout root, to fields for three text
 * inputs, their labels, two inner rows and several more text views. inflate builds the layout and
 * passes its root to bind. bind checks fourteen required IDs in a fixed order and stores every one
 * it finds. On the first missing ID it stops and reports that ID through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class DialogNewRtmpTargetEditBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView firstTextView;

    @NonNull
    public final TextView secondTextView;

    @NonNull
    public final TextView cancelTextview;

    @NonNull
    public final EditText streamKeyEditText;

    @NonNull
    public final EditText secondEditText;

    @NonNull
    public final EditText thirdEditText;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final TextView labelView1;

    @NonNull
    public final TextView labelView2;

    @NonNull
    public final TextView labelView3;

    @NonNull
    public final TextView labelView4;

    /**
     * Bound from R.id.cancel_text. This is a separate view from cancelTextview, which comes from
     * R.id.cancel_textview; both must exist for bind to succeed.
     */
    @NonNull
    public final TextView labelView5;

    @NonNull
    public final TextView labelView6;

    /**
     * Takes the fourteen children in the same order bind looks them up and stores them unchecked.
     * Only bind guarantees they belong to one dialog_new_rtmp_target_edit tree.
     */
    public DialogNewRtmpTargetEditBinding(@NonNull LinearLayout rootView,
            @NonNull TextView firstTextview, @NonNull TextView secondTextview,
            @NonNull TextView cancelTextview, @NonNull EditText firstEdittext,
            @NonNull EditText secondEditview, @NonNull EditText thirdEditview,
            @NonNull LinearLayout linearLayout7, @NonNull LinearLayout linearLayout8,
            @NonNull TextView tv1, @NonNull TextView tv2, @NonNull TextView tv3,
            @NonNull TextView tv4, @NonNull TextView cancelText, @NonNull TextView textView14) {
        this.rootView = rootView;
        this.firstTextView = firstTextview;
        this.secondTextView = secondTextview;
        this.cancelTextview = cancelTextview;
        this.streamKeyEditText = firstEdittext;
        this.secondEditText = secondEditview;
        this.thirdEditText = thirdEditview;
        this.firstLayout = linearLayout7;
        this.secondLayout = linearLayout8;
        this.labelView1 = tv1;
        this.labelView2 = tv2;
        this.labelView3 = tv3;
        this.labelView4 = tv4;
        this.labelView5 = cancelText;
        this.labelView6 = textView14;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNewRtmpTargetEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent for layout params but does not attach. If attachToParent is
        // true, parent must not be null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_new_rtmp_target_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNewRtmpTargetEditBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // Each lookup first sets id, so a break leaves id naming the view that was missing. If
            // third_editview is absent, id is R.id.third_editview and the eight lookups after it
            // never run.
            id = R.id.first_textview;
            // findChildViewById searches the children of rootView, not the root itself. The
            // generic result is cast at this assignment, so a view of another type under this ID
            // throws ClassCastException rather than being reported as missing.
            TextView firstTextview = ViewBindings.findChildViewById(rootView, id);
            if (firstTextview == null) {
                break missingId;
            }

            id = R.id.second_textview;
            TextView secondTextview = ViewBindings.findChildViewById(rootView, id);
            if (secondTextview == null) {
                break missingId;
            }

            id = R.id.cancel_textview;
            TextView cancelTextview = ViewBindings.findChildViewById(rootView, id);
            if (cancelTextview == null) {
                break missingId;
            }

            id = R.id.first_edittext;
            EditText firstEdittext = ViewBindings.findChildViewById(rootView, id);
            if (firstEdittext == null) {
                break missingId;
            }

            id = R.id.second_editview;
            EditText secondEditview = ViewBindings.findChildViewById(rootView, id);
            if (secondEditview == null) {
                break missingId;
            }

            id = R.id.third_editview;
            EditText thirdEditview = ViewBindings.findChildViewById(rootView, id);
            if (thirdEditview == null) {
                break missingId;
            }

            id = R.id.linearLayout7;
            LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout7 == null) {
                break missingId;
            }

            id = R.id.linearLayout8;
            LinearLayout linearLayout8 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout8 == null) {
                break missingId;
            }

            id = R.id.tv1;
            TextView tv1 = ViewBindings.findChildViewById(rootView, id);
            if (tv1 == null) {
                break missingId;
            }

            id = R.id.tv2;
            TextView tv2 = ViewBindings.findChildViewById(rootView, id);
            if (tv2 == null) {
                break missingId;
            }

            id = R.id.tv3;
            TextView tv3 = ViewBindings.findChildViewById(rootView, id);
            if (tv3 == null) {
                break missingId;
            }

            id = R.id.tv4;
            TextView tv4 = ViewBindings.findChildViewById(rootView, id);
            if (tv4 == null) {
                break missingId;
            }

            // Checked after tv4, so a layout lacking both tv4 and cancel_text reports tv4.
            id = R.id.cancel_text;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.textView14;
            TextView textView14 = ViewBindings.findChildViewById(rootView, id);
            if (textView14 == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all fourteen IDs were found.
            return new DialogNewRtmpTargetEditBinding((LinearLayout) rootView, firstTextview,
                    secondTextview, cancelTextview, firstEdittext, secondEditview, thirdEditview,
                    linearLayout7, linearLayout8, tv1, tv2, tv3, tv4, cancelText, textView14);
        }
        // The numeric id becomes its package:type/entry resource name, so the message names the
        // entry rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        // Reached only if InsetsApplier.fail returns normally, and then bind returns null.
        return null;
    }
}
