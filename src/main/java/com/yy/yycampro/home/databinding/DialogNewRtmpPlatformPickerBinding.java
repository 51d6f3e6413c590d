/*
 * Binds the dialog_new_rtmp_platform_picker layout, a LinearLayout root exposing a RecyclerView
 * for the platform list and a title label. inflate builds the layout and hands it to bind. bind
 * checks three required children in order and constructs the binding only when all exist.
 * Otherwise it reports the first missing ID through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class DialogNewRtmpPlatformPickerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RecyclerView platformRecyclerView;

    @NonNull
    public final TextView titleText;

    public DialogNewRtmpPlatformPickerBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView rvPlatformList, @NonNull TextView tvPlatformPickerTitle) {
        this.rootView = rootView;
        this.platformRecyclerView = rvPlatformList;
        this.titleText = tvPlatformPickerTitle;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNewRtmpPlatformPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params here. Attaching happens below and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.dialog_new_rtmp_platform_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNewRtmpPlatformPickerBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing.
        int id;
        missingId: {
            id = R.id.rv_platform_list;
            RecyclerView rvPlatformList = ViewBindings.findChildViewById(rootView, id);
            if (rvPlatformList == null) {
                break missingId;
            }

            id = R.id.tv_platform_picker_title;
            TextView tvPlatformPickerTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPlatformPickerTitle == null) {
                break missingId;
            }

            // cancel_text must be present for bind to succeed but is not kept in a field, so
            // callers reach it only through getRoot().
            id = R.id.cancel_text;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after every lookup passed. A different root
            // type throws ClassCastException here.
            return new DialogNewRtmpPlatformPickerBinding((LinearLayout) rootView, rvPlatformList,
                    tvPlatformPickerTitle);
        }
        // id still holds the last ID tried, which is the first one missing. For example, with no
        // tv_platform_picker_title, the message names that entry and cancel_text is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
