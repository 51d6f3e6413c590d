/*
 * Binds the live-mode area layout, whose top element is a LinearLayout. It gives typed references
 * to the badge, title, count, icon, caption, divider, separator, hint and gradient text views and
 * the ConstraintLayouts that group them. inflate builds R.layout.home_fragment_live_mode_area and
 * passes its root to bind, which runs nineteen required lookups in a fixed order. The binding is
 * constructed only at the innermost level of that chain. Several ids differ from field names:
 * player_count_text feeds countText1, live_count_text feeds countText2, and
 * live_left_separator_view and live_right_separator_view feed separatorView1 and separatorView2.
 * Match the layout by id, not by field.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.view.GradientTextView;

import unnamed.InsetsApplier;

public final class HomeFragmentLiveModeAreaBinding implements ViewBinding {
    public final TextView captionText;
    public final ImageView iconImage;
    /**
     * The root is a LinearLayout here, not a ConstraintLayout as in the sibling bindings, and
     * getRoot returns it.
     */
    public final LinearLayout root;
    /**
     * separatorView1, separatorView2 and dividerView are plain View references. bind does no cast
     * for them, so a view of any class under those ids satisfies the lookup.
     */
    public final View separatorView1;
    public final AppCompatTextView countText1;
    public final TextView hintText;
    public final View separatorView2;
    public final ImageView badgeImage;
    public final LinearLayout statusLayout;
    public final AppCompatTextView countText2;
    /**
     * A ConstraintLayout Guideline draws nothing, but bind still requires live_center_guideline to
     * exist and casts it to Guideline.
     */
    public final Guideline guideline;
    public final GradientTextView gradientText;
    public final TextView subtitleText;
    public final ConstraintLayout footerLayout;
    public final ConstraintLayout infoLayout;
    public final TextView titleText;
    public final ConstraintLayout bottomLayout;
    public final View dividerView;

    /**
     * Eighteen views arrive by position in an order unlike the field order. Same-typed runs such
     * as the two AppCompatTextView counts and the three plain View parameters can be swapped
     * without a compile error, so keep this signature and bind's call in step.
     */
    public HomeFragmentLiveModeAreaBinding(LinearLayout root, ImageView badgeImage, TextView titleText, ConstraintLayout infoLayout, LinearLayout statusLayout, AppCompatTextView countText1, AppCompatTextView countText2, ImageView iconImage, ConstraintLayout footerLayout, TextView captionText, View dividerView, TextView subtitleText, ConstraintLayout bottomLayout, Guideline guideline, View separatorView1, View separatorView2, TextView hintText, GradientTextView gradientText) {
        this.root = root;
        this.badgeImage = badgeImage;
        this.titleText = titleText;
        this.infoLayout = infoLayout;
        this.statusLayout = statusLayout;
        this.countText1 = countText1;
        this.countText2 = countText2;
        this.iconImage = iconImage;
        this.footerLayout = footerLayout;
        this.captionText = captionText;
        this.dividerView = dividerView;
        this.subtitleText = subtitleText;
        this.bottomLayout = bottomLayout;
        this.guideline = guideline;
        this.separatorView1 = separatorView1;
        this.separatorView2 = separatorView2;
        this.hintText = hintText;
        this.gradientText = gradientText;
    }

    /**
     * Returns the LinearLayout that bind cast from rootView.
     */
    @Override
    public final View getRoot() {
        return this.root;
    }

    @NonNull
    public static HomeFragmentLiveModeAreaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the returned view is the layout root; parent only
        // contributes layout params.
        View root = inflater.inflate(R.layout.home_fragment_live_mode_area, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentLiveModeAreaBinding bind(@NonNull View rootView) {
        // id holds the lookup in progress. For example, if header_image through live_title_text
        // exist but info_layout is missing, id ends as R.id.info_layout and the failure names that
        // view.
        int id = R.id.header_image;
        // findChildViewById searches only below rootView. A found view of the wrong class throws
        // ClassCastException at the cast rather than reaching the failure path.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.header_image);
        if (imageView != null) {
            id = R.id.live_badge_image;
            ImageView badgeImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.live_badge_image);
            if (badgeImage != null) {
                id = R.id.live_title_text;
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.live_title_text);
                if (titleText != null) {
                    id = R.id.info_layout;
                    ConstraintLayout infoLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.info_layout);
                    if (infoLayout != null) {
                        id = R.id.status_layout;
                        LinearLayout statusLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.status_layout);
                        if (statusLayout != null) {
                            id = R.id.player_count_text;
                            // Both count views must be AppCompatTextView instances. A plain
                            // TextView under player_count_text or live_count_text would throw
                            // ClassCastException here.
                            AppCompatTextView countText1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.player_count_text);
                            if (countText1 != null) {
                                id = R.id.live_count_text;
                                AppCompatTextView countText2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.live_count_text);
                                if (countText2 != null) {
                                    id = R.id.live_icon_image;
                                    ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.live_icon_image);
                                    if (iconImage != null) {
                                        id = R.id.live_footer_layout;
                                        ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.live_footer_layout);
                                        if (footerLayout != null) {
                                            id = R.id.live_caption_text;
                                            TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, R.id.live_caption_text);
                                            if (captionText != null) {
                                                id = R.id.live_divider_view;
                                                // This lookup has no cast, so only the presence of
                                                // live_divider_view is required.
                                                View dividerView = ViewBindings.findChildViewById(rootView, R.id.live_divider_view);
                                                if (dividerView != null) {
                                                    id = R.id.mic_slash_image;
                                                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.mic_slash_image);
                                                    if (imageView2 != null) {
                                                        id = R.id.live_subtitle_text;
                                                        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.live_subtitle_text);
                                                        if (subtitleText != null) {
                                                            id = R.id.live_bottom_layout;
                                                            ConstraintLayout bottomLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.live_bottom_layout);
                                                            if (bottomLayout != null) {
                                                                id = R.id.live_center_guideline;
                                                                // The guideline's cast requires
                                                                // live_center_guideline to be declared as a
                                                                // Guideline.
                                                                Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.live_center_guideline);
                                                                if (guideline != null) {
                                                                    id = R.id.live_left_separator_view;
                                                                    View separatorView1 = ViewBindings.findChildViewById(rootView, R.id.live_left_separator_view);
                                                                    if (separatorView1 != null) {
                                                                        id = R.id.live_right_separator_view;
                                                                        View separatorView2 = ViewBindings.findChildViewById(rootView, R.id.live_right_separator_view);
                                                                        if (separatorView2 != null) {
                                                                            id = R.id.live_hint_text;
                                                                            TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, R.id.live_hint_text);
                                                                            if (hintText != null) {
                                                                                id = R.id.live_hint_gradient_text;
                                                                                // The last lookup casts to GradientTextView. Only
                                                                                // after it succeeds does control reach the
                                                                                // constructor, so any new required view must be
                                                                                // nested around this point.
                                                                                GradientTextView gradientText = (GradientTextView) ViewBindings.findChildViewById(rootView, R.id.live_hint_gradient_text);
                                                                                if (gradientText != null) {
                                                                                    // Reached only when all nineteen lookups returned
                                                                                    // non-null. The root cast throws ClassCastException
                                                                                    // if the layout's top element is not a LinearLayout.
                                                                                    return new HomeFragmentLiveModeAreaBinding((LinearLayout) rootView, badgeImage, titleText, infoLayout, statusLayout, countText1, countText2, iconImage, footerLayout, captionText, dividerView, subtitleText, bottomLayout, guideline, separatorView1, separatorView2, hintText, gradientText);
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
                }
            }
        }
        // Every failed null check ends here. id's package:type/entry name from getResourceName
        // goes into the message, and null is returned if InsetsApplier.fail comes back normally.
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
