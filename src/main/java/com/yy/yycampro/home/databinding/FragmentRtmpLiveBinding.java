/*
 * Binds the fragment_rtmp_live layout, whose root ConstraintLayout holds, among other views, two
 * RecyclerViews, a ViewStub and a MaskNestedScrollView. inflate builds the tree and passes its
 * root to bind, which checks sixteen children in a fixed order and fails on the first one that is
 * absent. A successful bind yields a binding that keeps only the root, so the children are
 * verified but not exposed as fields.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.ui.startway.rtmp.MaskNestedScrollView;

import unnamed.InsetsApplier;

public final class FragmentRtmpLiveBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  public FragmentRtmpLiveBinding(@NonNull ConstraintLayout rootView) {
    this.rootLayout = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentRtmpLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the layout root; when attachToParent is true the root
    // is added to parent afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_rtmp_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentRtmpLiveBinding.bind(root);
  }

  @NonNull
  public static FragmentRtmpLiveBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup so that the failure report after the labelled block
    // names the lookup that returned null.
    int id;
    missingId: {
      id = 2131362179;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = 2131362783;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362932;
      LinearLayout realtimeDrawOperationLayout = ViewBindings.findChildViewById(rootView, id);
      if (realtimeDrawOperationLayout == null) {
        break missingId;
      }

      id = 2131362939;
      ConstraintLayout dualVideoFirstCard = ViewBindings.findChildViewById(rootView, id);
      if (dualVideoFirstCard == null) {
        break missingId;
      }

      id = 2131362945;
      LinearLayout audioInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioInfoContainer == null) {
        break missingId;
      }

      id = 2131362956;
      ConstraintLayout videoPlayerContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerContainer1 == null) {
        break missingId;
      }

      id = 2131362960;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The root is cast here, after seven lookups and before the rest. A root that is not a
      // ConstraintLayout throws ClassCastException only if the first seven children were found; a
      // missing earlier child is reported instead.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = 2131363385;
      RecyclerView logcatView = ViewBindings.findChildViewById(rootView, id);
      if (logcatView == null) {
        break missingId;
      }

      id = 2131363388;
      TextView debugInfo = ViewBindings.findChildViewById(rootView, id);
      if (debugInfo == null) {
        break missingId;
      }

      id = 2131363392;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363505;
      // This lookup expects the stub itself, which ViewStub.inflate replaces in its parent, so
      // bind has to run on the tree before the stub is inflated.
      ViewStub dualVideoViewStub = ViewBindings.findChildViewById(rootView, id);
      if (dualVideoViewStub == null) {
        break missingId;
      }

      id = 2131363514;
      MaskNestedScrollView scrollViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContainer == null) {
        break missingId;
      }

      id = 2131363798;
      TextView liveTypeText = ViewBindings.findChildViewById(rootView, id);
      if (liveTypeText == null) {
        break missingId;
      }

      id = 2131363920;
      TextView rtmpUrlText = ViewBindings.findChildViewById(rootView, id);
      if (rtmpUrlText == null) {
        break missingId;
      }

      id = 2131363967;
      TextView realtimeDrawQualityText = ViewBindings.findChildViewById(rootView, id);
      if (realtimeDrawQualityText == null) {
        break missingId;
      }

      id = 2131363978;
      TextView realtimeDrawTypeText = ViewBindings.findChildViewById(rootView, id);
      if (realtimeDrawTypeText == null) {
        break missingId;
      }

      // All sixteen lookups succeeded; the root cast earlier is the only reference the binding
      // keeps.
      return new FragmentRtmpLiveBinding(rootLayout);
    }
    // Reports the first required child view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if every lookup through debugInfo succeeds but recyclerView is absent, the
    // resource name of that id is reported and the lookups after it never run.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
