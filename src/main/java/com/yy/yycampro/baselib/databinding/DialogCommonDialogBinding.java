/*
 * Binds the dialog_common_dialog layout and keeps only its LinearLayout root. bind still requires
 * four TextViews, under btn_cancel, btn_confirm, tv_content and tv_title, checked in that order,
 * and it reports the first one missing.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

/**
 * 这里是对应布局的ViewBinding类
 */
public final class DialogCommonDialogBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    public DialogCommonDialogBinding(@NonNull LinearLayout linearLayout) {
        this.rootView = linearLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogCommonDialogBinding bind(@NonNull View rootView) {
        // id follows each lookup so the failure message names the first id not found. For example,
        // with btn_cancel present and btn_confirm absent, it reports btn_confirm.
        int id = R.id.btn_cancel;
        if (((TextView) ViewBindings.findChildViewById(rootView, R.id.btn_cancel)) != null) {
            id = R.id.btn_confirm;
            if (((TextView) ViewBindings.findChildViewById(rootView, R.id.btn_confirm)) != null) {
                id = R.id.tv_content;
                if (((TextView) ViewBindings.findChildViewById(rootView, R.id.tv_content)) != null) {
                    id = R.id.tv_title;
                    if (((TextView) ViewBindings.findChildViewById(rootView, R.id.tv_title)) != null) {
                        // The root must be a LinearLayout, and it is cast only after all four
                        // TextView checks pass.
                        return new DialogCommonDialogBinding((LinearLayout) rootView);
                    }
                }
            }
        }
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }

    /**
     * As in the other bindings, parent must be non-null when attachToParent is true, because
     * addView is called on it.
     */
    public static DialogCommonDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCommonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.dialog_common_dialog, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }
}
