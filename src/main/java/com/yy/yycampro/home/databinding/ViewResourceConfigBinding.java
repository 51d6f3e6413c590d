/*
 * Holds typed references to the views of the view_resource_config layout so callers don't repeat
 * id lookups. inflate creates the layout without attaching it, adds it to the parent if asked, and
 * passes the root to bind. bind looks up every required child by id in a fixed order and builds
 * the binding only when all of them are found, casting the root to FrameLayout. All fields are
 * final and set once in the constructor, so a binding is a fixed snapshot of one inflated tree,
 * and getRoot returns the same FrameLayout that was bound.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.resourcelibrary.config.FloatingLabelSeekBar;

import unnamed.InsetsApplier;

public final class ViewResourceConfigBinding implements ViewBinding {
  /**
   * The outermost view of the layout; bind casts the given root to FrameLayout, so binding a root
   * of any other type throws ClassCastException before a binding exists.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView iconEnd;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final LinearLayout heightPanel;

  @NonNull
  public final FloatingLabelSeekBar heightSeekBar;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout titleRow;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final LinearLayout widthPanel;

  @NonNull
  public final FloatingLabelSeekBar widthSeekBar;

  /**
   * The parameter order differs from the field declaration order, and bind passes arguments by
   * position, so reordering these parameters must be matched at the call in bind or views of the
   * same type get swapped silently.
   */
  public ViewResourceConfigBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout actionRow,
      @NonNull View dividerView, @NonNull LinearLayout bottomPanel,
      @NonNull LinearLayout heightPanel, @NonNull ImageView iconEnd, @NonNull ImageView iconStart,
      @NonNull LinearLayout leftPanel, @NonNull LinearLayout titleRow,
      @NonNull LinearLayout widthPanel, @NonNull FloatingLabelSeekBar heightSeekBar,
      @NonNull FloatingLabelSeekBar widthSeekBar, @NonNull TextView hintText,
      @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.dividerView = dividerView;
    this.bottomPanel = bottomPanel;
    this.heightPanel = heightPanel;
    this.iconEnd = iconEnd;
    this.iconStart = iconStart;
    this.leftPanel = leftPanel;
    this.titleRow = titleRow;
    this.widthPanel = widthPanel;
    this.heightSeekBar = heightSeekBar;
    this.widthSeekBar = widthSeekBar;
    this.hintText = hintText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the inflater returns the layout's own root rather than the
   * parent, which is what bind needs; the parent is still passed so layout params can be
   * generated, and attaching is done separately by addView when requested.
   */
  @NonNull
  public static ViewResourceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_resource_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Before each search, its id is stored in id, so when a lookup returns null the break leaves id
   * naming exactly the view that was absent; the labeled block gives every failed lookup one
   * shared exit to the error path. Lookups are made with findChildViewById within rootView.
   */
  @NonNull
  public static ViewResourceConfigBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.height_panel;
      LinearLayout heightPanel = ViewBindings.findChildViewById(rootView, id);
      if (heightPanel == null) {
        break missingId;
      }

      id = R.id.icon_end;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = R.id.icon_start;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = R.id.left_panel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.title_row;
      LinearLayout titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      id = R.id.width_panel;
      LinearLayout widthPanel = ViewBindings.findChildViewById(rootView, id);
      if (widthPanel == null) {
        break missingId;
      }

      id = R.id.height_seek_bar;
      FloatingLabelSeekBar heightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (heightSeekBar == null) {
        break missingId;
      }

      id = R.id.width_seek_bar;
      FloatingLabelSeekBar widthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (widthSeekBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast here is the only type check the
      // root gets.
      return new ViewResourceConfigBinding((FrameLayout) rootView, actionRow, dividerView,
          bottomPanel, heightPanel, iconEnd, iconStart, leftPanel, titleRow, widthPanel,
          heightSeekBar, widthSeekBar, hintText, subtitleText, titleText, valueText);
    }
    // getResourceName turns the numeric id into its full resource name for the message, for
    // example a name ending in id/divider_view when the divider lookup was the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view id.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if InsetsApplier.fail returns instead of throwing, so callers get null only on
    // the failure path.
    return null;
  }
}
