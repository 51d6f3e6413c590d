/*
 * Binds the resource_fragment_text_edit layout: a ConstraintLayout with a button bar, five text
 * labels, seven buttons, a text field, a GradientShadowTextView preview and a Slider. inflate
 * creates the tree and passes its root to bind. bind checks twenty-six child ids in a fixed order,
 * stops at the first absent one, and reports its resource name through InsetsApplier.fail. When
 * every lookup succeeds, bind gives the constructor the kept views plus the root twice, once as
 * rootView and once as editTextFragment. Spacer anchors and the preview anchor are checked but not
 * stored.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.resourcelibrary.text.GradientShadowTextView;

import unnamed.InsetsApplier;

public final class ResourceFragmentTextEditBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout bottomActionLayout;

    @NonNull
    public final TextView subtitleText;

    /**
     * Sits between label1 and label3 in both the lookup order and the constructor's parameter
     * order; keep that position when editing either.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView textSize15;

    @NonNull
    public final TextView textSize18;

    @NonNull
    public final TextView textSize20;

    @NonNull
    public final AppCompatButton textButton1;

    @NonNull
    public final AppCompatButton textButton2;

    @NonNull
    public final AppCompatButton textButton3;

    @NonNull
    public final AppCompatButton textButton4;

    @NonNull
    public final AppCompatButton textButton5;

    @NonNull
    public final AppCompatButton textButton6;

    @NonNull
    public final AppCompatButton textButton7;

    @NonNull
    public final LinearLayout previewLayout;

    @NonNull
    public final View dividerView;

    @NonNull
    public final EditText inputText;

    /**
     * Refers to the same view as rootView, because bind fills it with the cast root instead of a
     * child lookup.
     */
    @NonNull
    public final ConstraintLayout textContentLayout;

    @NonNull
    public final GradientShadowTextView shadowTextView;

    @NonNull
    public final LinearLayout sizeSeekBarLayout;

    @NonNull
    public final Slider textSeekBar;

    /**
     * Only stores references. Many parameters share a type, so swapping two AppCompatButton or
     * TextView arguments in the call at the end of bind would still compile but bind the wrong
     * views.
     */
    public ResourceFragmentTextEditBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout btnBar, @NonNull TextView label1, @NonNull TextView titleText,
            @NonNull TextView label3, @NonNull TextView label4, @NonNull TextView label5,
            @NonNull AppCompatButton btn1,
            @NonNull AppCompatButton btn2, @NonNull AppCompatButton btn3, @NonNull AppCompatButton btn4,
            @NonNull AppCompatButton btn5, @NonNull AppCompatButton btn6, @NonNull AppCompatButton btn7,
            @NonNull LinearLayout btnClick, @NonNull View circleBg, @NonNull EditText editText,
            @NonNull ConstraintLayout editTextFragment,
            @NonNull GradientShadowTextView previewShadowTextView, @NonNull LinearLayout sliderCon,
            @NonNull Slider sliderText) {
        this.rootView = rootView;
        this.bottomActionLayout = btnBar;
        this.subtitleText = label1;
        this.titleText = titleText;
        this.textSize15 = label3;
        this.textSize18 = label4;
        this.textSize20 = label5;
        this.textButton1 = btn1;
        this.textButton2 = btn2;
        this.textButton3 = btn3;
        this.textButton4 = btn4;
        this.textButton5 = btn5;
        this.textButton6 = btn6;
        this.textButton7 = btn7;
        this.previewLayout = btnClick;
        this.dividerView = circleBg;
        this.inputText = editText;
        this.textContentLayout = editTextFragment;
        this.shadowTextView = previewShadowTextView;
        this.sizeSeekBarLayout = sliderCon;
        this.textSeekBar = sliderText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static ResourceFragmentTextEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent only supplies layout params here. If attachToParent is true, parent
        // must be non-null, since addView is called on it.
        View root = inflater.inflate(R.layout.resource_fragment_text_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResourceFragmentTextEditBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is set before each lookup, so a break leaves it at the failing view. For example, if
        // btn3Anchor is absent, btnBar through btn3 pass and id stays at R.id.btn3Anchor.
        missingId: {
            id = R.id.btnBar;
            ConstraintLayout btnBar = ViewBindings.findChildViewById(rootView, id);
            if (btnBar == null) {
                break missingId;
            }

            id = R.id.label1;
            TextView label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.label3;
            TextView label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }

            id = R.id.label4;
            TextView label4 = ViewBindings.findChildViewById(rootView, id);
            if (label4 == null) {
                break missingId;
            }

            id = R.id.label5;
            TextView label5 = ViewBindings.findChildViewById(rootView, id);
            if (label5 == null) {
                break missingId;
            }

            id = R.id.btn1;
            AppCompatButton btn1 = ViewBindings.findChildViewById(rootView, id);
            if (btn1 == null) {
                break missingId;
            }

            // Each button from btn1 to btn6 is followed by a Space anchor check, but btn7 has
            // none, so the layout needs six anchors. None of the anchors are stored in the
            // binding.
            id = R.id.btn1Anchor;
            Space btn1Anchor = ViewBindings.findChildViewById(rootView, id);
            if (btn1Anchor == null) {
                break missingId;
            }

            id = R.id.btn2;
            AppCompatButton btn2 = ViewBindings.findChildViewById(rootView, id);
            if (btn2 == null) {
                break missingId;
            }

            id = R.id.btn2Anchor;
            Space btn2Anchor = ViewBindings.findChildViewById(rootView, id);
            if (btn2Anchor == null) {
                break missingId;
            }

            id = R.id.btn3;
            AppCompatButton btn3 = ViewBindings.findChildViewById(rootView, id);
            if (btn3 == null) {
                break missingId;
            }

            id = R.id.btn3Anchor;
            Space btn3Anchor = ViewBindings.findChildViewById(rootView, id);
            if (btn3Anchor == null) {
                break missingId;
            }

            id = R.id.btn4;
            AppCompatButton btn4 = ViewBindings.findChildViewById(rootView, id);
            if (btn4 == null) {
                break missingId;
            }

            id = R.id.btn4Anchor;
            Space btn4Anchor = ViewBindings.findChildViewById(rootView, id);
            if (btn4Anchor == null) {
                break missingId;
            }

            id = R.id.btn5;
            AppCompatButton btn5 = ViewBindings.findChildViewById(rootView, id);
            if (btn5 == null) {
                break missingId;
            }

            id = R.id.btn5Anchor;
            Space btn5Anchor = ViewBindings.findChildViewById(rootView, id);
            if (btn5Anchor == null) {
                break missingId;
            }

            id = R.id.btn6;
            AppCompatButton btn6 = ViewBindings.findChildViewById(rootView, id);
            if (btn6 == null) {
                break missingId;
            }

            id = R.id.btn6Anchor;
            Space btn6Anchor = ViewBindings.findChildViewById(rootView, id);
            if (btn6Anchor == null) {
                break missingId;
            }

            id = R.id.btn7;
            AppCompatButton btn7 = ViewBindings.findChildViewById(rootView, id);
            if (btn7 == null) {
                break missingId;
            }

            // btnClick must be a LinearLayout, while circleBg is accepted as any View, so only its
            // presence is checked.
            id = R.id.btnClick;
            LinearLayout btnClick = ViewBindings.findChildViewById(rootView, id);
            if (btnClick == null) {
                break missingId;
            }

            id = R.id.circleBg;
            View circleBg = ViewBindings.findChildViewById(rootView, id);
            if (circleBg == null) {
                break missingId;
            }

            id = R.id.editText;
            // editText is typed as EditText, so a subclass passes but a plain TextView with this
            // id throws ClassCastException.
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout partway through, so a root of another type
            // fails here only after all the earlier lookups have passed.
            ConstraintLayout editTextFragment = (ConstraintLayout) rootView;

            id = R.id.previewShadowTextView;
            // A view with this id that is not a GradientShadowTextView throws ClassCastException
            // at this assignment instead of being reported as missing.
            GradientShadowTextView previewShadowTextView =
                    ViewBindings.findChildViewById(rootView, id);
            if (previewShadowTextView == null) {
                break missingId;
            }

            // Must be a FrameLayout. It is checked and then dropped, like the Space anchors.
            id = R.id.previewShadowTextViewAnchor;
            FrameLayout previewShadowTextViewAnchor =
                    ViewBindings.findChildViewById(rootView, id);
            if (previewShadowTextViewAnchor == null) {
                break missingId;
            }

            id = R.id.sliderCon;
            LinearLayout sliderCon = ViewBindings.findChildViewById(rootView, id);
            if (sliderCon == null) {
                break missingId;
            }

            id = R.id.sliderText;
            Slider sliderText = ViewBindings.findChildViewById(rootView, id);
            if (sliderText == null) {
                break missingId;
            }

            // The root is passed as both rootView and editTextFragment, so those fields refer to
            // one view.
            return new ResourceFragmentTextEditBinding((ConstraintLayout) rootView, btnBar, label1,
                    titleText, label3, label4, label5, btn1, btn2,
                    btn3, btn4, btn5, btn6, btn7, btnClick, circleBg, editText, editTextFragment,
                    previewShadowTextView, sliderCon, sliderText);
        }
        // getResourceName gives the package:type/entry form of the failing id, so the message
        // names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
