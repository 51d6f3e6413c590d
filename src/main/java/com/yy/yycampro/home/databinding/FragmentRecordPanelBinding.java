/*
 * Binds a panel layout whose children are mostly radio buttons and labels. inflate expands the
 * layout resource detached, optionally adds it to a parent, and passes the root to bind. bind
 * confirms fifteen child IDs in a fixed order but stores only one TextView and two RadioGroups
 * next to the root, so the others are requirements on the layout, not handles for callers. A
 * missing child stops the chain and its ID, left in i, is named in the error.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class FragmentRecordPanelBinding implements ViewBinding {
    /**
     * Root of the panel, cast from the view given to bind.
     */
    public final ConstraintLayout rootView;
    public final TextView titleText;
    /**
     * The two RadioGroups are the only selection controls exposed; their RadioButton children are
     * reached through these groups, not through fields of their own.
     */
    public final RadioGroup modeGroup;
    public final RadioGroup qualityGroup;

    /**
     * Argument order matches the order in which bind stores the kept views.
     */
    public FragmentRecordPanelBinding(ConstraintLayout constraintLayout, TextView textView, RadioGroup radioGroup, RadioGroup radioGroup2) {
        this.rootView = constraintLayout;
        this.titleText = textView;
        this.modeGroup = radioGroup;
        this.qualityGroup = radioGroup2;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentRecordPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated with attachToRoot false so the root gets the parent's layout parameters without
        // being attached here.
        View root = layoutInflater.inflate(2131558579, viewGroup, false);
        // A true z requires a non-null viewGroup because addView is called on it.
        if (z) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecordPanelBinding bind(@NonNull View view) {
        // i is updated before each of the fifteen lookups, so on the first null it still names
        // that ID; for example, a missing second RelativeLayout leaves i at 2131363359.
        int i = 2131363358;
        if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
            i = 2131363359;
            if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                i = 2131363360;
                if (((RelativeLayout) ViewBindings.findChildViewById(view, i)) != null) {
                    i = 2131363946;
                    // The RadioButtons and most TextViews in this chain are checked for presence
                    // only and then discarded.
                    if (((RadioButton) ViewBindings.findChildViewById(view, i)) != null) {
                        i = 2131363947;
                        if (((RadioButton) ViewBindings.findChildViewById(view, i)) != null) {
                            i = 2131363948;
                            if (((RadioButton) ViewBindings.findChildViewById(view, i)) != null) {
                                i = 2131363949;
                                if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                                    i = 2131363951;
                                    if (((RadioButton) ViewBindings.findChildViewById(view, i)) != null) {
                                        i = 2131363952;
                                        if (((RadioButton) ViewBindings.findChildViewById(view, i)) != null) {
                                            i = 2131363953;
                                            if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                                                i = 2131363954;
                                                // The single TextView the binding keeps; the
                                                // TextViews with neighbouring IDs are only checked.
                                                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                                                if (textView != null) {
                                                    i = 2131363955;
                                                    if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                                                        i = 2131364045;
                                                        RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(view, i);
                                                        if (radioGroup != null) {
                                                            i = 2131364052;
                                                            RadioGroup radioGroup2 = (RadioGroup) ViewBindings.findChildViewById(view, i);
                                                            if (radioGroup2 != null) {
                                                                // The cast requires the root to be a
                                                                // ConstraintLayout; any other root type throws
                                                                // ClassCastException here.
                                                                return new FragmentRecordPanelBinding((ConstraintLayout) view, textView, radioGroup, radioGroup2);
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
        // Only reached if the error call returns normally.
        return null;
    }
}
