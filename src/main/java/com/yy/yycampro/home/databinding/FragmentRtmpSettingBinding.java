/*
 * Binds the RTMP settings form: a ConstraintLayout holding a title field, URL and key inputs, a
 * name input, option labels, and an advanced section with its own input, label and icon. inflate
 * creates the views without attaching them, optionally adds them to a parent, and then calls bind.
 * bind walks 31 child ids in ascending order, then the two protocol tabs, the second tab label and
 * the name link, and needs every one of them to be present. That includes barriers, frame layouts
 * and extra labels that end up in no field. Only when the whole chain succeeds does it pass 23 of
 * the found views to the constructor, which stores them in the
 * public fields. A missing id is reported by its resource name. Because the fields are filled by
 * position, the order of the constructor arguments, not the local names, decides which view each
 * field holds.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class FragmentRtmpSettingBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootLayout;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final EditText titleInput;

   @NonNull
   public final TextView labelOne;

   @NonNull
   public final TextView labelTwo;

   @NonNull
   public final TextView labelThree;

   @NonNull
   public final ConstraintLayout optionLayout;

   @NonNull
   public final TextView optionLabelOne;

   @NonNull
   public final TextView optionLabelTwo;

   @NonNull
   public final TextView optionLabelThree;

   @NonNull
   public final TextView optionLabelFour;

   @NonNull
   public final LinearLayout advancedLayout;

   @NonNull
   public final EditText advancedInput;

   @NonNull
   public final TextView advancedLabel;

   @NonNull
   public final ImageView advancedIcon;

   @NonNull
   public final EditText urlInput;

   @NonNull
   public final EditText keyInput;

   @NonNull
   public final ImageView keyIcon;

   @NonNull
   public final EditText nameInput;

   /** The SRT tab, the RTMP tab, the second tab label and the quick-fill name link. */
   @NonNull
   public final LinearLayout tab1Layout;

   @NonNull
   public final TextView rtmpTab;

   @NonNull
   public final TextView advancedTab;

   @NonNull
   public final TextView customName;

   /**
    * Stores each argument as given, with no null checks. The non-null guarantee on the fields
    * holds only for instances built by bind, where every argument comes from a lookup that
    * succeeded.
    */
   public FragmentRtmpSettingBinding(ConstraintLayout rootView, TextView titleText, EditText titleInput,
           TextView labelOne, TextView labelTwo, TextView labelThree, ConstraintLayout optionLayout,
           TextView optionLabelOne, TextView optionLabelTwo, TextView optionLabelThree, TextView optionLabelFour,
           LinearLayout advancedLayout, EditText advancedInput, TextView advancedLabel, ImageView advancedIcon,
           EditText urlInput, EditText keyInput, ImageView keyIcon, EditText nameInput, LinearLayout tab1Layout,
           TextView rtmpTab, TextView advancedTab, TextView customName) {
      this.rootLayout = rootView;
      this.titleText = titleText;
      this.titleInput = titleInput;
      this.labelOne = labelOne;
      this.labelTwo = labelTwo;
      this.labelThree = labelThree;
      this.optionLayout = optionLayout;
      this.optionLabelOne = optionLabelOne;
      this.optionLabelTwo = optionLabelTwo;
      this.optionLabelThree = optionLabelThree;
      this.optionLabelFour = optionLabelFour;
      this.advancedLayout = advancedLayout;
      this.advancedInput = advancedInput;
      this.advancedLabel = advancedLabel;
      this.advancedIcon = advancedIcon;
      this.urlInput = urlInput;
      this.keyInput = keyInput;
      this.keyIcon = keyIcon;
      this.nameInput = nameInput;
      this.tab1Layout = tab1Layout;
      this.rtmpTab = rtmpTab;
      this.advancedTab = advancedTab;
      this.customName = customName;
   }

   @NonNull
   public static FragmentRtmpSettingBinding bind(@NonNull View rootView) {
     // id is set before each lookup, so after a failure it holds the id that failed. For example,
     // if the barrier and the view for 2131363056 are found but 2131363059 is not, the message
     // names 2131363059's entry.
     int id = 2131362570;
           // The barrier is found and checked like any other child; if it is missing, bind fails
           // even though no field refers to it.
           Barrier barrier2 = ViewBindings.findChildViewById(rootView, 2131362570);
           if (barrier2 != null) {
              id = 2131363056;
              TextView rtmpTitleLabel = ViewBindings.findChildViewById(rootView, 2131363056);
              if (rtmpTitleLabel != null) {
                 id = 2131363059;
                 EditText rtmpTitleInput = ViewBindings.findChildViewById(rootView, 2131363059);
                 if (rtmpTitleInput != null) {
                    id = 2131363060;
                    TextView nameLabel10 = ViewBindings.findChildViewById(rootView, 2131363060);
                    if (nameLabel10 != null) {
                        id = 2131363284;
                        // This LinearLayout also has to exist for the chain to go on; it is not
                        // passed to the constructor.
                        LinearLayout nicknameLayout1 = ViewBindings.findChildViewById(rootView, 2131363284);
                        if (nicknameLayout1 != null) {
                          id = 2131363302;
                          TextView nameLabel9 = ViewBindings.findChildViewById(rootView, 2131363302);
                          if (nameLabel9 != null) {
                            id = 2131363386;
                            TextView nameLabel8 = ViewBindings.findChildViewById(rootView, 2131363386);
                            if (nameLabel8 != null) {
                               id = 2131363387;
                               ConstraintLayout optionLayout2 = ViewBindings.findChildViewById(rootView, 2131363387);
                               if (optionLayout2 != null) {
                                  id = 2131363389;
                                  TextView optionLabelOne2 = ViewBindings.findChildViewById(rootView, 2131363389);
                                  if (optionLabelOne2 != null) {
                                     id = 2131363390;
                                     TextView optionLabelTwo2 = ViewBindings.findChildViewById(rootView, 2131363390);
                                     if (optionLabelTwo2 != null) {
                                        id = 2131363391;
                                        // Despite its name, this local holds id 2131363391 and is
                                        // only checked for presence; the field named
                                        // optionLabelOne gets optionLabelOne2.
                                        TextView optionLabelOne = ViewBindings.findChildViewById(rootView, 2131363391);
                                        if (optionLabelOne != null) {
                                           id = 2131363393;
                                           TextView optionLabelThree2 = ViewBindings.findChildViewById(rootView, 2131363393);
                                           if (optionLabelThree2 != null) {
                                              id = 2131363394;
                                              TextView optionLabelFour2 = ViewBindings.findChildViewById(rootView, 2131363394);
                                              if (optionLabelFour2 != null) {
                                                   id = 2131363630;
                                                   // The advanced section has five label lookups
                                                   // (2131363630, 2131363632, 2131363634, 2131363635,
                                                   // 2131363640). All five must resolve, but only the
                                                   // one for 2131363635 becomes a field.
                                                   TextView rtmpAdvancedLabel = ViewBindings.findChildViewById(rootView, 2131363630);
                                                   if (rtmpAdvancedLabel != null) {
                                                      id = 2131363631;
                                                      LinearLayout rtmpAdvancedLayout = ViewBindings.findChildViewById(rootView, 2131363631);
                                                      if (rtmpAdvancedLayout != null) {
                                                         id = 2131363632;
                                                         TextView rtmpAdvancedLabel2 = ViewBindings.findChildViewById(rootView, 2131363632);
                                                         if (rtmpAdvancedLabel2 != null) {
                                                            id = 2131363633;
                                                            EditText rtmpAdvancedInput = ViewBindings.findChildViewById(rootView, 2131363633);
                                                            if (rtmpAdvancedInput != null) {
                                                               id = 2131363634;
                                                               TextView rtmpAdvancedLabel3 = ViewBindings.findChildViewById(rootView, 2131363634);
                                                               if (rtmpAdvancedLabel3 != null) {
                                                                  id = 2131363635;
                                                                  TextView rtmpAdvancedLabel4 = ViewBindings.findChildViewById(rootView, 2131363635);
                                                                  if (rtmpAdvancedLabel4 != null) {
                                                                   id = 2131363640;
                                                                   TextView rtmpAdvancedLabel5 = ViewBindings.findChildViewById(rootView, 2131363640);
                                                                   if (rtmpAdvancedLabel5 != null) {
                                                                     id = 2131363641;
                                                                     ImageView rtmpAdvancedIcon = ViewBindings.findChildViewById(rootView, 2131363641);
                                                                     if (rtmpAdvancedIcon != null) {
                                                                        id = 2131363642;
                                                                        // This FrameLayout and the one for id 2131363663 are
                                                                        // required children but are not stored.
                                                                        FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, 2131363642);
                                                                        if (frameLayout != null) {
                                                                           id = 2131363643;
                                                                           EditText rtmpUrlInput = ViewBindings.findChildViewById(rootView, 2131363643);
                                                                           if (rtmpUrlInput != null) {
                                                                              id = 2131363644;
                                                                              TextView rtmpUrlLabel = ViewBindings.findChildViewById(rootView, 2131363644);
                                                                              if (rtmpUrlLabel != null) {
                                                                                 id = 2131363658;
                                                                                 // This label and the two key labels after it are
                                                                                 // checked only for presence; the constructor
                                                                                 // receives the key input and key icon from this
                                                                                 // group.
                                                                                 TextView rtmpUrlLabel2 = ViewBindings.findChildViewById(rootView, 2131363658);
                                                                                 if (rtmpUrlLabel2 != null) {
                                                                                    id = 2131363659;
                                                                                    EditText rtmpKeyInput = ViewBindings.findChildViewById(rootView, 2131363659);
                                                                                    if (rtmpKeyInput != null) {
                                                                                       id = 2131363660;
                                                                                       TextView rtmpKeyLabel = ViewBindings.findChildViewById(rootView, 2131363660);
                                                                                       if (rtmpKeyLabel != null) {
                                                                                          id = 2131363661;
                                                                                          TextView rtmpKeyLabel2 = ViewBindings.findChildViewById(rootView, 2131363661);
                                                                                          if (rtmpKeyLabel2 != null) {
                                                                                             id = 2131363662;
                                                                                             ImageView rtmpKeyIcon = ViewBindings.findChildViewById(rootView, 2131363662);
                                                                                             if (rtmpKeyIcon != null) {
                                                                                                id = 2131363663;
                                                                                                FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, 2131363663);
                                                                                                if (frameLayout2 != null) {
                                                                                                   id = 2131363664;
                                                                                                   // This EditText becomes nameInput, not titleInput,
                                                                                                   // because of its position in the constructor call
                                                                                                   // below.
                                                                                                   EditText rtmpTitleInput2 = ViewBindings.findChildViewById(rootView, 2131363664);
                                                                                                   if (rtmpTitleInput2 != null) {
                                                                                                      id = 2131363665;
                                                                                                      // The final check. A view missing here still stops
                                                                                                      // the binding, even though this label is not among
                                                                                                      // the constructor arguments.
                                                                                                      TextView rtmpTitleLabel2 = ViewBindings.findChildViewById(rootView, 2131363665);
                                                                                                      if (rtmpTitleLabel2 != null) {
                                                                                                // Arguments follow the constructor order: root,
                                                                                                // title label and input, three labels, option
                                                                                                // layout, four option labels, then the advanced,
                                                                                                // URL, key and name views. If locals are swapped
                                                                                                // here, fields point at the wrong views without any
                                                                                                // error.
                                                                                                // The tabs and the name link come last, by name.
                                                                                                LinearLayout tab1Layout = ViewBindings.findChildViewById(rootView, id = R.id.tab1_layout);
                                                                                                TextView rtmpTab = tab1Layout == null ? null : ViewBindings.findChildViewById(rootView, id = R.id.rtmp_tab);
                                                                                                TextView advancedTab = rtmpTab == null ? null : ViewBindings.findChildViewById(rootView, id = R.id.advanced_tab);
                                                                                                TextView customName = advancedTab == null ? null : ViewBindings.findChildViewById(rootView, id = R.id.custom_name);
                                                                                                if (customName != null) {
                                                                                                return new FragmentRtmpSettingBinding((ConstraintLayout) rootView, rtmpTitleLabel, rtmpTitleInput, nameLabel10, nameLabel9, nameLabel8, optionLayout2, optionLabelOne2, optionLabelTwo2, optionLabelThree2, optionLabelFour2, rtmpAdvancedLayout, rtmpAdvancedInput, rtmpAdvancedLabel4, rtmpAdvancedIcon, rtmpUrlInput, rtmpKeyInput, rtmpKeyIcon, rtmpTitleInput2, tab1Layout, rtmpTab, advancedTab, customName);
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
                               }
                            }
                          }
                        }
                    }
                 }
              }
           }

     // Reached only when some lookup returned null. getResourceName throws
     // Resources.NotFoundException if the failing id is unknown to these resources.
     String missingId = rootView.getResources().getResourceName(id);
     InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
     // This null return comes only after the failure report; bind never builds a partly filled
     // binding.
     return null;
   }

   @NonNull
   public static FragmentRtmpSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
           boolean attachToParent) {
      // Inflating with attachToRoot false returns the form's own root, which bind needs; a
      // non-null parent still supplies layout params.
      View view = inflater.inflate(2131558592, parent, false);
      if (attachToParent) {
         // Requires a non-null parent whenever attachToParent is true; the view is attached before
         // bind validates it.
         parent.addView(view);
      }
      return bind(view);
   }

   @Override
   public final View getRoot() {
      // Returns the same ConstraintLayout that bind received and cast.
      return rootLayout;
   }
}
