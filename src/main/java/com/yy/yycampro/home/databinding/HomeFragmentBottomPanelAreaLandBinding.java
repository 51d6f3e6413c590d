/*
 * Wraps the landscape bottom-panel layout and gives typed references to its five plain images,
 * three shapeable images, the card and the title text, so callers need no repeated findViewById
 * calls. inflate builds the tree from R.layout.home_fragment_bottom_panel_area_land and hands its
 * root to bind. bind looks up each required child by id in a fixed order and calls the constructor
 * only when every lookup has succeeded. All fields are final and set once in the constructor, so a
 * binding always describes the one tree it was bound to and holds no other state.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class HomeFragmentBottomPanelAreaLandBinding implements ViewBinding {
    public final ShapeableImageView avatarImage;
    /**
     * The card is typed as MaterialCardView, so bind's cast requires the layout to declare
     * card_view with that class or a subclass.
     */
    public final MaterialCardView cardView;
    public final ImageView firstImage;
    public final ImageView fourthImage;
    public final ImageView fifthImage;
    public final ImageView secondImage;
    public final ConstraintLayout root;
    public final ShapeableImageView logoImage;
    public final ShapeableImageView coverImage;
    public final ImageView thirdImage;
    public final TextView titleText;

    /**
     * Parameter order differs from field order, and bind passes arguments by position. Several
     * parameters share a type: five ImageView and three ShapeableImageView. Swapping two of them
     * would wire the wrong views without any compile error, so keep this signature and the call in
     * bind in step.
     */
    public HomeFragmentBottomPanelAreaLandBinding(ConstraintLayout root, ImageView firstImage, ImageView secondImage, ImageView thirdImage, TextView titleText, ShapeableImageView avatarImage, ShapeableImageView coverImage, ImageView fourthImage, MaterialCardView cardView, ImageView fifthImage, ShapeableImageView logoImage) {
        this.root = root;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.titleText = titleText;
        this.avatarImage = avatarImage;
        this.coverImage = coverImage;
        this.fourthImage = fourthImage;
        this.cardView = cardView;
        this.fifthImage = fifthImage;
        this.logoImage = logoImage;
    }

    /**
     * Satisfies ViewBinding by returning the same ConstraintLayout object that bind received as
     * rootView, so no lookup happens here.
     */
    @Override
    public final View getRoot() {
        return this.root;
    }

    @NonNull
    public static HomeFragmentBottomPanelAreaLandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false, so parent only supplies layout params and the
        // returned view is the layout's own top element rather than parent. Attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.home_fragment_bottom_panel_area_land, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentBottomPanelAreaLandBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup being tried, so the failure call names the first
        // view that was not found. For example, if first_image and second_image are found but
        // third_image is not, id ends as R.id.third_image.
        int id = R.id.first_image;
        // findChildViewById searches the views below rootView, not rootView itself. A view that
        // exists under this id but has another type makes the cast throw ClassCastException
        // instead of reaching the failure path.
        ImageView firstImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.first_image);
        if (firstImage != null) {
            id = R.id.second_image;
            ImageView secondImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.second_image);
            if (secondImage != null) {
                id = R.id.third_image;
                ImageView thirdImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.third_image);
                if (thirdImage != null) {
                    id = R.id.title_text;
                    TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_text);
                    if (titleText != null) {
                        id = R.id.ic1;
                        ImageView ic1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ic1);
                        if (ic1 != null) {
                            id = R.id.ic2;
                            ImageView ic2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ic2);
                            if (ic2 != null) {
                                id = R.id.avatar_image;
                                ShapeableImageView avatarImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.avatar_image);
                                if (avatarImage != null) {
                                    id = R.id.cover_image;
                                    ShapeableImageView coverImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.cover_image);
                                    if (coverImage != null) {
                                        id = R.id.fourth_image;
                                        ImageView fourthImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.fourth_image);
                                        if (fourthImage != null) {
                                            id = R.id.card_view;
                                            MaterialCardView cardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.card_view);
                                            if (cardView != null) {
                                                id = R.id.fifth_image;
                                                ImageView fifthImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.fifth_image);
                                                if (fifthImage != null) {
                                                    id = R.id.ic3;
                                                    ShapeableImageView ic3 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.ic3);
                                                    if (ic3 != null) {
                                                        id = R.id.logo_image;
                                                        ShapeableImageView logoImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.logo_image);
                                                        if (logoImage != null) {
                                                            // Reached only when all thirteen lookups returned
                                                            // non-null. The cast requires the layout's top
                                                            // element to be a ConstraintLayout, otherwise it
                                                            // throws ClassCastException.
                                                            return new HomeFragmentBottomPanelAreaLandBinding((ConstraintLayout) rootView, firstImage, secondImage, thirdImage, titleText, avatarImage, coverImage, fourthImage, cardView, fifthImage, logoImage);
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
        // Every null check that fails falls through to here. getResourceName turns id into its
        // package:type/entry name for the message, and null is returned if InsetsApplier.fail
        // comes back normally.
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
