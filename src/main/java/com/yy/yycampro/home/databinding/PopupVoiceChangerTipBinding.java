/*
 * Binds the popup_voice_changer_tip layout: a LinearLayout root holding two ImageViews and a
 * TextView. inflate builds the tree and calls bind. bind looks up firstIcon, secondIcon and tip in
 * that order and hands all three, with the cast root, to the constructor. The first absent id
 * stops the search, and its resource name is reported through InsetsApplier.fail.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class PopupVoiceChangerTipBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final TextView tip;

    public PopupVoiceChangerTipBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull TextView tip) {
        this.rootView = rootView;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.tip = tip;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupVoiceChangerTipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent only supplies layout params here. It must be non-null when
        // attachToParent is true, because addView is then called on it.
        View root = inflater.inflate(R.layout.popup_voice_changer_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupVoiceChangerTipBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is reassigned before each lookup. If firstIcon is found but secondIcon is not, id
        // stays at R.id.secondIcon and the message names secondIcon.
        missingId: {
            id = R.id.firstIcon;
            ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
            if (firstIcon == null) {
                break missingId;
            }

            id = R.id.secondIcon;
            ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
            if (secondIcon == null) {
                break missingId;
            }

            id = R.id.tip;
            // tip must be a TextView or a subclass; any other class throws ClassCastException at
            // this assignment.
            TextView tip = ViewBindings.findChildViewById(rootView, id);
            if (tip == null) {
                break missingId;
            }

            // Every child looked up here is kept, so all three fields are always non-null in a
            // binding from bind.
            return new PopupVoiceChangerTipBinding((LinearLayout) rootView, firstIcon, secondIcon,
                    tip);
        }
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
