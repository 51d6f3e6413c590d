/*
 * Binds the start_fragment_mode_choose_area layout: a LinearLayout root holding four StartModeView
 * items. inflate builds the tree and calls bind. bind finds modeItem1 to modeItem4 in numeric
 * order and returns a binding holding all four only when each exists and is a StartModeView. An
 * absent item stops the search, and its resource name goes to InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.startway.StartModeView;

import unnamed.InsetsApplier;

public final class StartFragmentModeChooseAreaBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Each modeItem field holds the child whose id has the same number; bind does not check where
     * the items sit inside the root.
     */
    @NonNull
    public final StartModeView firstModeView;

    @NonNull
    public final StartModeView secondModeView;

    @NonNull
    public final StartModeView thirdModeView;

    @NonNull
    public final StartModeView fourthModeView;

    public StartFragmentModeChooseAreaBinding(@NonNull LinearLayout rootView,
            @NonNull StartModeView modeItem1, @NonNull StartModeView modeItem2,
            @NonNull StartModeView modeItem3, @NonNull StartModeView modeItem4) {
        this.rootView = rootView;
        this.firstModeView = modeItem1;
        this.secondModeView = modeItem2;
        this.thirdModeView = modeItem3;
        this.fourthModeView = modeItem4;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static StartFragmentModeChooseAreaBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent supplies layout params without attaching. parent must be non-null when
        // attachToParent is true, because addView is called on it.
        View root = inflater.inflate(R.layout.start_fragment_mode_choose_area, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartFragmentModeChooseAreaBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is reassigned before each lookup, so if modeItem1 and modeItem2 are found but
        // modeItem3 is not, id stays at R.id.modeItem3 and the message names that item.
        missingId: {
            id = R.id.modeItem1;
            StartModeView modeItem1 = ViewBindings.findChildViewById(rootView, id);
            if (modeItem1 == null) {
                break missingId;
            }

            id = R.id.modeItem2;
            StartModeView modeItem2 = ViewBindings.findChildViewById(rootView, id);
            if (modeItem2 == null) {
                break missingId;
            }

            id = R.id.modeItem3;
            StartModeView modeItem3 = ViewBindings.findChildViewById(rootView, id);
            if (modeItem3 == null) {
                break missingId;
            }

            id = R.id.modeItem4;
            // A child with this id that is not a StartModeView throws ClassCastException here
            // rather than reaching the failure message.
            StartModeView modeItem4 = ViewBindings.findChildViewById(rootView, id);
            if (modeItem4 == null) {
                break missingId;
            }

            // All four items are kept, and the root is cast, so the layout's root must be a
            // LinearLayout.
            return new StartFragmentModeChooseAreaBinding((LinearLayout) rootView, modeItem1,
                    modeItem2, modeItem3, modeItem4);
        }
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
