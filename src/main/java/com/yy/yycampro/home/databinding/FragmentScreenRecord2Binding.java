/*
 * Binds a screen-recording layout with icons, texts, a panel, a footer and six LinearLayouts under
 * a ConstraintLayout root. inflate creates the views from the layout resource and passes them to
 * bind. bind resolves 18 child ids one after another and creates the binding only when all of them
 * exist. It stores 14 of those views plus the root in fields. Which field gets which view depends
 * on the position of each argument in the constructor call, and some local names differ from the
 * field names they end up in. A missing child is reported by the resource name of its id. getRoot
 * returns the root that bind cast.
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

import unnamed.InsetsApplier;

public final class FragmentScreenRecord2Binding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;

   @NonNull
   public final ImageView iconOne;

   @NonNull
   public final TextView textOne;

   @NonNull
   public final TextView textTwo;

   @NonNull
   public final LinearLayout layoutOne;

   @NonNull
   public final LinearLayout layoutTwo;

   @NonNull
   public final LinearLayout layoutThree;

   @NonNull
   public final ImageView iconTwo;

   @NonNull
   public final TextView textThree;

   @NonNull
   public final ConstraintLayout panelLayout;

   @NonNull
   public final LinearLayout layoutFour;

   @NonNull
   public final LinearLayout layoutFive;

   @NonNull
   public final LinearLayout layoutSix;

   @NonNull
   public final ConstraintLayout footerLayout;

   @NonNull
   public final TextView footerText;

   /**
    * Assigns every argument to its field as given; only bind guarantees that none of them is null.
    */
   public FragmentScreenRecord2Binding(ConstraintLayout rootView, ImageView iconOne, TextView textOne,
           TextView textTwo, LinearLayout layoutOne, LinearLayout layoutTwo, LinearLayout layoutThree,
           ImageView iconTwo, TextView textThree, ConstraintLayout panelLayout, LinearLayout layoutFour,
           LinearLayout layoutFive, LinearLayout layoutSix, ConstraintLayout footerLayout, TextView footerText) {
      this.rootView = rootView;
      this.iconOne = iconOne;
      this.textOne = textOne;
      this.textTwo = textTwo;
      this.layoutOne = layoutOne;
      this.layoutTwo = layoutTwo;
      this.layoutThree = layoutThree;
      this.iconTwo = iconTwo;
      this.textThree = textThree;
      this.panelLayout = panelLayout;
      this.layoutFour = layoutFour;
      this.layoutFive = layoutFive;
      this.layoutSix = layoutSix;
      this.footerLayout = footerLayout;
      this.footerText = footerText;
   }

   @NonNull
   public static FragmentScreenRecord2Binding bind(@NonNull View rootView) {
     // id holds the lookup currently being tried. If the first ImageView (2131361894) is missing,
     // the nesting ends at once and id is still 2131361894 when the error is reported.
     int id = 2131361894;
                 // This ImageView has to exist for bind to go on, but it is not passed to the
                 // constructor.
                 ImageView imageView = ViewBindings.findChildViewById(rootView, 2131361894);
                 if (imageView != null) {
                    id = 2131361976;
                    ImageView iconOne = ViewBindings.findChildViewById(rootView, 2131361976);
                    if (iconOne != null) {
                       id = 2131362003;
                       TextView textOne = ViewBindings.findChildViewById(rootView, 2131362003);
                       if (textOne != null) {
                          id = 2131362010;
                          TextView textTwo = ViewBindings.findChildViewById(rootView, 2131362010);
                             if (textTwo != null) {
                                id = 2131362028;
                                LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, 2131362028);
                             if (layoutOne != null) {
                                id = 2131362030;
                                LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, 2131362030);
                                if (layoutTwo != null) {
                                   id = 2131362031;
                                   LinearLayout layoutThree = ViewBindings.findChildViewById(rootView, 2131362031);
                                   if (layoutThree != null) {
                                      id = 2131362586;
                                      ImageView iconTwo = ViewBindings.findChildViewById(rootView, 2131362586);
                                      if (iconTwo != null) {
                                         id = 2131362787;
                                         // Another required ImageView that does not become a
                                         // field; its absence still makes bind fail with this id.
                                         ImageView imageView2 = ViewBindings.findChildViewById(rootView, 2131362787);
                                            if (imageView2 != null) {
                                               id = 2131362876;
                                               TextView textTwo2 = ViewBindings.findChildViewById(rootView, 2131362876);
                                               if (textTwo2 != null) {
                                                  id = 2131362877;
                                                  ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, 2131362877);
                                                  if (panelLayout != null) {
                                                     id = 2131362879;
                                                     LinearLayout layoutFour = ViewBindings.findChildViewById(rootView, 2131362879);
                                                     if (layoutFour != null) {
                                                        id = 2131363322;
                                                        LinearLayout layoutFive = ViewBindings.findChildViewById(rootView, 2131363322);
                                                        if (layoutFive != null) {
                                                           id = 2131363343;
                                                           LinearLayout layoutSix = ViewBindings.findChildViewById(rootView, 2131363343);
                                                           if (layoutSix != null) {
                                                           id = 2131363719;
                                                           // A required TextView that is only checked for
                                                           // presence; footerText is filled from the later
                                                           // lookup for 2131363894.
                                                           TextView footerText2 = ViewBindings.findChildViewById(rootView, 2131363719);
                                                           if (footerText2 != null) {
                                                            id = 2131363756;
                                                            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131363756);
                                                            if (footerLayout != null) {
                                                               id = 2131363894;
                                                               TextView footerText = ViewBindings.findChildViewById(rootView, 2131363894);
                                                            if (footerText != null) {
                                                               // Reached only after all 18 lookups succeed. The
                                                               // cast requires a ConstraintLayout root, and
                                                               // textTwo2 fills textThree because it is the ninth
                                                               // argument.
                                                               return new FragmentScreenRecord2Binding((ConstraintLayout) rootView,
                                                                       iconOne,
                                                                       textOne,
                                                                       textTwo,
                                                                       layoutOne,
                                                                       layoutTwo,
                                                                       layoutThree,
                                                                       iconTwo,
                                                                       textTwo2,
                                                                       panelLayout,
                                                                       layoutFour,
                                                                       layoutFive,
                                                                       layoutSix,
                                                                       footerLayout, footerText);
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

     // Only the first missing id is reported, because the chain stops at the first null.
     String missingId = rootView.getResources().getResourceName(id);
     InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
     return null;
   }

   @NonNull
   public static FragmentScreenRecord2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
           boolean attachToParent) {
      // With attachToRoot false, inflate returns the layout's own root for bind, and a non-null
      // parent still sets its layout params.
      View view = inflater.inflate(2131558594, parent, false);
      if (attachToParent) {
         // A true attachToParent needs a non-null parent; the view is added before bind checks its
         // children.
         parent.addView(view);
      }
      return bind(view);
   }

   @Override
   public final View getRoot() {
      // Returns the root that bind received, which is the object callers place on screen.
      return rootView;
   }
}
