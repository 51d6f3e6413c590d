/*
 * Binds layout_new_rtmp_bottom_bar to a LinearLayout root and keeps the launch buttons, the stop
 * button and the hint as public fields for callers to update. inflate creates the tree and calls bind. bind looks up the
 * five children by id, fails on the first one missing, and otherwise builds the binding from them.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class LayoutNewRtmpBottomBarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnCloudLaunch;

  @NonNull
  public final TextView btnDirectLaunch;

  @NonNull
  public final TextView btnStopLive;

  @NonNull
  public final LinearLayout launchButtons;

  @NonNull
  public final TextView tvHint;

  public LayoutNewRtmpBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnCloudLaunch, @NonNull TextView btnDirectLaunch,
      @NonNull TextView btnStopLive, @NonNull LinearLayout launchButtons,
      @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.btnCloudLaunch = btnCloudLaunch;
    this.btnDirectLaunch = btnDirectLaunch;
    this.btnStopLive = btnStopLive;
    this.launchButtons = launchButtons;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewRtmpBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_new_rtmp_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewRtmpBottomBarBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.first_panel;
      LinearLayout btnCloudLaunch = ViewBindings.findChildViewById(rootView, id);
      if (btnCloudLaunch == null) {
        break missingId;
      }

      // The id names differ from the fields: first_txt fills btnDirectLaunch, second_txt fills
      // btnStopLive and third_txt fills tvHint. The constructor order is panel, label, label,
      // panel, label.
      id = R.id.first_txt;
      TextView btnDirectLaunch = ViewBindings.findChildViewById(rootView, id);
      if (btnDirectLaunch == null) {
        break missingId;
      }

      id = R.id.second_txt;
      TextView btnStopLive = ViewBindings.findChildViewById(rootView, id);
      if (btnStopLive == null) {
        break missingId;
      }

      id = R.id.second_panel;
      LinearLayout launchButtons = ViewBindings.findChildViewById(rootView, id);
      if (launchButtons == null) {
        break missingId;
      }

      // The root is cast between the lookups. A root that is not a LinearLayout therefore fails
      // with ClassCastException, but only after first_panel through second_panel have been found.
      LinearLayout rootView1 = (LinearLayout) rootView;

      id = R.id.third_txt;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      return new LayoutNewRtmpBottomBarBinding(rootView1, btnCloudLaunch, btnDirectLaunch, btnStopLive,
          launchButtons, tvHint);
    }
    // id still holds the last attempted lookup, so the message names the first absent view, for
    // example third_txt when all earlier views exist.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
