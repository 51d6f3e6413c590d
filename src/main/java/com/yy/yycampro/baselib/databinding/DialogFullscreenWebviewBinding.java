/*
 * Binds the dialog_fullscreen_webview layout and keeps its FrameLayout root. bind first requires a
 * FrameLayout under R.id.frameLayout beneath that root, then wraps the root.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

/**
 * Holds the inflated FrameLayout root; only bind, after its single child check, or a direct
 * constructor call creates one.
 */
public final class DialogFullscreenWebviewBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    public DialogFullscreenWebviewBinding(@NonNull FrameLayout frameLayout) {
        this.rootView = frameLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogFullscreenWebviewBinding bind(@NonNull View rootView) {
        // findChildViewById searches below the root, so the root FrameLayout cannot satisfy this
        // check itself; a nested view with this id is required.
        if (((FrameLayout) ViewBindings.findChildViewById(rootView, R.id.frameLayout)) != null) {
            return new DialogFullscreenWebviewBinding((FrameLayout) rootView);
        }
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.frameLayout)));
        return null;
    }

    public static DialogFullscreenWebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFullscreenWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.dialog_fullscreen_webview, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }
}
