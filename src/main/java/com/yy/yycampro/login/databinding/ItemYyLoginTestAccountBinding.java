/*
 * Binds a list row for an account, exposing its root LinearLayout and three TextViews. bind()
 * looks the three TextViews up by resource ID in order and builds the binding only if all exist.
 * The resource name of the first missing ID is passed to InsetsApplier.throwNullPointer. inflate()
 * inflates the row, attaches it if asked, then binds it.
 */
package com.yy.yycampro.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.InsetsApplier;

public final class ItemYyLoginTestAccountBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView accountNameTextView;

    @NonNull
    public final TextView accountIdTextView;

    @NonNull
    public final TextView accountTypeTextView;

    /**
     * The names the two test-account pickers read: account, password and SMS code rows, or name,
     * phone and tag rows.
     */
    @NonNull
    public final TextView tvAccount;

    @NonNull
    public final TextView tvPassword;

    @NonNull
    public final TextView tvSmsCode;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final TextView tagText;

    /**
     * Arguments map in order: name, ID, then type text view, matching the order bind() finds them.
     */
    public ItemYyLoginTestAccountBinding(@NonNull LinearLayout linearLayout, @NonNull TextView accountNameTextView, @NonNull TextView accountIdTextView, @NonNull TextView accountTypeTextView) {
        this.rootLayout = linearLayout;
        this.accountNameTextView = accountNameTextView;
        this.accountIdTextView = accountIdTextView;
        this.accountTypeTextView = accountTypeTextView;
        this.tvAccount = accountNameTextView;
        this.tvPassword = accountIdTextView;
        this.tvSmsCode = accountTypeTextView;
        this.nameText = accountNameTextView;
        this.phoneText = accountIdTextView;
        this.tagText = accountTypeTextView;
    }

    @NonNull
    public static ItemYyLoginTestAccountBinding bind(@NonNull View view) {
        // id holds the ID being searched for, so a failed lookup reports that ID in the message.
        int id = 2131361844;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = 2131363606;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 != null) {
                id = 2131364040;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView3 != null) {
                    // The root is cast only after all three lookups succeed.
                    LinearLayout root = (LinearLayout) view;
                    return new ItemYyLoginTestAccountBinding(root, textView, textView2, textView3);
                }
            }
        }
        InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }

    public static ItemYyLoginTestAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemYyLoginTestAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent receives the view before bind() runs, and parent
        // must be non-null then.
        View view = inflater.inflate(2131558661, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }
}
