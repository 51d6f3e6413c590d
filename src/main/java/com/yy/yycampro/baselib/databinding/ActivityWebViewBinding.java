/*
 * Binds the activity_web_view layout. Its ConstraintLayout root is exposed both as rootView and as
 * webViewRoot, alongside a TitleView found beneath it. bind requires a FrameLayout under
 * R.id.frameLayout and a TitleView under R.id.titleView, and reports whichever is missing first;
 * inflate creates the layout and delegates to bind.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;
import com.yy.yycampro.baselib.framework.widget.TitleView;

import unnamed.InsetsApplier;

/**
 * 这里是对应布局的ViewBinding类
 */
public final class ActivityWebViewBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Same object as rootView, because bind passes the cast root for both constructor arguments.
     */
    @NonNull
    public final ConstraintLayout webViewRoot;

    @NonNull
    public final TitleView titleView;

    /**
     * The name WebViewActivity reads for the root when it applies the system bar insets.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    public ActivityWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout constraintLayout, @NonNull TitleView titleView) {
        this.rootView = rootView;
        this.webViewRoot = constraintLayout;
        this.titleView = titleView;
        this.contentLayout = constraintLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityWebViewBinding bind(@NonNull View rootView) {
        // The FrameLayout is checked first and only has to be present, so a missing frameLayout is
        // the one reported even when titleView is also absent.
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.frameLayout);
        if (frameLayout != null) {
            // The root is cast after the frameLayout check passes; a root of another class throws
            // ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            TitleView titleView = (TitleView) ViewBindings.findChildViewById(rootView, R.id.titleView);
            if (titleView != null) {
                return new ActivityWebViewBinding(constraintLayout, constraintLayout, titleView);
            }
            InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.titleView)));
            return null;
        }
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.frameLayout)));
        return null;
    }

    /**
     * parent supplies layout params but is attached to only through addView, so it must be
     * non-null when attachToParent is true.
     */
    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }
}
