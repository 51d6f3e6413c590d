/*
 * Binds an RTMP list-item layout whose root is a ConstraintLayout. inflate creates the views from
 * the layout resource and passes the new root to bind. bind looks up ten child views by id and
 * builds the binding only when all of them are present. The binding keeps only the root and one
 * child view, and getRoot returns that root. If any child id is missing, bind reports that child's
 * resource entry, so the layout and this class have to be changed together.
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

public final class FragmentRtmpRemoteItemBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final View contentView;

   public FragmentRtmpRemoteItemBinding(View contentView, LinearLayout rtmpInfoLayout, ProgressBar rtmpItemDataView,
           TextView rtmpItemNameView, TextView rtmpItemStartView, TextView rtmpItemUrlView,
           AppCompatImageView rtmpItemDeleteView, AppCompatImageView rtmpItemEditView,
           AppCompatImageView rtmpItemIconView, ConstraintLayout rootView,
           ShapeableImageView radioListSummaryContainerView) {
      this.rootView = rootView;
      this.contentView = contentView;
   }

   @NonNull
   public static FragmentRtmpRemoteItemBinding bind(@NonNull View rootView) {
     // Each step stores its id here before the lookup, so when a lookup returns null and the
     // nesting falls through, id names the first missing view. For example, if the views for
     // 2131362088 and 2131362754 are found but 2131362786 is not, id stays 2131362786 and that
     // entry is reported below.
     int id = 2131362088;
               AppCompatImageView rtmpItemDeleteView = ViewBindings.findChildViewById(rootView, 2131362088);
               if (rtmpItemDeleteView != null) {
                  id = 2131362754;
                  AppCompatImageView rtmpItemEditView = ViewBindings.findChildViewById(rootView, 2131362754);
                  if (rtmpItemEditView != null) {
                     id = 2131362786;
                     AppCompatImageView rtmpItemIconView = ViewBindings.findChildViewById(rootView, 2131362786);
                     if (rtmpItemIconView != null) {
                           id = 2131362812;
                           ShapeableImageView radioListSummaryContainerView = ViewBindings.findChildViewById(rootView, 2131362812);
                           if (radioListSummaryContainerView != null) {
                              id = 2131362943;
                              LinearLayout rtmpInfoLayout = ViewBindings.findChildViewById(rootView, 2131362943);
                              if (rtmpInfoLayout != null) {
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
                                             // Reached only after all ten lookups succeed. The
                                             // cast requires rootView to be a ConstraintLayout.
                                             // Each typed local above also throws
                                             // ClassCastException if the view found for its id has
                                             // a different class.
                                             return new FragmentRtmpRemoteItemBinding(contentView, rtmpInfoLayout, rtmpItemDataView, rtmpItemNameView, rtmpItemStartView, rtmpItemUrlView, rtmpItemDeleteView, rtmpItemEditView, rtmpItemIconView, (ConstraintLayout) rootView, radioListSummaryContainerView);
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

     // getResourceName turns the failing id into its package:type/entry name for the message; it
     // throws Resources.NotFoundException if these resources don't know the id.
     String missingId = rootView.getResources().getResourceName(id);
     InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
     return null;
   }

   @NonNull
   public static FragmentRtmpRemoteItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
           boolean attachToParent) {
      // attachToRoot is false so inflate returns the new view itself rather than parent, while a
      // non-null parent still supplies the layout params; attaching is done by hand below.
      View view = inflater.inflate(2131558590, parent, false);
      if (attachToParent) {
         // attachToParent set to true requires a non-null parent, and the view is added before
         // bind checks its children.
         parent.addView(view);
      }
      return bind(view);
   }

   @Override
   public final View getRoot() {
      return rootView;
   }
}
