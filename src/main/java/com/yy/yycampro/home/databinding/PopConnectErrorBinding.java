/*
 * Binds the pop_connect_error layout, keeping only its LinearLayout root. bind still requires two
 * AppCompatTextView children, tvTip1 and then tvTitle, and reports the first absent one by
 * resource name through InsetsApplier.fail.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class PopConnectErrorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public PopConnectErrorBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static PopConnectErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        // Otherwise parent only supplies layout params.
        View root = inflater.inflate(R.layout.pop_connect_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopConnectErrorBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is reassigned before each lookup, so if tvTip1 is found but tvTitle is not, the
        // message names tvTitle.
        missingId: {
            id = R.id.tvTip1;
            AppCompatTextView tvTip1 = ViewBindings.findChildViewById(rootView, id);
            if (tvTip1 == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The two text views are not stored; only the cast root is, so the layout's root must
            // be a LinearLayout.
            return new PopConnectErrorBinding((LinearLayout) rootView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
