/*
 * Binds the pro camera settings layout and exposes its LinearLayout and RelativeLayout rows, its
 * value and label TextViews, and four CameraProSliderSetView sliders. inflate builds
 * R.layout.home_fragment_camera_pro_set and passes its root to bind. bind walks twenty-five
 * required lookups in a fixed order, each guarded by a null check, and calls the constructor only
 * at the innermost level. A null at any step stops the walk and reports the id that was being
 * tried. Instances carry only the final view references assigned in the constructor.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.view.CameraProSliderSetView;

import unnamed.InsetsApplier;

public final class HomeFragmentCameraProSetBinding implements ViewBinding {
    public final TextView valueText4;
    public final TextView valueText2;
    /**
     * The four slider fields are typed as CameraProSliderSetView. bind casts to that class, so the
     * layout must declare item_one_set through item_four_set with it or a subclass.
     */
    public final CameraProSliderSetView sliderFour;
    public final CameraProSliderSetView sliderOne;
    /**
     * itemSet is not a child found by id. bind passes rootView into this slot, so itemSet and root
     * refer to the same ConstraintLayout.
     */
    public final ConstraintLayout itemSet;
    public final CameraProSliderSetView sliderThree;
    public final CameraProSliderSetView sliderTwo;
    public final LinearLayout itemLayout3;
    public final LinearLayout itemLayout4;
    public final LinearLayout itemLayout1;
    public final LinearLayout itemLayout2;
    public final LinearLayout itemLayout5;
    public final ConstraintLayout panelLayout;
    public final RelativeLayout rvItemF;
    public final RelativeLayout rvItemG;
    public final RelativeLayout rvItemIo;
    public final RelativeLayout rvItemIso;
    public final TextView valueText3;
    public final TextView valueText1;
    public final TextView labelText1;
    public final TextView labelText2;
    public final TextView labelText3;
    public final TextView labelText4;

    /**
     * Takes twenty-three views by position, in an order unlike the field order. Many parameters
     * share a type: eight TextView, five LinearLayout, four RelativeLayout and four slider views.
     * The compiler cannot catch a swapped argument, so change this signature only together with
     * the call at the end of bind.
     */
    public HomeFragmentCameraProSetBinding(ConstraintLayout root, LinearLayout layoutItemIo, LinearLayout layoutItemIso, LinearLayout layoutItemF, LinearLayout layoutItemG, LinearLayout layoutItemIsoSet, RelativeLayout rvItemIo, RelativeLayout rvItemIso, RelativeLayout rvItemF, RelativeLayout rvItemG, ConstraintLayout recyclerChooseZoom, TextView ioText, TextView tvIoValue, TextView tvItemIo, TextView tvItemIso, CameraProSliderSetView itemOneSet, CameraProSliderSetView itemTwoSet, CameraProSliderSetView itemThreeSet, CameraProSliderSetView itemFourSet, TextView tvFValue, TextView tvValueF, TextView tvValueG, TextView gissText) {
        this.panelLayout = root;
        this.itemLayout1 = layoutItemIo;
        this.itemLayout2 = layoutItemIso;
        this.itemLayout3 = layoutItemF;
        this.itemLayout4 = layoutItemG;
        this.itemLayout5 = layoutItemIsoSet;
        this.rvItemIo = rvItemIo;
        this.rvItemIso = rvItemIso;
        this.rvItemF = rvItemF;
        this.rvItemG = rvItemG;
        // bind supplies the root here, so any change made through itemSet, such as visibility,
        // padding or listeners, applies to the whole panel.
        this.itemSet = recyclerChooseZoom;
        this.valueText2 = ioText;
        this.valueText1 = tvIoValue;
        this.labelText1 = tvItemIo;
        this.labelText2 = tvItemIso;
        this.sliderOne = itemOneSet;
        this.sliderTwo = itemTwoSet;
        this.sliderThree = itemThreeSet;
        this.sliderFour = itemFourSet;
        this.valueText3 = tvFValue;
        this.labelText3 = tvValueF;
        this.labelText4 = tvValueG;
        this.valueText4 = gissText;
    }

    /**
     * Returns the same object as itemSet, because bind assigns both from rootView.
     */
    @Override
    public final View getRoot() {
        return this.panelLayout;
    }

    @NonNull
    public static HomeFragmentCameraProSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the returned view is the layout root, not parent.
        // parent still supplies layout params when given.
        View root = inflater.inflate(R.layout.home_fragment_camera_pro_set, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentCameraProSetBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress so the failure call can name the missing view. For
        // example, if layout_item_io through layout_item_g exist but layout_item_iso_set does not,
        // id holds R.id.layout_item_iso_set when control reaches the failure call.
        int id = R.id.layout_item_io;
        // findChildViewById searches only below rootView. A view found under the right id but of
        // another class makes the cast throw ClassCastException instead of reaching the failure
        // path.
        LinearLayout layoutItemIo = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_item_io);
        if (layoutItemIo != null) {
            id = R.id.layout_item_iso;
            LinearLayout layoutItemIso = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_item_iso);
            if (layoutItemIso != null) {
                id = R.id.layout_item_f;
                LinearLayout layoutItemF = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_item_f);
                if (layoutItemF != null) {
                    id = R.id.layout_item_g;
                    LinearLayout layoutItemG = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_item_g);
                    if (layoutItemG != null) {
                        id = R.id.layout_item_iso_set;
                        LinearLayout layoutItemIsoSet = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_item_iso_set);
                        if (layoutItemIsoSet != null) {
                            id = R.id.rv_item_io;
                            // The rv_item_* lookups cast to RelativeLayout, while the
                            // layout_item_* ones cast to LinearLayout. Changing a row's container
                            // class in the layout means changing the matching cast here and the
                            // field type.
                            RelativeLayout rvItemIo = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rv_item_io);
                            if (rvItemIo != null) {
                                id = R.id.rv_item_iso;
                                RelativeLayout rvItemIso = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rv_item_iso);
                                if (rvItemIso != null) {
                                    id = R.id.rv_item_f;
                                    RelativeLayout rvItemF = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rv_item_f);
                                    if (rvItemF != null) {
                                        id = R.id.rv_item_g;
                                        RelativeLayout rvItemG = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rv_item_g);
                                        if (rvItemG != null) {
                                            // This root cast sits in the middle of the chain,
                                            // after the RelativeLayout lookups. If the root is not
                                            // a ConstraintLayout it throws ClassCastException
                                            // here, before the later lookups run, and it leaves id
                                            // unchanged.
                                            ConstraintLayout recyclerChooseZoom = (ConstraintLayout) rootView;
                                            id = R.id.io_text;
                                            // From io_text onward the chain checks TextViews and
                                            // the sliders. Each step still updates id first, so a
                                            // later miss such as tv_io_value is reported by its
                                            // own name.
                                            TextView ioText = (TextView) ViewBindings.findChildViewById(rootView, R.id.io_text);
                                            if (ioText != null) {
                                                id = R.id.tv_io_value;
                                                TextView tvIoValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_io_value);
                                                if (tvIoValue != null) {
                                                    id = R.id.tv_item_io;
                                                    TextView tvItemIo = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_item_io);
                                                    if (tvItemIo != null) {
                                                        id = R.id.tv_item_iso;
                                                        TextView tvItemIso = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_item_iso);
                                                        if (tvItemIso != null) {
                                                            id = R.id.item_one_set;
                                                            // A missing slider id goes to the failure call. A
                                                            // view of another class under the same id throws
                                                            // ClassCastException at this cast instead.
                                                            CameraProSliderSetView itemOneSet = (CameraProSliderSetView) ViewBindings.findChildViewById(rootView, R.id.item_one_set);
                                                            if (itemOneSet != null) {
                                                                id = R.id.item_two_set;
                                                                CameraProSliderSetView itemTwoSet = (CameraProSliderSetView) ViewBindings.findChildViewById(rootView, R.id.item_two_set);
                                                                if (itemTwoSet != null) {
                                                                    id = R.id.item_three_set;
                                                                    CameraProSliderSetView itemThreeSet = (CameraProSliderSetView) ViewBindings.findChildViewById(rootView, R.id.item_three_set);
                                                                    if (itemThreeSet != null) {
                                                                        id = R.id.item_four_set;
                                                                        CameraProSliderSetView itemFourSet = (CameraProSliderSetView) ViewBindings.findChildViewById(rootView, R.id.item_four_set);
                                                                        if (itemFourSet != null) {
                                                                            id = R.id.tv_value_iso_item;
                                                                            TextView tvValueIsoItem = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_value_iso_item);
                                                                            if (tvValueIsoItem != null) {
                                                                                id = R.id.tv_f_value;
                                                                                TextView tvFValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_f_value);
                                                                                if (tvFValue != null) {
                                                                                    id = R.id.tv_item_f;
                                                                                    TextView tvItemF = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_item_f);
                                                                                    if (tvItemF != null) {
                                                                                        id = R.id.tv_value_f;
                                                                                        TextView tvValueF = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_value_f);
                                                                                        if (tvValueF != null) {
                                                                                            id = R.id.tv_item_g;
                                                                                            TextView tvItemG = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_item_g);
                                                                                            if (tvItemG != null) {
                                                                                                id = R.id.tv_value_g;
                                                                                                TextView tvValueG = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_value_g);
                                                                                                if (tvValueG != null) {
                                                                                                    id = R.id.focal_text;
                                                                                                    TextView focalText = (TextView) ViewBindings.findChildViewById(rootView, R.id.focal_text);
                                                                                                    if (focalText != null) {
                                                                                                        id = R.id.giss_text;
                                                                                                        // giss_text is the last lookup. Only after it
                                                                                                        // succeeds does control reach the constructor, so
                                                                                                        // adding a required view means nesting one more
                                                                                                        // check around this return.
                                                                                                        TextView gissText = (TextView) ViewBindings.findChildViewById(rootView, R.id.giss_text);
                                                                                                        if (gissText != null) {
                                                                                                            // Reached only when all twenty-five lookups returned
                                                                                                            // non-null. rootView is passed twice, cast once as
                                                                                                            // root and already held as recyclerChooseZoom, which
                                                                                                            // is why root and itemSet are the same object.
                                                                                                            return new HomeFragmentCameraProSetBinding((ConstraintLayout) rootView, layoutItemIo, layoutItemIso, layoutItemF, layoutItemG, layoutItemIsoSet, rvItemIo, rvItemIso, rvItemF, rvItemG, recyclerChooseZoom, ioText, tvIoValue, tvItemIo, tvItemIso, itemOneSet, itemTwoSet, itemThreeSet, itemFourSet, tvFValue, tvValueF, tvValueG, gissText);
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
            }
        }
        // Any failed null check falls through to here. The message carries id's package:type/entry
        // name from getResourceName, and null is returned if InsetsApplier.fail comes back
        // normally.
        InsetsApplier.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
