/*
 * Binds one row layout to typed view fields. inflate builds the view tree and hands its root to
 * bind, which looks up seven required children by id in a fixed order and wraps them with the
 * root. Callers read the views through the final fields and get the top view from getRoot. If any
 * child is missing, no binding is built; bind instead passes a message naming the first missing
 * child to InsetsApplier.throwNpe.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.resourcelibrary.audio.AudioLoadingView;

import unnamed.InsetsApplier;

public final class ItemNewRtmpLiveRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final AudioLoadingView loadingView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final View extraView;

  /**
   * Stores the views as given and checks nothing, so a caller that skips bind must pass views that
   * really sit under rootView.
   */
  public ItemNewRtmpLiveRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView firstImage, @NonNull AppCompatImageView secondImage,
      @NonNull AudioLoadingView loadingView, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull View extraView) {
    this.rootLayout = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.loadingView = loadingView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.extraView = extraView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemNewRtmpLiveRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply the root's layout params. It
    // also returns the inflated root itself; with true, inflate would return parent, which bind
    // cannot use as the row root.
    View root = inflater.inflate(2131558649, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewRtmpLiveRowBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block and skips every later lookup. id keeps the value of
    // the lookup that failed: if firstImage is found but secondImage is not, id still holds
    // secondImage's id when control leaves.
    missingId: {
      id = 2131362738;
      AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362786;
      AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131362818;
      AudioLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131363908;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131363970;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131363977;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = 2131364078;
      View extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views. The cast requires the layout root to
      // be a ConstraintLayout; otherwise it throws ClassCastException.
      return new ItemNewRtmpLiveRowBinding((ConstraintLayout) rootView, firstImage, secondImage,
          loadingView, firstText, secondText, thirdText, extraView);
    }
    // getResourceName turns the numeric id into its resource entry name, so the message identifies
    // the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNpe("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
