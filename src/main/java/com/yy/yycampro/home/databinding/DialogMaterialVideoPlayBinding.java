/*
 * Binds the views of the dialog_material_video__play layout to typed final fields, so callers can
 * reach the video surface, seek bar, play/pause icon, loading spinner and labels without repeated
 * lookups. inflate builds the layout and passes its root to bind. bind looks up ten required
 * children by ID in a fixed order. It either builds the binding or reports the first missing ID
 * through InsetsApplier.fail. Instances hold no other state: every field is assigned once in the
 * constructor and never changes.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

/**
 * One instance wraps one inflated view tree. Its fields point into that tree, so the binding is
 * valid as long as the tree it was built from is in use.
 */
public final class DialogMaterialVideoPlayBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Holds the same object as rootView, because bind casts the root itself into this field
     * instead of looking up a child. For bindings made by bind, the two fields are always equal.
     */
    @NonNull
    public final ConstraintLayout btsStickerPreviewContainer;

    @NonNull
    public final FrameLayout videoContainer;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivShowFull;

    @NonNull
    public final ImageView ivPlay;

    @NonNull
    public final LinearLayout llControl;

    @NonNull
    public final ProgressBar ivLoading;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextureView videoSurface;

    @NonNull
    public final TextView tvEndTime;

    @NonNull
    public final TextView tvCurTime;

    /**
     * Stores the views exactly as given, with no checks of its own. bind is the path that
     * guarantees each view was found in the layout, so code calling this directly must supply
     * non-null views itself.
     */
    public DialogMaterialVideoPlayBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout containerLayout, @NonNull FrameLayout controlsLayout,
            @NonNull ImageView imageView, @NonNull ImageView imageView2,
            @NonNull ImageView ivPlayPause, @NonNull LinearLayout linearLayout,
            @NonNull ProgressBar pbLoading, @NonNull SeekBar seekBar,
            @NonNull TextureView textureView, @NonNull TextView tvTitle, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.btsStickerPreviewContainer = containerLayout;
        this.videoContainer = controlsLayout;
        this.ivClose = imageView;
        this.ivShowFull = imageView2;
        this.ivPlay = ivPlayPause;
        this.llControl = linearLayout;
        this.ivLoading = pbLoading;
        this.seekBar = seekBar;
        this.videoSurface = textureView;
        this.tvEndTime = tvTitle;
        this.tvCurTime = tvTime;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMaterialVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from parent without
        // adding the view. The view is added below only when asked. When attachToParent is true,
        // parent must not be null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_material_video__play, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMaterialVideoPlayBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // This cast runs before any lookup. A root that is not a ConstraintLayout therefore
            // throws ClassCastException before any missing ID can be reported.
            ConstraintLayout containerLayout = (ConstraintLayout) rootView;

            // id is set before each lookup, so on break it still names the view that was not
            // found. For example, if seek_bar is absent, id holds R.id.seek_bar when control
            // reaches the failure code, and the later IDs are never checked.
            id = R.id.controls_layout;
            FrameLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.iv_play_pause;
            ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayPause == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.pb_loading;
            ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.texture_view;
            TextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded. rootView is cast again here even though
            // containerLayout already holds the same object.
            return new DialogMaterialVideoPlayBinding((ConstraintLayout) rootView, containerLayout,
                    controlsLayout, imageView, imageView2, ivPlayPause, linearLayout, pbLoading,
                    seekBar, textureView, tvTitle, tvTime);
        }
        // getResourceName turns the numeric id into Android's package:type/entry form, so the
        // message names the entry, such as id/tv_time, rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        // Runs only if InsetsApplier.fail returns normally, in which case bind gives back null.
        return null;
    }
}
