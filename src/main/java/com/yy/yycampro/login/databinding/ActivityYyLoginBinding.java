/*
 * Binds the username and password login layout to typed fields. inflate() inflates the layout,
 * optionally attaches it, and calls bind(), which finds each required child by resource ID in a
 * fixed order. The binding is built only if every lookup succeeds; otherwise the resource name of
 * the first missing ID is passed to InsetsApplier.throwNullPointer. Two looked-up views, a
 * FrameLayout and a LinearLayout, are only checked for presence, and a third is found but dropped
 * by the constructor.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ActivityYyLoginBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final EditText usernameEditText;
    @NonNull
    public final AppCompatImageView passwordShowImageView;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final AppCompatButton loginButton;
    @NonNull
    public final AppCompatImageView backImageView;
    @NonNull
    public final EditText passwordEditText;
    @NonNull
    public final AppCompatImageView pagerImageView;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final View guide;

    // usernameClearImageView is accepted but not kept
    public ActivityYyLoginBinding(@NonNull FrameLayout rootView, @NonNull EditText usernameEditText, @NonNull AppCompatImageView usernameClearImageView, @NonNull AppCompatImageView passwordShowImageView, @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatButton loginButton, @NonNull AppCompatImageView backImageView, @NonNull EditText passwordEditText, @NonNull AppCompatImageView pagerImageView, @NonNull FrameLayout frameLayout, @NonNull View guide) {
        // rootView and frameLayout are separate parameters, but bind() passes the same root view
        // for both.
        this.rootLayout = rootView;
        this.usernameEditText = usernameEditText;
        this.passwordShowImageView = passwordShowImageView;
        this.constraintLayout = constraintLayout;
        this.loginButton = loginButton;
        this.backImageView = backImageView;
        this.passwordEditText = passwordEditText;
        this.pagerImageView = pagerImageView;
        this.frameLayout = frameLayout;
        this.guide = guide;
    }

    public static ActivityYyLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityYyLoginBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(2131558444, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ActivityYyLoginBinding bind(@NonNull View view) {
        FrameLayout frameLayout;
        // i holds the ID being searched for, so a failed lookup reports exactly that ID.
        int i = 2131361841;
        EditText edittext = (EditText) ViewBindings.findChildViewById(view, i);
        if (edittext != null) {
            i = 2131361842;
            // A FrameLayout child must exist here but is not kept; the frameLayout field is filled
            // with the root instead.
            if ((FrameLayout) ViewBindings.findChildViewById(view, i) != null) {
                i = 2131361903;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                if (appCompatImageView != null) {
                    i = 2131361904;
                    // Found under ID 2131361904 and passed as usernameClearImageView, so it is
                    // required to exist even though no field keeps it.
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                    if (appCompatImageView2 != null) {
                        i = 2131362220;
                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                        if (constraintLayout != null) {
                            i = 2131362970;
                            AppCompatButton appCompatButton = (AppCompatButton) ViewBindings.findChildViewById(view, i);
                            if (appCompatButton != null) {
                                i = 2131363244;
                                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                                if (appCompatImageView3 != null) {
                                    i = 2131363245;
                                    EditText edittext2 = (EditText) ViewBindings.findChildViewById(view, i);
                                    if (edittext2 != null) {
                                        i = 2131363246;
                                        // Presence-only check on a LinearLayout.
                                        if ((LinearLayout) ViewBindings.findChildViewById(view, i) != null) {
                                            i = 2131363247;
                                            AppCompatImageView appCompatImageView4 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                                            if (appCompatImageView4 != null) {
                                                // The root is cast late, so a root that is not a
                                                // FrameLayout fails here with ClassCastException
                                                // after the earlier lookups succeed.
                                                frameLayout = (FrameLayout) view;
                                                i = 2131363753;
                                                // The last required child is read as a plain View,
                                                // so any view type with this ID is accepted.
                                                View guide = ViewBindings.findChildViewById(view, i);
                                                if (guide != null) {
                                                    // frameLayout appears twice, so rootLayout and the
                                                    // frameLayout field refer to the same root view.
                                                    return new ActivityYyLoginBinding(frameLayout, edittext, appCompatImageView, appCompatImageView2, constraintLayout, appCompatButton, appCompatImageView3, edittext2, appCompatImageView4, frameLayout, guide);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the null return below runs only if this call
        // returns normally.
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        return null;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
