/*
 * Binds the dialog_voice_changer layout, a LinearLayout root, to fields for a frame, play and
 * process icons, a title image, a play row, a RecyclerView, four labels and two VoiceWaveView
 * views. inflate builds the layout and passes its root to bind. bind checks sixteen IDs in order
 * but stores only twelve; ll_content, cancel_text, tv_process and tv_process2 must exist yet get
 * no field. Any missing ID stops the lookups and is reported through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.voicechanger.ui.VoiceWaveView;

import unnamed.InsetsApplier;

public final class DialogVoiceChangerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final AppCompatImageView firstImageView;

    @NonNull
    public final AppCompatImageView secondImageView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final RecyclerView listRecyclerView;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final VoiceWaveView firstWaveView;

    @NonNull
    public final VoiceWaveView secondWaveView;

    /**
     * Receives the twelve stored views in bind's lookup order and assigns them unchecked.
     */
    public DialogVoiceChangerBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout fame,
            @NonNull AppCompatImageView ivPlay, @NonNull AppCompatImageView ivProcess,
            @NonNull ImageView ivTitle, @NonNull LinearLayout llPlay,
            @NonNull RecyclerView rvContent, @NonNull TextView tvContent,
            @NonNull TextView tvContent2, @NonNull TextView tvName, @NonNull TextView tvName2,
            @NonNull VoiceWaveView waveView, @NonNull VoiceWaveView waveView2) {
        this.rootView = rootView;
        this.frameLayout = fame;
        this.firstImageView = ivPlay;
        this.secondImageView = ivProcess;
        this.imageView = ivTitle;
        this.linearLayout = llPlay;
        this.listRecyclerView = rvContent;
        this.firstLabel = tvContent;
        this.secondLabel = tvContent2;
        this.titleText = tvName;
        this.subtitleText = tvName2;
        this.firstWaveView = waveView;
        this.secondWaveView = waveView2;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogVoiceChangerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params here. When attachToParent is true, parent must be
        // non-null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_voice_changer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogVoiceChangerBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            // id is set before every lookup, so the failure path knows which view was missing. If
            // rv_content is absent, id holds R.id.rv_content and the nine later checks are
            // skipped.
            id = R.id.fame;
            FrameLayout fame = ViewBindings.findChildViewById(rootView, id);
            if (fame == null) {
                break missingId;
            }

            id = R.id.iv_play;
            AppCompatImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
            if (ivPlay == null) {
                break missingId;
            }

            id = R.id.iv_process;
            AppCompatImageView ivProcess = ViewBindings.findChildViewById(rootView, id);
            if (ivProcess == null) {
                break missingId;
            }

            id = R.id.iv_title;
            ImageView ivTitle = ViewBindings.findChildViewById(rootView, id);
            if (ivTitle == null) {
                break missingId;
            }

            // ll_content must be present for bind to succeed, but it is not passed to the
            // constructor.
            id = R.id.ll_content;
            LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            id = R.id.ll_play;
            LinearLayout llPlay = ViewBindings.findChildViewById(rootView, id);
            if (llPlay == null) {
                break missingId;
            }

            id = R.id.rv_content;
            RecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
            if (rvContent == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tv_content2;
            TextView tvContent2 = ViewBindings.findChildViewById(rootView, id);
            if (tvContent2 == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_name2;
            TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
            if (tvName2 == null) {
                break missingId;
            }

            // cancel_text, tv_process and tv_process2 are required in turn and then dropped. They
            // are reachable only through getRoot().
            id = R.id.cancel_text;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.tv_process;
            TextView tvProcess = ViewBindings.findChildViewById(rootView, id);
            if (tvProcess == null) {
                break missingId;
            }

            id = R.id.tv_process2;
            TextView tvProcess2 = ViewBindings.findChildViewById(rootView, id);
            if (tvProcess2 == null) {
                break missingId;
            }

            // The generic result of findChildViewById is cast at this assignment. A view with this
            // ID that is not a VoiceWaveView therefore throws ClassCastException instead of being
            // reported as missing.
            id = R.id.waveView;
            VoiceWaveView waveView = ViewBindings.findChildViewById(rootView, id);
            if (waveView == null) {
                break missingId;
            }

            id = R.id.waveView2;
            VoiceWaveView waveView2 = ViewBindings.findChildViewById(rootView, id);
            if (waveView2 == null) {
                break missingId;
            }

            // Reached only when all sixteen IDs were found. The root's type is checked only by
            // this cast.
            return new DialogVoiceChangerBinding((LinearLayout) rootView, fame, ivPlay, ivProcess,
                    ivTitle, llPlay, rvContent, tvContent, tvContent2, tvName, tvName2, waveView,
                    waveView2);
        }
        // The ID left in id is the first missing one, turned into its package:type/entry name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        // Runs only if InsetsApplier.fail returns normally, giving the caller null.
        return null;
    }
}
