/*
 * Binds the dialog_official_cache layout, made of a LinearLayout root and nine TextViews, into
 * final fields. bind looks up the nine ids in the order the fields are declared, and i tracks the
 * id being tried so that a missing one is named in the failure message. inflate builds the view
 * tree and passes its root to bind.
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
public final class DialogOfficialCacheBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    /**
     * Found under R.id.tv_btn_add, the first id bind checks, so a missing tv_btn_add is reported
     * ahead of any other.
     */
    @NonNull
    public final TextView tvBtnAdd;

    @NonNull
    public final TextView tvBtnCleanInit;

    @NonNull
    public final TextView tvBtnCleanPackageCache;

    @NonNull
    public final TextView tvBtnFileInfo;

    @NonNull
    public final TextView tvBtnSaveInitEnv;

    @NonNull
    public final TextView tvBtnSaveOne;

    @NonNull
    public final TextView tvBtnSaveTwo;

    @NonNull
    public final TextView tvBtnUseOriginEnv;

    @NonNull
    public final TextView tvBtnUseSavedEnv;

    /**
     * The arguments are positional: textView through textView9 map to the fields in declaration
     * order, from tvBtnAdd to tvBtnUseSavedEnv, which matches bind's lookup order. All of them are
     * TextViews, so passing them in another order compiles but wires fields to the wrong views.
     */
    public DialogOfficialCacheBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8, @NonNull TextView textView9) {
        this.rootView = linearLayout;
        this.tvBtnAdd = textView;
        this.tvBtnCleanInit = textView2;
        this.tvBtnCleanPackageCache = textView3;
        this.tvBtnFileInfo = textView4;
        this.tvBtnSaveInitEnv = textView5;
        this.tvBtnSaveOne = textView6;
        this.tvBtnSaveTwo = textView7;
        this.tvBtnUseOriginEnv = textView8;
        this.tvBtnUseSavedEnv = textView9;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogOfficialCacheBinding bind(@NonNull View rootView) {
        // i holds the id last tried. If, say, the first six lookups succeed and tv_btn_save_two is
        // missing, i is R.id.tv_btn_save_two when the nesting is left, and that name goes into the
        // message.
        int i = R.id.tv_btn_add;
        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_add);
        if (textView != null) {
            i = R.id.tv_btn_clean_init;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_clean_init);
            if (textView2 != null) {
                i = R.id.tv_btn_clean_package_cache;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_clean_package_cache);
                if (textView3 != null) {
                    i = R.id.tv_btn_file_info;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_file_info);
                    if (textView4 != null) {
                        i = R.id.tv_btn_save_init_env;
                        TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_save_init_env);
                        if (textView5 != null) {
                            i = R.id.tv_btn_save_one;
                            TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_save_one);
                            if (textView6 != null) {
                                i = R.id.tv_btn_save_two;
                                TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_save_two);
                                if (textView7 != null) {
                                    i = R.id.tv_btn_use_origin_env;
                                    TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_use_origin_env);
                                    if (textView8 != null) {
                                        i = R.id.tv_btn_use_saved_env;
                                        TextView textView9 = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_btn_use_saved_env);
                                        if (textView9 != null) {
                                            // The root is cast to LinearLayout only after all nine
                                            // lookups succeed; a root of another class throws
                                            // ClassCastException.
                                            return new DialogOfficialCacheBinding((LinearLayout) rootView, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the message from i's resource name. getResourceName throws
        // Resources.NotFoundException if i is not in the resource table.
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
        // Runs only if InsetsApplier.fail returns normally; the caller then gets null.
        return null;
    }

    /**
     * Inflates without attaching, so the returned view is the layout root. When attachToParent is
     * true, that root is added to parent, which must then be non-null, before bind runs.
     */
    public static DialogOfficialCacheBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogOfficialCacheBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.dialog_official_cache, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }
}
