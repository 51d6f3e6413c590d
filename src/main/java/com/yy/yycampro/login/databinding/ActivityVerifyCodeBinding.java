/*
 * Binds the verification code screen layout, but keeps only its root ConstraintLayout. bind()
 * checks that 24 children (buttons, text views, an image and two LinearLayouts) exist by resource
 * ID in a fixed order, and builds the binding only when all are present. The first missing ID
 * stops the chain and its resource name goes to InsetsApplier.throwNullPointer. Code that uses
 * this binding must find those children itself, because the binding only proves that they exist.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ActivityVerifyCodeBinding implements ViewBinding {
    /**
     * The view bind() received, cast to ConstraintLayout; it is the only view this binding
     * exposes.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Does no checks itself; bind() is the path that makes sure the required children exist.
     */
    public ActivityVerifyCodeBinding(@NonNull ConstraintLayout rootView) {
        this.rootLayout = rootView;
    }

    public static ActivityVerifyCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerifyCodeBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated unattached so the parent supplies layout params; z decides whether it is added
        // to viewGroup afterward, and viewGroup must be non-null when z is true.
        View inflate = layoutInflater.inflate(2131558441, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ActivityVerifyCodeBinding bind(@NonNull View view) {
        // i is updated before each lookup so the failure message always names the ID that was not
        // found.
        int i = 2131361951;
        // Ten AppCompatButtons with consecutive IDs come first, then two more; none is stored,
        // each must only be present.
        if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
            i = 2131361952;
            if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                i = 2131361953;
                if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                    i = 2131361954;
                    if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                        i = 2131361955;
                        if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                            i = 2131361956;
                            if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                i = 2131361957;
                                if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                    i = 2131361958;
                                    if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                        i = 2131361959;
                                        if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                            i = 2131361960;
                                            if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                                i = 2131361997;
                                                if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                                    i = 2131362058;
                                                    if ((AppCompatButton) ViewBindings.findChildViewById(view, i) != null) {
                                                        // Six TextViews with consecutive IDs are checked
                                                        // next; again presence only.
                                                        i = 2131362474;
                                                        if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                            i = 2131362475;
                                                            if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                i = 2131362476;
                                                                if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                    i = 2131362477;
                                                                    if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                        i = 2131362478;
                                                                        if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                            i = 2131362479;
                                                                            if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                                // The last five checks cover an ImageView, two
                                                                                // LinearLayouts and two TextViews in between.
                                                                                i = 2131362743;
                                                                                if ((ImageView) ViewBindings.findChildViewById(view, i) != null) {
                                                                                    i = 2131362833;
                                                                                    if ((LinearLayout) ViewBindings.findChildViewById(view, i) != null) {
                                                                                        i = 2131363702;
                                                                                        if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                                            i = 2131363749;
                                                                                            if ((TextView) ViewBindings.findChildViewById(view, i) != null) {
                                                                                                i = 2131364041;
                                                                                                if ((LinearLayout) ViewBindings.findChildViewById(view, i) != null) {
                                                                                                    // The cast happens only after all 24 lookups
                                                                                                    // succeed, so a root that is not a ConstraintLayout
                                                                                                    // fails here with ClassCastException rather than the
                                                                                                    // missing-view message.
                                                                                                    return new ActivityVerifyCodeBinding((ConstraintLayout) view);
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
        }
        // Reached only when a lookup returned null; the resource name of i becomes part of the
        // message, and the null return below runs only if this call returns.
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        return null;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        // Returns the same view passed to bind().
        return this.rootLayout;
    }
}
