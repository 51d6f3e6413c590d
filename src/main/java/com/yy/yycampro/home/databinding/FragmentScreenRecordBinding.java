/*
 * Binds a small screen-recording layout under a ConstraintLayout root. inflate creates the views
 * and passes them to bind. bind needs five child ids to resolve, in order, and keeps four of them:
 * an image, a SizeEditableWidget and two texts. A missing id is reported by its resource name.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeEditableWidget;

import unnamed.InsetsApplier;

public final class FragmentScreenRecordBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final ImageView iconView;

   @NonNull
   public final SizeEditableWidget sizeWidget;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final TextView subtitleText;

   public FragmentScreenRecordBinding(ConstraintLayout rootView, ImageView iconView, SizeEditableWidget sizeWidget,
           TextView titleText, TextView subtitleText) {
      this.rootView = rootView;
      this.iconView = iconView;
      this.sizeWidget = sizeWidget;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
   }

   @NonNull
   public static FragmentScreenRecordBinding bind(@NonNull View rootView) {
     // If the ImageView is found but the LinearLayout for 2131363507 is missing, id is left at
     // 2131363507, and that entry is named in the failure message.
     int id = 2131362666;
           ImageView imageView5 = ViewBindings.findChildViewById(rootView, 2131362666);
           if (imageView5 != null) {
              id = 2131363507;
              LinearLayout layoutFive = ViewBindings.findChildViewById(rootView, 2131363507);
              if (layoutFive != null) {
                 id = 2131363589;
                 SizeEditableWidget layoutFour = ViewBindings.findChildViewById(rootView, 2131363589);
                 if (layoutFour != null) {
                    id = 2131363733;
                    TextView textFour = ViewBindings.findChildViewById(rootView, 2131363733);
                    if (textFour != null) {
                       id = 2131363734;
                       TextView textFive = ViewBindings.findChildViewById(rootView, 2131363734);
                       if (textFive != null) {
                          // The LinearLayout found above is required but not stored; the cast
                          // needs a ConstraintLayout root.
                          return new FragmentScreenRecordBinding((ConstraintLayout) rootView, imageView5, layoutFour, textFour, textFive);
                       }
                    }
                 }
              }
           }

     String missingId = rootView.getResources().getResourceName(id);
     InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
     return null;
   }

   @NonNull
   public static FragmentScreenRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
           boolean attachToParent) {
      // Inflates without attaching, so the layout's own root comes back for bind; attachToParent
      // true requires a non-null parent.
      View view = inflater.inflate(2131558593, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }
      return bind(view);
   }

   @Override
   public final View getRoot() {
      return rootView;
   }
}
