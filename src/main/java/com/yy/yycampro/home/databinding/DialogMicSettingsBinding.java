/*
 * Binds the dialog_mic_settings layout, whose root is a LinearLayout, to fields for its increase
 * and reduce icons, two noise rows, a close-sound seek bar and three labels. inflate builds the
 * layout, attaches it only on request and then defers to bind. bind finds eight required children
 * in a set order and builds the binding only when all are present. Otherwise it reports the first
 * missing ID through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class DialogMicSettingsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView secondImageView;

    @NonNull
    public final AppCompatImageView firstImageView;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final SeekBar volumeSeekBar;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final TextView titleText;

    /**
     * Assigns each view once with no checks. bind is what guarantees the views came from a
     * complete dialog_mic_settings tree.
     */
    public DialogMicSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView ivIncrease, @NonNull AppCompatImageView ivReduce,
            @NonNull LinearLayout llNoiseReduction, @NonNull LinearLayout llNoiseSuppression,
            @NonNull SeekBar sbCloseSound, @NonNull TextView tvAutoDenoise,
            @NonNull TextView tvAutoOpen, @NonNull TextView tvReverbolume) {
        this.rootView = rootView;
        this.secondImageView = ivIncrease;
        this.firstImageView = ivReduce;
        this.firstLayout = llNoiseReduction;
        this.secondLayout = llNoiseSuppression;
        this.volumeSeekBar = sbCloseSound;
        this.firstLabel = tvAutoDenoise;
        this.secondLabel = tvAutoOpen;
        this.titleText = tvReverbolume;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMicSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the view while still using parent for layout
        // params. When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.dialog_mic_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMicSettingsBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // id is updated before every lookup, so a break carries the ID of the first absent
            // view. If iv_reduce is missing, the report names iv_reduce and the six lookups after
            // it never run.
            id = R.id.iv_increase;
            // findChildViewById searches the children of rootView, so the root's own ID does not
            // count as a match. Its generic result is cast at this assignment, so a view of
            // another type under this ID throws ClassCastException.
            AppCompatImageView ivIncrease = ViewBindings.findChildViewById(rootView, id);
            if (ivIncrease == null) {
                break missingId;
            }

            id = R.id.iv_reduce;
            AppCompatImageView ivReduce = ViewBindings.findChildViewById(rootView, id);
            if (ivReduce == null) {
                break missingId;
            }

            id = R.id.ll_noise_reduction;
            LinearLayout llNoiseReduction = ViewBindings.findChildViewById(rootView, id);
            if (llNoiseReduction == null) {
                break missingId;
            }

            id = R.id.ll_noise_suppression;
            LinearLayout llNoiseSuppression = ViewBindings.findChildViewById(rootView, id);
            if (llNoiseSuppression == null) {
                break missingId;
            }

            id = R.id.sb_close_sound;
            SeekBar sbCloseSound = ViewBindings.findChildViewById(rootView, id);
            if (sbCloseSound == null) {
                break missingId;
            }

            id = R.id.tv_auto_denoise;
            TextView tvAutoDenoise = ViewBindings.findChildViewById(rootView, id);
            if (tvAutoDenoise == null) {
                break missingId;
            }

            id = R.id.tv_auto_open;
            TextView tvAutoOpen = ViewBindings.findChildViewById(rootView, id);
            if (tvAutoOpen == null) {
                break missingId;
            }

            id = R.id.tv_reverbolume;
            TextView tvReverbolume = ViewBindings.findChildViewById(rootView, id);
            if (tvReverbolume == null) {
                break missingId;
            }

            // The root's type is checked only here, after all eight IDs were found. A root that is
            // not a LinearLayout throws ClassCastException instead of producing a missing-ID
            // message.
            return new DialogMicSettingsBinding((LinearLayout) rootView, ivIncrease, ivReduce,
                    llNoiseReduction, llNoiseSuppression, sbCloseSound, tvAutoDenoise, tvAutoOpen,
                    tvReverbolume);
        }
        // The ID is turned into its package:type/entry resource name so the failure text names the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        // Reached only if InsetsApplier.fail returns normally, leaving bind to return null.
        return null;
    }
}
