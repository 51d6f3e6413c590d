/*
 * Binds the login screen layout to typed view fields. inflate() inflates the layout, attaches it
 * to the parent if asked, and passes the view to bind(), which looks up each required child by
 * resource ID in a fixed order. The binding is built only when every lookup succeeds; the first
 * missing ID ends the chain, and its resource name is passed to InsetsApplier.throwNullPointer.
 * Seven of the views looked up (three LinearLayouts, two TextViews, an AppCompatImageView and a
 * PlayerView) are only checked for presence and are not kept. getRoot() returns the view bind()
 * received.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ActivityLoginBinding implements ViewBinding {

    /**
     * The view passed to bind(), cast to FrameLayout; getRoot() returns it.
     */
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final AppCompatImageView appCompatImageView;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final EditText editText;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final Button loginButton;

    /**
     * Holds the TextView bind() finds under ID 2131363226, which it keeps in the local
     * privacyTextView.
     */
    @NonNull
    public final TextView agreementText;

    /**
     * Holds the TextView bind() finds under ID 2131363260.
     */
    @NonNull
    public final TextView protocolText;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final ImageView imageView5;

    /**
     * The names LoginActivity reads for the views above.
     */
    @NonNull
    public final ImageView imgCheckbox;
    @NonNull
    public final TextView tvPolicy;
    @NonNull
    public final ImageView imgClose;
    @NonNull
    public final AppCompatImageView imgBack;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final EditText edtPhone;
    @NonNull
    public final TextView hintPhone;
    @NonNull
    public final LinearLayout oneKeyPanel;
    @NonNull
    public final Button imgLogin;
    @NonNull
    public final TextView oneKeyAction;
    @NonNull
    public final TextView tvServer;
    @NonNull
    public final FrameLayout phonePanel;
    @NonNull
    public final ImageView imgBtnHelp;
    @NonNull
    public final ImageView imgOpenEye;
    @NonNull
    public final ImageView imgPlaceholder;
    /**
     * Only stores the views in the order bind() passes them; it does no lookups or checks of its
     * own.
     */
    public ActivityLoginBinding(
        @NonNull FrameLayout rootLayout,
        @NonNull ImageView imageView,
        @NonNull TextView textView,
        @NonNull ImageView imageView2,
        @NonNull AppCompatImageView appCompatImageView,
        @NonNull ConstraintLayout constraintLayout,
        @NonNull EditText editText,
        @NonNull TextView textView2,
        @NonNull LinearLayout bottomLayout,
        @NonNull Button loginButton,
        @NonNull TextView agreementText,
        @NonNull TextView protocolText,
        @NonNull FrameLayout frameLayout,
        @NonNull ImageView imageView3,
        @NonNull ImageView imageView4,
        @NonNull ImageView imageView5) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.textView = textView;
        this.imageView2 = imageView2;
        this.appCompatImageView = appCompatImageView;
        this.constraintLayout = constraintLayout;
        this.editText = editText;
        this.textView2 = textView2;
        this.bottomLayout = bottomLayout;
        this.loginButton = loginButton;
        this.agreementText = agreementText;
        this.protocolText = protocolText;
        this.frameLayout = frameLayout;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imgCheckbox = imageView;
        this.tvPolicy = textView;
        this.imgClose = imageView2;
        this.imgBack = appCompatImageView;
        this.contentLayout = constraintLayout;
        this.edtPhone = editText;
        this.hintPhone = textView2;
        this.oneKeyPanel = bottomLayout;
        this.imgLogin = loginButton;
        this.oneKeyAction = agreementText;
        this.tvServer = protocolText;
        this.phonePanel = frameLayout;
        this.imgBtnHelp = imageView3;
        this.imgOpenEye = imageView4;
        this.imgPlaceholder = imageView5;
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View root) {
        // id always holds the ID being searched for, so when a lookup returns null the error
        // message names that exact ID.
        int id = 2131361877;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, id);
        if (imageView != null) {
            id = 2131361878;
            // Required but not stored: binding fails if this LinearLayout is absent, though no
            // field keeps it.
            if ((LinearLayout) ViewBindings.findChildViewById(root, id) != null) {
                id = 2131361879;
                TextView textView = (TextView) ViewBindings.findChildViewById(root, id);
                if (textView != null) {
                    id = 2131361891;
                    // Another presence-only check; the AppCompatImageView kept in
                    // appCompatImageView comes from a different ID further down.
                    if ((AppCompatImageView) ViewBindings.findChildViewById(root, id) != null) {
                        id = 2131361910;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(root, id);
                        if (imageView2 != null) {
                            id = 2131361932;
                            if ((LinearLayout) ViewBindings.findChildViewById(root, id) != null) {
                                id = 2131362192;
                                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(root, id);
                                if (appCompatImageView != null) {
                                    id = 2131362220;
                                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, id);
                                    if (constraintLayout != null) {
                                        id = 2131362472;
                                        EditText editText = (EditText) ViewBindings.findChildViewById(root, id);
                                        if (editText != null) {
                                            id = 2131362540;
                                            // This TextView must exist but is not kept; textView2
                                            // comes from the next lookup.
                                            if ((TextView) ViewBindings.findChildViewById(root, id) != null) {
                                                id = 2131362968;
                                                TextView textView2 = (TextView) ViewBindings.findChildViewById(root, id);
                                                if (textView2 != null) {
                                                    id = 2131362969;
                                                    LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
                                                    if (bottomLayout != null) {
                                                        id = 2131362970;
                                                        Button button = (Button) ViewBindings.findChildViewById(root, id);
                                                        if (button != null) {
                                                            // The root is cast only after the earlier lookups
                                                            // succeed; a root that is not a FrameLayout fails
                                                            // here with ClassCastException, not with the
                                                            // missing-view message.
                                                            FrameLayout rootLayout = (FrameLayout) root;
                                                            id = 2131363226;
                                                            TextView privacyTextView = (TextView) ViewBindings.findChildViewById(root, id);
                                                            if (privacyTextView != null) {
                                                                id = 2131363260;
                                                                TextView protocolTextView = (TextView) ViewBindings.findChildViewById(root, id);
                                                                if (protocolTextView != null) {
                                                                    id = 2131363261;
                                                                    // Presence-only check, like the other LinearLayouts
                                                                    // in this chain.
                                                                    if ((LinearLayout) ViewBindings.findChildViewById(root, id) != null) {
                                                                        id = 2131363262;
                                                                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(root, id);
                                                                        if (frameLayout != null) {
                                                                            id = 2131363301;
                                                                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(root, id);
                                                                            if (imageView3 != null) {
                                                                                id = 2131363575;
                                                                                if ((TextView) ViewBindings.findChildViewById(root, id) != null) {
                                                                                    id = 2131364044;
                                                                                    // A PlayerView must be present for binding to
                                                                                    // succeed, even though the binding has no field for
                                                                                    // it.
                                                                                    if ((PlayerView) ViewBindings.findChildViewById(root, id) != null) {
                                                                                        id = 2131364111;
                                                                                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(root, id);
                                                                                        if (imageView4 != null) {
                                                                                            id = 2131364124;
                                                                                            ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(root, id);
                                                                                            if (imageView5 != null) {
                                                                                                // Arguments follow the constructor's order, so
                                                                                                // privacyTextView becomes agreementText and
                                                                                                // protocolTextView becomes protocolText.
                                                                                                return new ActivityLoginBinding(rootLayout, imageView, textView, imageView2, appCompatImageView, constraintLayout, editText, textView2, bottomLayout, button, privacyTextView, protocolTextView, frameLayout, imageView3, imageView4, imageView5);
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
        // Reached only when a lookup returned null; getResourceName turns the failing id into its
        // resource name for the message.
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        // Runs only if the call above returns normally.
        return null;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the parent can supply layout params while
        // attaching is done here; when attachToParent is true, addView is called on parent, so
        // parent must be non-null then.
        View view = inflater.inflate(2131558434, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // Binding runs after any attach, so a view with a missing child may already have been
        // added to parent before the failure is reported.
        return bind(view);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
