/*
 * Binds the views of the ovo_beauty_mall_fragment layout to typed final fields so callers can
 * reach them without repeated lookups. inflate builds the view tree and hands its root to bind.
 * bind looks up every required child by id in a fixed order and stops at the first one that is
 * absent. When all are present, bind passes the views it found to the constructor, which only
 * stores them. When one is absent, its resource name is passed to InsetsApplier.fail. The root
 * must be a ConstraintLayout, because bind casts it.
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

public final class OvoBeautyMallFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final View backgroundView;

    @NonNull
    public final ImageView backImage;

    /**
     * Holds the same object as rootView, because bind fills it with the cast root rather than with
     * a child lookup.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView shareImage;

    @NonNull
    public final TextView titleText;

    /**
     * Filled from the child whose id is topContent, so renaming this field does not change which
     * view it holds.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    public OvoBeautyMallFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull View backgroundView,
            @NonNull ImageView backImage, @NonNull ConstraintLayout container, @NonNull ImageView shareImage,
            @NonNull TextView titleText, @NonNull ConstraintLayout toolbarBar,
            @NonNull TabLayout topTabLayout, @NonNull ViewPager2 viewpager2) {
        this.rootLayout = rootView;
        this.backgroundView = backgroundView;
        this.backImage = backImage;
        this.container = container;
        this.shareImage = shareImage;
        this.titleText = titleText;
        this.contentLayout = toolbarBar;
        this.tabLayout = topTabLayout;
        this.viewPager = viewpager2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static OvoBeautyMallFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets a non-null parent supply the root's layout
        // params, and attaching is left to the step below. parent must be non-null whenever
        // attachToParent is true, since addView is called on it.
        View root = inflater.inflate(R.layout.ovo_beauty_mall_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OvoBeautyMallFragmentBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is set before each lookup, so on any break it names the view that failed. For
        // example, if shareImage is absent, backgroundView and backImage pass and id is left at
        // R.id.shareImage. A child of the wrong class throws ClassCastException at the typed
        // assignment instead of breaking out.
        missingId: {
            id = R.id.backgroundView;
            View backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }

            id = R.id.backImage;
            ImageView backImage = ViewBindings.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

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

            // topContainer and topTabLayoutAnchor are checked for presence and type but are not
            // kept, so the layout must still contain them.
            id = R.id.topContainer;
            HorizontalScrollView topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.topContent;
            ConstraintLayout toolbarBar = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBar == null) {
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

            return new OvoBeautyMallFragmentBinding((ConstraintLayout) rootView, backgroundView, backImage,
                    container, shareImage, titleText, toolbarBar, topTabLayout, viewpager2);
        }
        // getResourceName turns the int id into package:type/entry form, so the message names the
        // view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
