/*
 * Binds the white-balance choice layout, giving typed access to five ImageView options and the
 * enclosing ConstraintLayout. inflate builds R.layout.home_fragment_camera_pro_wb_set, and bind
 * looks up the five images and wb_choose_layout in order. The binding is built only when all six
 * lookups are found.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class HomeFragmentCameraProWbSetBinding implements ViewBinding {
    public final ConstraintLayout wbContainer;
    /**
     * Set by bind from the view found under wb_choose_layout.
     */
    public final ConstraintLayout wbChooseLayout;
    public final ImageView wbIcon5;
    public final ImageView wbIcon4;
    public final ImageView wbIcon1;
    public final ImageView wbIcon3;
    public final ImageView wbIcon2;

    /**
     * Arguments arrive by position, and the five ImageView parameters share a type. Reordering
     * them would swap options silently, so keep this signature and bind's call aligned.
     */
    public HomeFragmentCameraProWbSetBinding(ConstraintLayout root, ImageView wbImageOne, ImageView wbImageTwo, ImageView wbImageThree, ImageView wbImageFour, ImageView wbImageFive, ConstraintLayout wbChooseLayout) {
        this.wbContainer = root;
        this.wbIcon1 = wbImageOne;
        this.wbIcon2 = wbImageTwo;
        this.wbIcon3 = wbImageThree;
        this.wbIcon4 = wbImageFour;
        this.wbIcon5 = wbImageFive;
        this.wbChooseLayout = wbChooseLayout;
    }

    @Override
    public final View getRoot() {
        return this.wbContainer;
    }

    @NonNull
    public static HomeFragmentCameraProWbSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the result is the layout root; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.home_fragment_camera_pro_wb_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentCameraProWbSetBinding bind(@NonNull View rootView) {
        // id follows the lookup in progress. For example, if wb_image_four is missing, id is
        // R.id.wb_image_four at the failure call.
        int id = R.id.wb_image_one;
        ImageView wbImageOne = (ImageView) ViewBindings.findChildViewById(rootView, R.id.wb_image_one);
        if (wbImageOne != null) {
            id = R.id.wb_image_two;
            ImageView wbImageTwo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.wb_image_two);
            if (wbImageTwo != null) {
                id = R.id.wb_image_three;
                ImageView wbImageThree = (ImageView) ViewBindings.findChildViewById(rootView, R.id.wb_image_three);
                if (wbImageThree != null) {
                    id = R.id.wb_image_four;
                    ImageView wbImageFour = (ImageView) ViewBindings.findChildViewById(rootView, R.id.wb_image_four);
                    if (wbImageFour != null) {
                        id = R.id.wb_image_five;
                        ImageView wbImageFive = (ImageView) ViewBindings.findChildViewById(rootView, R.id.wb_image_five);
                        if (wbImageFive != null) {
                            id = R.id.wb_choose_layout;
                            // The view found under wb_choose_layout is null-checked, and its
                            // reference is passed as wbChooseLayout.
                            ConstraintLayout wbChooseLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.wb_choose_layout);
                            if (wbChooseLayout != null) {
                                // Throws ClassCastException if the layout's top element is not a
                                // ConstraintLayout.
                                ConstraintLayout root = (ConstraintLayout) rootView;
                                return new HomeFragmentCameraProWbSetBinding(root, wbImageOne, wbImageTwo, wbImageThree, wbImageFour, wbImageFive, wbChooseLayout);
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check; the message names id in package:type/entry form, and null
        // is returned if InsetsApplier.fail comes back normally.
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
