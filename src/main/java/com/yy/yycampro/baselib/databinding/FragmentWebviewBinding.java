/*
 * Binds the fragment_webview layout. inflate builds the view tree without attaching it and adds it
 * to the parent only when asked. It then hands the tree to bind, which checks that the
 * wv_ui_content WebView exists before wrapping the root FrameLayout. The WebView is checked but
 * not stored in a field, so callers reach it through the root.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public FragmentWebviewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static FragmentWebviewBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the tree, so it is attached at most once,
    // just below. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path, and id still holds the
    // id that failed.
    missingId: {
      id = R.id.wv_ui_content;
      WebView wvUiContent = ViewBindings.findChildViewById(rootView, id);
      if (wvUiContent == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root throws
      // ClassCastException.
      return new FragmentWebviewBinding((FrameLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
