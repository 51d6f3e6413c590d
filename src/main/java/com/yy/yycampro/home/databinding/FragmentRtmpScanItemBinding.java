/*
 * Binds the scan-list item layout, a ConstraintLayout row. inflate builds the views from the
 * layout resource, and bind checks eleven child ids in ascending order. A binding is created only
 * when every child exists, although it exposes only the root and one content child. The id of the
 * first missing child is turned into its resource name and passed to InsetsApplier.fail. getRoot
 * returns the same view that bind received.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import unnamed.InsetsApplier;

public final class FragmentRtmpScanItemBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootLayout;

   @NonNull
   public final View contentView;

   public FragmentRtmpScanItemBinding(View contentView, LinearLayout rtmpInfoLayout, ProgressBar rtmpItemDataView,
           TextView rtmpItemNameView, TextView rtmpItemStartView, TextView rtmpItemUrlView,
           AppCompatImageView rtmpItemDeleteView, AppCompatImageView rtmpItemIconView,
           AppCompatImageView rtmpAddIcon, ConstraintLayout rootView,
           ShapeableImageView radioListSummaryContainerView) {
      this.rootLayout = rootView;
      this.contentView = contentView;
   }

   @NonNull
   public static FragmentRtmpScanItemBinding bind(@NonNull View rootView) {
     // id tracks the lookup in progress. If, say, the views for 2131362088 and 2131362786 resolve
     // but 2131362812 does not, id is left at 2131362812, and that value is used in the failure
     // message.
     int id = 2131362088;
               AppCompatImageView rtmpItemDeleteView = ViewBindings.findChildViewById(rootView, 2131362088);
               if (rtmpItemDeleteView != null) {
                  id = 2131362786;
                  AppCompatImageView rtmpItemIconView = ViewBindings.findChildViewById(rootView, 2131362786);
                  if (rtmpItemIconView != null) {
                     id = 2131362812;
                     ShapeableImageView radioListSummaryContainerView = ViewBindings.findChildViewById(rootView, 2131362812);
                     if (radioListSummaryContainerView != null) {
                        id = 2131362816;
                        // Unlike the remote-item row, this row also needs the view with id
                        // 2131362816 to be present before binding can go on.
                        AppCompatImageView rtmp_add_ic = ViewBindings.findChildViewById(rootView, 2131362816);
                        if (rtmp_add_ic != null) {
                           id = 2131362943;
                           LinearLayout rtmpInfoLayout = ViewBindings.findChildViewById(rootView, 2131362943);
                           if (rtmpInfoLayout != null) {
                              id = 2131362955;
                              // This child has to be a ConstraintLayout; a view of another class
                              // with id 2131362955 makes the assignment throw ClassCastException.
                              ConstraintLayout rtmp_add_item_new = ViewBindings.findChildViewById(rootView, 2131362955);
                              if (rtmp_add_item_new != null) {
                                 id = 2131363282;
                                 ProgressBar rtmpItemDataView = ViewBindings.findChildViewById(rootView, 2131363282);
                                 if (rtmpItemDataView != null) {
                                    id = 2131363908;
                                    TextView rtmpItemNameView = ViewBindings.findChildViewById(rootView, 2131363908);
                                    if (rtmpItemNameView != null) {
                                       id = 2131363943;
                                       TextView rtmpItemStartView = ViewBindings.findChildViewById(rootView, 2131363943);
                                       if (rtmpItemStartView != null) {
                                          id = 2131363969;
                                          TextView rtmpItemUrlView = ViewBindings.findChildViewById(rootView, 2131363969);
                                          if (rtmpItemUrlView != null) {
                                             id = 2131364072;
                                             View contentView = ViewBindings.findChildViewById(rootView, 2131364072);
                                             if (contentView != null) {
                                                // All eleven children resolved. The root must be a
                                                // ConstraintLayout for this cast, and the argument
                                                // order has to match the constructor's parameter
                                                // list.
                                                return new FragmentRtmpScanItemBinding(contentView, rtmpInfoLayout, rtmpItemDataView, rtmpItemNameView, rtmpItemStartView, rtmpItemUrlView, rtmpItemDeleteView, rtmpItemIconView, rtmp_add_ic, (ConstraintLayout) rootView, radioListSummaryContainerView);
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

     // Only the id of the first failed lookup reaches this point, so one missing view is reported
     // even if several are absent.
     String missingId = rootView.getResources().getResourceName(id);
     InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
     return null;
   }

   @NonNull
   public static FragmentRtmpScanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
           boolean attachToParent) {
      // Inflating without attaching makes the call return the row view itself, which is what bind
      // needs, not the parent that attaching would return.
      View view = inflater.inflate(2131558591, parent, false);
      if (attachToParent) {
         // The view is added to parent before bind runs; a true flag with a null parent fails
         // here.
         parent.addView(view);
      }
      return bind(view);
   }

   @Override
   public final View getRoot() {
      // Returns the ConstraintLayout from bind, the same object that inflate created or the caller
      // passed in.
      return rootLayout;
   }
}
