/*
 * Binds the views of the ovo_beauty_mall_fragment_land layout but keeps only the root and
 * backgroundView. inflate builds the tree and calls bind. bind checks nine child ids in order,
 * stops at the first absent one, and reports its resource name through InsetsApplier.fail. Every
 * lookup must succeed before a binding is returned, so the layout has to contain all the checked
 * views even though most of them are dropped.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class OvoBeautyMallFragmentLandBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View backgroundView;

    /**
     * Stores the two views as given and does no lookups, so an instance built directly skips the
     * checks in bind.
     */
    public OvoBeautyMallFragmentLandBinding(@NonNull ConstraintLayout rootView,
            @NonNull View backgroundView) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static OvoBeautyMallFragmentLandBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. The root is added to parent only when
        // attachToParent is true, and that case needs a non-null parent.
        View root = inflater.inflate(R.layout.ovo_beauty_mall_fragment_land, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OvoBeautyMallFragmentLandBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.backgroundView;
            View backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }

            // Each lookup sets id first, so a break leaves id at the failing view. For example, a
            // missing titleText leaves id at R.id.titleText after backgroundView, backImage and
            // shareImage have passed.
            id = R.id.backImage;
            ImageView backImage = ViewBindings.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            // The cast root serves as both container and the root passed to the constructor, so
            // the layout's root element must be a ConstraintLayout or this line throws.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.shareImage;
            ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.topContainer;
            HorizontalScrollView topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.topContent;
            ConstraintLayout topContent = ViewBindings.findChildViewById(rootView, id);
            if (topContent == null) {
                break missingId;
            }

            id = R.id.topTabLayout;
            TabLayout topTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (topTabLayout == null) {
                break missingId;
            }

            id = R.id.topTabLayoutAnchor;
            TextView topTabLayoutAnchor = ViewBindings.findChildViewById(rootView, id);
            if (topTabLayoutAnchor == null) {
                break missingId;
            }

            id = R.id.viewpager2;
            ViewPager2 viewpager2 = ViewBindings.findChildViewById(rootView, id);
            if (viewpager2 == null) {
                break missingId;
            }

            // Of the views found above, only backgroundView is kept; the others served as presence
            // and type checks.
            return new OvoBeautyMallFragmentLandBinding(container, backgroundView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
