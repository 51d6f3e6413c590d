/*
 * Holds direct references to every named view in the home_fragment_debug_dialog layout, so callers
 * can reach them without doing their own lookups. inflate turns that layout into a view tree,
 * optionally adds it to a parent, and passes the root to bind. bind walks a fixed list of IDs,
 * looks each one up under the root, and builds one instance from the views it finds. Every ID on
 * the list is mandatory: the first one not found stops the walk, its resource name goes into an
 * error message, and no binding is built. An instance keeps no other state; its final fields and
 * getRoot only expose the views of the tree it was bound to.
 */
package com.yy.yycampro.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

import com.yy.yycampro.home.R;

import unnamed.InsetsApplier;

public final class HomeFragmentDebugDialogBinding implements ViewBinding {
  /**
   * This is the same object bind received and getRoot returns, narrowed to LinearLayout by the
   * cast at construction. It is the container whose descendants were searched for every other
   * field, so each field below lives somewhere inside it. The root itself is never matched by an
   * ID lookup.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Fields are declared in the same order in which bind looks views up and passes them to the
   * constructor. Keeping the field list, the constructor parameters and the bind argument list
   * aligned is what keeps each name tied to the view with the matching ID. A view added to the
   * layout must be added in all three places, in matching position.
   */
  @NonNull
  public final MaterialButton debugButton1;

  /**
   * The view carrying debug_check_box_1 must be a CheckBox or a subclass of it. bind assigns the
   * generic result of findChildViewById straight into a CheckBox local, so a view of another class
   * with this ID makes the assignment throw ClassCastException instead of reaching the null check.
   */
  @NonNull
  public final CheckBox debugCheckBox1;

  @NonNull
  public final MaterialButton debugButton2;

  @NonNull
  public final MaterialButton debugButton3;

  @NonNull
  public final MaterialButton debugButton4;

  @NonNull
  public final MaterialButton debugButton5;

  @NonNull
  public final MaterialButton debugButton6;

  @NonNull
  public final MaterialButton debugButton7;

  @NonNull
  public final MaterialButton debugButton8;

  @NonNull
  public final MaterialButton debugButton9;

  @NonNull
  public final MaterialButton debugButton10;

  @NonNull
  public final MaterialButton debugButton11;

  @NonNull
  public final MaterialButton debugButton12;

  @NonNull
  public final MaterialButton debugButton13;

  @NonNull
  public final MaterialButton debugButton14;

  @NonNull
  public final MaterialButton debugButton15;

  @NonNull
  public final MaterialButton debugButton16;

  @NonNull
  public final MaterialButton debugButton17;

  @NonNull
  public final MaterialButton debugButton18;

  @NonNull
  public final MaterialButton debugButton19;

  @NonNull
  public final MaterialButton debugButton20;

  @NonNull
  public final MaterialButton debugButton21;

  @NonNull
  public final MaterialButton debugButton22;

  @NonNull
  public final MaterialButton debugButton23;

  @NonNull
  public final MaterialButton debugButton24;

  @NonNull
  public final MaterialButton debugButton25;

  @NonNull
  public final MaterialButton debugButton26;

  @NonNull
  public final MaterialButton debugButton27;

  @NonNull
  public final MaterialButton debugButton28;

  @NonNull
  public final MaterialButton debugButton29;

  @NonNull
  public final MaterialButton debugButton30;

  @NonNull
  public final MaterialButton debugButton31;

  @NonNull
  public final MaterialButton debugButton32;

  @NonNull
  public final MaterialButton debugButton33;

  @NonNull
  public final MaterialButton debugButton34;

  @NonNull
  public final MaterialButton debugButton35;

  @NonNull
  public final MaterialButton debugButton36;

  @NonNull
  public final MaterialButton debugButton37;

  @NonNull
  public final MaterialButton debugButton38;

  @NonNull
  public final MaterialButton debugButton39;

  @NonNull
  public final MaterialButton debugButton40;

  @NonNull
  public final MaterialButton debugButton41;

  @NonNull
  public final MaterialButton debugButton42;

  @NonNull
  public final MaterialButton debugButton43;

  @NonNull
  public final MaterialButton debugButton44;

  @NonNull
  public final MaterialButton debugButton45;

  @NonNull
  public final MaterialButton debugButton46;

  /**
   * In bind, debug_section_layout_1 is checked just before this one and is not stored. Both must
   * be present for binding to succeed, even though only this LinearLayout is reachable afterwards.
   */
  @NonNull
  public final LinearLayout debugLayout1;

  @NonNull
  public final LinearLayout debugLayout2;

  @NonNull
  public final LinearLayout debugLayout3;

  /**
   * debug_check_box_2 through debug_check_box_16 are looked up consecutively after the first three
   * layouts. A layout that is missing any one of them reports the lowest-numbered missing ID in
   * that run, because the walk stops at the first null.
   */
  @NonNull
  public final CheckBox debugCheckBox2;

  @NonNull
  public final CheckBox debugCheckBox3;

  @NonNull
  public final CheckBox debugCheckBox4;

  @NonNull
  public final CheckBox debugCheckBox5;

  @NonNull
  public final CheckBox debugCheckBox6;

  @NonNull
  public final CheckBox debugCheckBox7;

  @NonNull
  public final CheckBox debugCheckBox8;

  @NonNull
  public final CheckBox debugCheckBox9;

  @NonNull
  public final CheckBox debugCheckBox10;

  @NonNull
  public final CheckBox debugCheckBox11;

  @NonNull
  public final CheckBox debugCheckBox12;

  @NonNull
  public final CheckBox debugCheckBox13;

  @NonNull
  public final CheckBox debugCheckBox14;

  @NonNull
  public final CheckBox debugCheckBox15;

  @NonNull
  public final CheckBox debugCheckBox16;

  /**
   * In bind this lookup comes right after a presence check on debug_section_scroll_view, which is
   * required but kept as no field.
   */
  @NonNull
  public final LinearLayout debugLayout4;

  /**
   * Both scroll view fields are typed NestedScrollView, so the layout must use that class or a
   * subclass of it for these IDs. A plain ScrollView with the same ID compiles fine but fails the
   * cast at bind time.
   */
  @NonNull
  public final NestedScrollView debugScrollView1;

  @NonNull
  public final NestedScrollView debugScrollView2;

  /**
   * The view must be a TabLayout or a subclass of it, for the same cast reason as the other typed
   * fields.
   */
  @NonNull
  public final TabLayout debugTabLayout;

  /**
   * These six fields are declared as plain View. Any widget class carrying debug_view_1 through
   * debug_view_6 is accepted, and no ClassCastException can come from these lookups; only a
   * missing ID stops the bind.
   */
  @NonNull
  public final View debugView1;

  @NonNull
  public final View debugView2;

  @NonNull
  public final View debugView3;

  @NonNull
  public final View debugView4;

  @NonNull
  public final View debugView5;

  @NonNull
  public final View debugView6;

  /**
   * An EditText subclass in the layout also satisfies this field, since the check is an assignment
   * cast.
   */
  @NonNull
  public final EditText debugEditText;

  @NonNull
  public final TextView debugTextView1;

  @NonNull
  public final MaterialButton debugButton47;

  @NonNull
  public final MaterialButton debugButton48;

  @NonNull
  public final TextView debugTextView2;

  /**
   * debug_section_layout_3 and debug_section_layout_4 are checked just before this lookup, and
   * debug_section_layout_5 through debug_section_layout_8 just after it. None of them is stored.
   */
  @NonNull
  public final LinearLayout debugLayout5;

  @NonNull
  public final LinearLayout debugLayout6;

  @NonNull
  public final TextView debugTextView3;

  @NonNull
  public final MaterialButton debugButton49;

  @NonNull
  public final CheckBox debugCheckBox17;

  @NonNull
  public final CheckBox debugCheckBox18;

  @NonNull
  public final CheckBox debugCheckBox19;

  @NonNull
  public final CheckBox debugCheckBox20;

  @NonNull
  public final MaterialButton debugButton50;

  @NonNull
  public final TextView debugTextView4;

  /**
   * The two RadioGroup fields are looked up at different points in bind. The three RadioButton
   * fields and four presence-only option radio buttons are checked between them, and
   * debug_option_radio_group right after the second one.
   */
  @NonNull
  public final RadioGroup debugRadioGroup1;

  /**
   * The view must be a RadioButton or a subclass of it. bind places this lookup after
   * debug_radio_group_1 and before the four option radio button checks.
   */
  @NonNull
  public final RadioButton debugRadioButton1;

  @NonNull
  public final RadioButton debugRadioButton2;

  /**
   * debug_radio_button_3 is looked up after the four option radio buttons, not next to the first
   * two radio buttons.
   */
  @NonNull
  public final RadioButton debugRadioButton3;

  @NonNull
  public final MaterialButton debugButton51;

  @NonNull
  public final RadioGroup debugRadioGroup2;

  @NonNull
  public final MaterialButton debugButton52;

  @NonNull
  public final MaterialButton debugButton53;

  @NonNull
  public final MaterialButton debugButton54;

  @NonNull
  public final LinearLayout debugLayout7;

  @NonNull
  public final TextView debugTextView5;

  /**
   * This is the only SeekBar looked up before the run of text views and layouts; debug_seek_bar_2
   * through debug_seek_bar_7 are checked consecutively much later, after debugLayout24.
   */
  @NonNull
  public final SeekBar debugSeekBar1;

  @NonNull
  public final TextView debugTextView6;

  @NonNull
  public final LinearLayout debugLayout8;

  @NonNull
  public final TextView debugTextView7;

  @NonNull
  public final LinearLayout debugLayout9;

  @NonNull
  public final TextView debugTextView8;

  @NonNull
  public final LinearLayout debugLayout10;

  @NonNull
  public final TextView debugTextView9;

  @NonNull
  public final LinearLayout debugLayout11;

  @NonNull
  public final TextView debugTextView10;

  @NonNull
  public final LinearLayout debugLayout12;

  @NonNull
  public final TextView debugTextView11;

  @NonNull
  public final LinearLayout debugLayout13;

  @NonNull
  public final TextView debugTextView12;

  @NonNull
  public final LinearLayout debugLayout14;

  @NonNull
  public final TextView debugTextView13;

  @NonNull
  public final LinearLayout debugLayout15;

  @NonNull
  public final TextView debugTextView14;

  @NonNull
  public final LinearLayout debugLayout16;

  @NonNull
  public final TextView debugTextView15;

  @NonNull
  public final LinearLayout debugLayout17;

  @NonNull
  public final TextView debugTextView16;

  @NonNull
  public final LinearLayout debugLayout18;

  @NonNull
  public final TextView debugTextView17;

  @NonNull
  public final LinearLayout debugLayout19;

  @NonNull
  public final TextView debugTextView18;

  @NonNull
  public final LinearLayout debugLayout20;

  @NonNull
  public final TextView debugTextView19;

  @NonNull
  public final LinearLayout debugLayout21;

  @NonNull
  public final LinearLayout debugLayout22;

  @NonNull
  public final TextView debugTextView20;

  @NonNull
  public final TextView debugTextView21;

  @NonNull
  public final LinearLayout debugLayout23;

  @NonNull
  public final TextView debugTextView22;

  @NonNull
  public final LinearLayout debugLayout24;

  /**
   * debug_seek_bar_2 to debug_seek_bar_7 form one consecutive run in bind. The first absent one in
   * that run is the ID the error reports.
   */
  @NonNull
  public final SeekBar debugSeekBar2;

  @NonNull
  public final SeekBar debugSeekBar3;

  @NonNull
  public final SeekBar debugSeekBar4;

  @NonNull
  public final SeekBar debugSeekBar5;

  @NonNull
  public final SeekBar debugSeekBar6;

  @NonNull
  public final SeekBar debugSeekBar7;

  @NonNull
  public final MaterialButton debugButton55;

  @NonNull
  public final MaterialButton debugButton56;

  /**
   * The four switch fields are typed SwitchMaterial. A layout that uses a different switch class
   * for these IDs fails the assignment cast at bind time rather than reaching the null check.
   */
  @NonNull
  public final SwitchMaterial debugSwitch1;

  @NonNull
  public final SwitchMaterial debugSwitch2;

  @NonNull
  public final SwitchMaterial debugSwitch3;

  @NonNull
  public final SwitchMaterial debugSwitch4;

  @NonNull
  public final MaterialButton debugButton57;

  /**
   * In bind, debug_label_text_view_1 is checked just before this lookup and is not stored, so it
   * is required but unreachable from this class.
   */
  @NonNull
  public final TextView debugTextView23;

  @NonNull
  public final TextView debugTextView24;

  @NonNull
  public final TextView debugTextView25;

  @NonNull
  public final TextView debugTextView26;

  @NonNull
  public final TextView debugTextView27;

  @NonNull
  public final TextView debugTextView28;

  @NonNull
  public final TextView debugTextView29;

  @NonNull
  public final TextView debugTextView30;

  @NonNull
  public final TextView debugTextView31;

  @NonNull
  public final TextView debugTextView32;

  @NonNull
  public final TextView debugTextView33;

  @NonNull
  public final TextView debugTextView34;

  @NonNull
  public final TextView debugTextView35;

  @NonNull
  public final TextView debugTextView36;

  @NonNull
  public final TextView debugTextView37;

  @NonNull
  public final TextView debugTextView38;

  @NonNull
  public final TextView debugTextView39;

  @NonNull
  public final TextView debugTextView40;

  @NonNull
  public final TextView debugTextView41;

  @NonNull
  public final TextView debugTextView42;

  @NonNull
  public final TextView debugTextView43;

  @NonNull
  public final TextView debugTextView44;

  /**
   * After this text view, debug_label_text_view_2 to debug_label_text_view_4 are only checked for
   * presence. Then debug_text_view_46 and debug_button_58 follow.
   */
  @NonNull
  public final TextView debugTextView45;

  @NonNull
  public final TextView debugTextView46;

  /**
   * This button is looked up between debug_text_view_46 and debug_text_view_47, so its position in
   * the field list matches that lookup order rather than the numbering of the other buttons.
   */
  @NonNull
  public final MaterialButton debugButton58;

  @NonNull
  public final TextView debugTextView47;

  @NonNull
  public final TextView debugTextView48;

  @NonNull
  public final TextView debugTextView49;

  @NonNull
  public final TextView debugTextView50;

  @NonNull
  public final TextView debugTextView51;

  @NonNull
  public final TextView debugTextView52;

  @NonNull
  public final TextView debugTextView53;

  @NonNull
  public final TextView debugTextView54;

  @NonNull
  public final TextView debugTextView55;

  @NonNull
  public final TextView debugTextView56;

  @NonNull
  public final TextView debugTextView57;

  @NonNull
  public final TextView debugTextView58;

  @NonNull
  public final TextView debugTextView59;

  @NonNull
  public final TextView debugTextView60;

  @NonNull
  public final TextView debugTextView61;

  @NonNull
  public final TextView debugTextView62;

  @NonNull
  public final TextView debugTextView63;

  @NonNull
  public final TextView debugTextView64;

  /**
   * The two last checkboxes are the final lookups in bind. A missing one here is reported only
   * after all 210 earlier lookups have succeeded.
   */
  @NonNull
  public final CheckBox debugCheckBox21;

  @NonNull
  public final CheckBox debugCheckBox22;

  public HomeFragmentDebugDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton debugButton1, @NonNull CheckBox debugCheckBox1,
      @NonNull MaterialButton debugButton2, @NonNull MaterialButton debugButton3,
      @NonNull MaterialButton debugButton4, @NonNull MaterialButton debugButton5,
      @NonNull MaterialButton debugButton6, @NonNull MaterialButton debugButton7,
      @NonNull MaterialButton debugButton8, @NonNull MaterialButton debugButton9,
      @NonNull MaterialButton debugButton10, @NonNull MaterialButton debugButton11,
      @NonNull MaterialButton debugButton12, @NonNull MaterialButton debugButton13,
      @NonNull MaterialButton debugButton14, @NonNull MaterialButton debugButton15,
      @NonNull MaterialButton debugButton16, @NonNull MaterialButton debugButton17,
      @NonNull MaterialButton debugButton18, @NonNull MaterialButton debugButton19,
      @NonNull MaterialButton debugButton20, @NonNull MaterialButton debugButton21,
      @NonNull MaterialButton debugButton22, @NonNull MaterialButton debugButton23,
      @NonNull MaterialButton debugButton24, @NonNull MaterialButton debugButton25,
      @NonNull MaterialButton debugButton26, @NonNull MaterialButton debugButton27,
      @NonNull MaterialButton debugButton28, @NonNull MaterialButton debugButton29,
      @NonNull MaterialButton debugButton30, @NonNull MaterialButton debugButton31,
      @NonNull MaterialButton debugButton32, @NonNull MaterialButton debugButton33,
      @NonNull MaterialButton debugButton34, @NonNull MaterialButton debugButton35,
      @NonNull MaterialButton debugButton36, @NonNull MaterialButton debugButton37,
      @NonNull MaterialButton debugButton38, @NonNull MaterialButton debugButton39,
      @NonNull MaterialButton debugButton40, @NonNull MaterialButton debugButton41,
      @NonNull MaterialButton debugButton42, @NonNull MaterialButton debugButton43,
      @NonNull MaterialButton debugButton44, @NonNull MaterialButton debugButton45,
      @NonNull MaterialButton debugButton46, @NonNull LinearLayout debugLayout1,
      @NonNull LinearLayout debugLayout2, @NonNull LinearLayout debugLayout3,
      @NonNull CheckBox debugCheckBox2, @NonNull CheckBox debugCheckBox3,
      @NonNull CheckBox debugCheckBox4, @NonNull CheckBox debugCheckBox5,
      @NonNull CheckBox debugCheckBox6, @NonNull CheckBox debugCheckBox7,
      @NonNull CheckBox debugCheckBox8, @NonNull CheckBox debugCheckBox9,
      @NonNull CheckBox debugCheckBox10, @NonNull CheckBox debugCheckBox11,
      @NonNull CheckBox debugCheckBox12, @NonNull CheckBox debugCheckBox13,
      @NonNull CheckBox debugCheckBox14, @NonNull CheckBox debugCheckBox15,
      @NonNull CheckBox debugCheckBox16, @NonNull LinearLayout debugLayout4,
      @NonNull NestedScrollView debugScrollView1, @NonNull NestedScrollView debugScrollView2,
      @NonNull TabLayout debugTabLayout, @NonNull View debugView1, @NonNull View debugView2,
      @NonNull View debugView3, @NonNull View debugView4, @NonNull View debugView5,
      @NonNull View debugView6, @NonNull EditText debugEditText, @NonNull TextView debugTextView1,
      @NonNull MaterialButton debugButton47, @NonNull MaterialButton debugButton48,
      @NonNull TextView debugTextView2, @NonNull LinearLayout debugLayout5,
      @NonNull LinearLayout debugLayout6, @NonNull TextView debugTextView3,
      @NonNull MaterialButton debugButton49, @NonNull CheckBox debugCheckBox17,
      @NonNull CheckBox debugCheckBox18, @NonNull CheckBox debugCheckBox19,
      @NonNull CheckBox debugCheckBox20, @NonNull MaterialButton debugButton50,
      @NonNull TextView debugTextView4, @NonNull RadioGroup debugRadioGroup1,
      @NonNull RadioButton debugRadioButton1, @NonNull RadioButton debugRadioButton2,
      @NonNull RadioButton debugRadioButton3, @NonNull MaterialButton debugButton51,
      @NonNull RadioGroup debugRadioGroup2, @NonNull MaterialButton debugButton52,
      @NonNull MaterialButton debugButton53, @NonNull MaterialButton debugButton54,
      @NonNull LinearLayout debugLayout7, @NonNull TextView debugTextView5,
      @NonNull SeekBar debugSeekBar1, @NonNull TextView debugTextView6,
      @NonNull LinearLayout debugLayout8, @NonNull TextView debugTextView7,
      @NonNull LinearLayout debugLayout9, @NonNull TextView debugTextView8,
      @NonNull LinearLayout debugLayout10, @NonNull TextView debugTextView9,
      @NonNull LinearLayout debugLayout11, @NonNull TextView debugTextView10,
      @NonNull LinearLayout debugLayout12, @NonNull TextView debugTextView11,
      @NonNull LinearLayout debugLayout13, @NonNull TextView debugTextView12,
      @NonNull LinearLayout debugLayout14, @NonNull TextView debugTextView13,
      @NonNull LinearLayout debugLayout15, @NonNull TextView debugTextView14,
      @NonNull LinearLayout debugLayout16, @NonNull TextView debugTextView15,
      @NonNull LinearLayout debugLayout17, @NonNull TextView debugTextView16,
      @NonNull LinearLayout debugLayout18, @NonNull TextView debugTextView17,
      @NonNull LinearLayout debugLayout19, @NonNull TextView debugTextView18,
      @NonNull LinearLayout debugLayout20, @NonNull TextView debugTextView19,
      @NonNull LinearLayout debugLayout21, @NonNull LinearLayout debugLayout22,
      @NonNull TextView debugTextView20, @NonNull TextView debugTextView21,
      @NonNull LinearLayout debugLayout23, @NonNull TextView debugTextView22,
      @NonNull LinearLayout debugLayout24, @NonNull SeekBar debugSeekBar2,
      @NonNull SeekBar debugSeekBar3, @NonNull SeekBar debugSeekBar4,
      @NonNull SeekBar debugSeekBar5, @NonNull SeekBar debugSeekBar6,
      @NonNull SeekBar debugSeekBar7, @NonNull MaterialButton debugButton55,
      @NonNull MaterialButton debugButton56, @NonNull SwitchMaterial debugSwitch1,
      @NonNull SwitchMaterial debugSwitch2, @NonNull SwitchMaterial debugSwitch3,
      @NonNull SwitchMaterial debugSwitch4, @NonNull MaterialButton debugButton57,
      @NonNull TextView debugTextView23, @NonNull TextView debugTextView24,
      @NonNull TextView debugTextView25, @NonNull TextView debugTextView26,
      @NonNull TextView debugTextView27, @NonNull TextView debugTextView28,
      @NonNull TextView debugTextView29, @NonNull TextView debugTextView30,
      @NonNull TextView debugTextView31, @NonNull TextView debugTextView32,
      @NonNull TextView debugTextView33, @NonNull TextView debugTextView34,
      @NonNull TextView debugTextView35, @NonNull TextView debugTextView36,
      @NonNull TextView debugTextView37, @NonNull TextView debugTextView38,
      @NonNull TextView debugTextView39, @NonNull TextView debugTextView40,
      @NonNull TextView debugTextView41, @NonNull TextView debugTextView42,
      @NonNull TextView debugTextView43, @NonNull TextView debugTextView44,
      @NonNull TextView debugTextView45, @NonNull TextView debugTextView46,
      @NonNull MaterialButton debugButton58, @NonNull TextView debugTextView47,
      @NonNull TextView debugTextView48, @NonNull TextView debugTextView49,
      @NonNull TextView debugTextView50, @NonNull TextView debugTextView51,
      @NonNull TextView debugTextView52, @NonNull TextView debugTextView53,
      @NonNull TextView debugTextView54, @NonNull TextView debugTextView55,
      @NonNull TextView debugTextView56, @NonNull TextView debugTextView57,
      @NonNull TextView debugTextView58, @NonNull TextView debugTextView59,
      @NonNull TextView debugTextView60, @NonNull TextView debugTextView61,
      @NonNull TextView debugTextView62, @NonNull TextView debugTextView63,
      @NonNull TextView debugTextView64, @NonNull CheckBox debugCheckBox21,
      @NonNull CheckBox debugCheckBox22) {
    // Assignments follow the parameter order one for one. None of them depends on another, so
    // their order affects nothing at runtime and only mirrors the declarations.
    this.rootView = rootView;
    this.debugButton1 = debugButton1;
    this.debugCheckBox1 = debugCheckBox1;
    this.debugButton2 = debugButton2;
    this.debugButton3 = debugButton3;
    this.debugButton4 = debugButton4;
    this.debugButton5 = debugButton5;
    this.debugButton6 = debugButton6;
    this.debugButton7 = debugButton7;
    this.debugButton8 = debugButton8;
    this.debugButton9 = debugButton9;
    this.debugButton10 = debugButton10;
    this.debugButton11 = debugButton11;
    this.debugButton12 = debugButton12;
    this.debugButton13 = debugButton13;
    this.debugButton14 = debugButton14;
    this.debugButton15 = debugButton15;
    this.debugButton16 = debugButton16;
    this.debugButton17 = debugButton17;
    this.debugButton18 = debugButton18;
    this.debugButton19 = debugButton19;
    this.debugButton20 = debugButton20;
    this.debugButton21 = debugButton21;
    this.debugButton22 = debugButton22;
    this.debugButton23 = debugButton23;
    this.debugButton24 = debugButton24;
    this.debugButton25 = debugButton25;
    this.debugButton26 = debugButton26;
    this.debugButton27 = debugButton27;
    this.debugButton28 = debugButton28;
    this.debugButton29 = debugButton29;
    this.debugButton30 = debugButton30;
    this.debugButton31 = debugButton31;
    this.debugButton32 = debugButton32;
    this.debugButton33 = debugButton33;
    this.debugButton34 = debugButton34;
    this.debugButton35 = debugButton35;
    this.debugButton36 = debugButton36;
    this.debugButton37 = debugButton37;
    this.debugButton38 = debugButton38;
    this.debugButton39 = debugButton39;
    this.debugButton40 = debugButton40;
    this.debugButton41 = debugButton41;
    this.debugButton42 = debugButton42;
    this.debugButton43 = debugButton43;
    this.debugButton44 = debugButton44;
    this.debugButton45 = debugButton45;
    this.debugButton46 = debugButton46;
    this.debugLayout1 = debugLayout1;
    this.debugLayout2 = debugLayout2;
    this.debugLayout3 = debugLayout3;
    this.debugCheckBox2 = debugCheckBox2;
    this.debugCheckBox3 = debugCheckBox3;
    this.debugCheckBox4 = debugCheckBox4;
    this.debugCheckBox5 = debugCheckBox5;
    this.debugCheckBox6 = debugCheckBox6;
    this.debugCheckBox7 = debugCheckBox7;
    this.debugCheckBox8 = debugCheckBox8;
    this.debugCheckBox9 = debugCheckBox9;
    this.debugCheckBox10 = debugCheckBox10;
    this.debugCheckBox11 = debugCheckBox11;
    this.debugCheckBox12 = debugCheckBox12;
    this.debugCheckBox13 = debugCheckBox13;
    this.debugCheckBox14 = debugCheckBox14;
    this.debugCheckBox15 = debugCheckBox15;
    this.debugCheckBox16 = debugCheckBox16;
    this.debugLayout4 = debugLayout4;
    this.debugScrollView1 = debugScrollView1;
    this.debugScrollView2 = debugScrollView2;
    this.debugTabLayout = debugTabLayout;
    this.debugView1 = debugView1;
    this.debugView2 = debugView2;
    this.debugView3 = debugView3;
    this.debugView4 = debugView4;
    this.debugView5 = debugView5;
    this.debugView6 = debugView6;
    this.debugEditText = debugEditText;
    this.debugTextView1 = debugTextView1;
    this.debugButton47 = debugButton47;
    this.debugButton48 = debugButton48;
    this.debugTextView2 = debugTextView2;
    this.debugLayout5 = debugLayout5;
    this.debugLayout6 = debugLayout6;
    this.debugTextView3 = debugTextView3;
    this.debugButton49 = debugButton49;
    this.debugCheckBox17 = debugCheckBox17;
    this.debugCheckBox18 = debugCheckBox18;
    this.debugCheckBox19 = debugCheckBox19;
    this.debugCheckBox20 = debugCheckBox20;
    this.debugButton50 = debugButton50;
    this.debugTextView4 = debugTextView4;
    this.debugRadioGroup1 = debugRadioGroup1;
    this.debugRadioButton1 = debugRadioButton1;
    this.debugRadioButton2 = debugRadioButton2;
    this.debugRadioButton3 = debugRadioButton3;
    this.debugButton51 = debugButton51;
    this.debugRadioGroup2 = debugRadioGroup2;
    this.debugButton52 = debugButton52;
    this.debugButton53 = debugButton53;
    this.debugButton54 = debugButton54;
    this.debugLayout7 = debugLayout7;
    this.debugTextView5 = debugTextView5;
    this.debugSeekBar1 = debugSeekBar1;
    this.debugTextView6 = debugTextView6;
    this.debugLayout8 = debugLayout8;
    this.debugTextView7 = debugTextView7;
    this.debugLayout9 = debugLayout9;
    this.debugTextView8 = debugTextView8;
    this.debugLayout10 = debugLayout10;
    this.debugTextView9 = debugTextView9;
    this.debugLayout11 = debugLayout11;
    this.debugTextView10 = debugTextView10;
    this.debugLayout12 = debugLayout12;
    this.debugTextView11 = debugTextView11;
    this.debugLayout13 = debugLayout13;
    this.debugTextView12 = debugTextView12;
    this.debugLayout14 = debugLayout14;
    this.debugTextView13 = debugTextView13;
    this.debugLayout15 = debugLayout15;
    this.debugTextView14 = debugTextView14;
    this.debugLayout16 = debugLayout16;
    this.debugTextView15 = debugTextView15;
    this.debugLayout17 = debugLayout17;
    this.debugTextView16 = debugTextView16;
    this.debugLayout18 = debugLayout18;
    this.debugTextView17 = debugTextView17;
    this.debugLayout19 = debugLayout19;
    this.debugTextView18 = debugTextView18;
    this.debugLayout20 = debugLayout20;
    this.debugTextView19 = debugTextView19;
    this.debugLayout21 = debugLayout21;
    this.debugLayout22 = debugLayout22;
    this.debugTextView20 = debugTextView20;
    this.debugTextView21 = debugTextView21;
    this.debugLayout23 = debugLayout23;
    this.debugTextView22 = debugTextView22;
    this.debugLayout24 = debugLayout24;
    this.debugSeekBar2 = debugSeekBar2;
    this.debugSeekBar3 = debugSeekBar3;
    this.debugSeekBar4 = debugSeekBar4;
    this.debugSeekBar5 = debugSeekBar5;
    this.debugSeekBar6 = debugSeekBar6;
    this.debugSeekBar7 = debugSeekBar7;
    this.debugButton55 = debugButton55;
    this.debugButton56 = debugButton56;
    this.debugSwitch1 = debugSwitch1;
    this.debugSwitch2 = debugSwitch2;
    this.debugSwitch3 = debugSwitch3;
    this.debugSwitch4 = debugSwitch4;
    this.debugButton57 = debugButton57;
    this.debugTextView23 = debugTextView23;
    this.debugTextView24 = debugTextView24;
    this.debugTextView25 = debugTextView25;
    this.debugTextView26 = debugTextView26;
    this.debugTextView27 = debugTextView27;
    this.debugTextView28 = debugTextView28;
    this.debugTextView29 = debugTextView29;
    this.debugTextView30 = debugTextView30;
    this.debugTextView31 = debugTextView31;
    this.debugTextView32 = debugTextView32;
    this.debugTextView33 = debugTextView33;
    this.debugTextView34 = debugTextView34;
    this.debugTextView35 = debugTextView35;
    this.debugTextView36 = debugTextView36;
    this.debugTextView37 = debugTextView37;
    this.debugTextView38 = debugTextView38;
    this.debugTextView39 = debugTextView39;
    this.debugTextView40 = debugTextView40;
    this.debugTextView41 = debugTextView41;
    this.debugTextView42 = debugTextView42;
    this.debugTextView43 = debugTextView43;
    this.debugTextView44 = debugTextView44;
    this.debugTextView45 = debugTextView45;
    this.debugTextView46 = debugTextView46;
    this.debugButton58 = debugButton58;
    this.debugTextView47 = debugTextView47;
    this.debugTextView48 = debugTextView48;
    this.debugTextView49 = debugTextView49;
    this.debugTextView50 = debugTextView50;
    this.debugTextView51 = debugTextView51;
    this.debugTextView52 = debugTextView52;
    this.debugTextView53 = debugTextView53;
    this.debugTextView54 = debugTextView54;
    this.debugTextView55 = debugTextView55;
    this.debugTextView56 = debugTextView56;
    this.debugTextView57 = debugTextView57;
    this.debugTextView58 = debugTextView58;
    this.debugTextView59 = debugTextView59;
    this.debugTextView60 = debugTextView60;
    this.debugTextView61 = debugTextView61;
    this.debugTextView62 = debugTextView62;
    this.debugTextView63 = debugTextView63;
    this.debugTextView64 = debugTextView64;
    this.debugCheckBox21 = debugCheckBox21;
    // This is the 195th and last assignment. After it, every field refers to a view inside
    // rootView when the arguments came from bind.
    this.debugCheckBox22 = debugCheckBox22;
  }

  /**
   * Implements ViewBinding by exposing the stored root. It is typed as View here, although the
   * field is always the LinearLayout that bind cast.
   */
  @Override
  @NonNull
  public final View getRoot() {
    // This is the same instance every time and never a new view, so callers can attach, detach or
    // compare it by identity.
    return rootView;
  }

  /**
   * A caller must not pass attachToParent as true with a null parent, because the addView call
   * would then throw NullPointerException. With a null parent and false, the root is inflated
   * without layout parameters taken from any parent.
   */
  @NonNull
  public static HomeFragmentDebugDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's layout parameters from it.
    // attachToRoot is false so the inflater itself never adds the view. The root is returned
    // rather than the parent, which is what bind expects to receive.
    View root = inflater.inflate(R.layout.home_fragment_debug_dialog, parent, false);
    // Attaching happens here, after inflation and before binding, and uses the layout parameters
    // generated in the previous step. If bind then fails, the partly usable tree has already been
    // added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding is delegated so that views inflated elsewhere and views inflated here are checked by
    // the same required-ID walk.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout and must be a LinearLayout. The cast to LinearLayout
   * happens only when the instance is built, after every lookup has passed. A root of another
   * class with all the IDs present therefore throws ClassCastException at that point, not at the
   * start. A root that is not a ViewGroup at all has no children to search, so the very first
   * lookup fails.
   */
  @NonNull
  public static HomeFragmentDebugDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its last value is still in scope after a break. At
    // that point it always holds the ID whose lookup just returned null, which is what the error
    // message reports.
    int id;
    // The labelled block gives one exit for every missing view. Each failed check breaks out of
    // the block, and the only normal way out is the return statement at its end. The walk runs in
    // source order and stops at the first absence. On success it performs 212 lookups: 194 for
    // stored views and 18 presence-only checks.
    missingId: {
      // Each step sets id before the lookup, never after it, so a break always leaves the matching
      // value behind. Example: if debug_button_1 is found but debug_check_box_1 is not, id holds
      // R.id.debug_check_box_1 when control leaves the block, and none of the later lookups run.
      id = R.id.debug_button_1;
      // findChildViewById searches each direct child of rootView in turn with findViewById and
      // returns the first match. It never matches rootView itself. If two views share this ID, the
      // one found first in that child order is the one bound.
      MaterialButton debugButton1 = ViewBindings.findChildViewById(rootView, id);
      // Only null is tested here. A view of the wrong class has already thrown during the
      // assignment above, so this branch covers only an ID that is absent from the tree.
      if (debugButton1 == null) {
        break missingId;
      }

      // The checkbox lookup sits between the first two buttons, which is why debugCheckBox1 is
      // declared second among the fields and passed second to the constructor.
      id = R.id.debug_check_box_1;
      CheckBox debugCheckBox1 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox1 == null) {
        break missingId;
      }

      id = R.id.debug_button_2;
      MaterialButton debugButton2 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton2 == null) {
        break missingId;
      }

      id = R.id.debug_button_3;
      MaterialButton debugButton3 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton3 == null) {
        break missingId;
      }

      id = R.id.debug_button_4;
      MaterialButton debugButton4 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton4 == null) {
        break missingId;
      }

      id = R.id.debug_button_5;
      MaterialButton debugButton5 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton5 == null) {
        break missingId;
      }

      id = R.id.debug_button_6;
      MaterialButton debugButton6 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton6 == null) {
        break missingId;
      }

      id = R.id.debug_button_7;
      MaterialButton debugButton7 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton7 == null) {
        break missingId;
      }

      id = R.id.debug_button_8;
      MaterialButton debugButton8 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton8 == null) {
        break missingId;
      }

      id = R.id.debug_button_9;
      MaterialButton debugButton9 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton9 == null) {
        break missingId;
      }

      // Buttons debug_button_1 to debug_button_46 are checked in numeric order, apart from the one
      // checkbox near the start. When several of them are absent, the message names the
      // lowest-numbered one.
      id = R.id.debug_button_10;
      MaterialButton debugButton10 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton10 == null) {
        break missingId;
      }

      id = R.id.debug_button_11;
      MaterialButton debugButton11 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton11 == null) {
        break missingId;
      }

      id = R.id.debug_button_12;
      MaterialButton debugButton12 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton12 == null) {
        break missingId;
      }

      id = R.id.debug_button_13;
      MaterialButton debugButton13 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton13 == null) {
        break missingId;
      }

      id = R.id.debug_button_14;
      MaterialButton debugButton14 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton14 == null) {
        break missingId;
      }

      id = R.id.debug_button_15;
      MaterialButton debugButton15 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton15 == null) {
        break missingId;
      }

      id = R.id.debug_button_16;
      MaterialButton debugButton16 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton16 == null) {
        break missingId;
      }

      id = R.id.debug_button_17;
      MaterialButton debugButton17 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton17 == null) {
        break missingId;
      }

      id = R.id.debug_button_18;
      MaterialButton debugButton18 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton18 == null) {
        break missingId;
      }

      id = R.id.debug_button_19;
      MaterialButton debugButton19 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton19 == null) {
        break missingId;
      }

      id = R.id.debug_button_20;
      MaterialButton debugButton20 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton20 == null) {
        break missingId;
      }

      id = R.id.debug_button_21;
      MaterialButton debugButton21 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton21 == null) {
        break missingId;
      }

      id = R.id.debug_button_22;
      MaterialButton debugButton22 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton22 == null) {
        break missingId;
      }

      id = R.id.debug_button_23;
      MaterialButton debugButton23 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton23 == null) {
        break missingId;
      }

      id = R.id.debug_button_24;
      MaterialButton debugButton24 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton24 == null) {
        break missingId;
      }

      id = R.id.debug_button_25;
      MaterialButton debugButton25 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton25 == null) {
        break missingId;
      }

      id = R.id.debug_button_26;
      MaterialButton debugButton26 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton26 == null) {
        break missingId;
      }

      id = R.id.debug_button_27;
      MaterialButton debugButton27 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton27 == null) {
        break missingId;
      }

      id = R.id.debug_button_28;
      MaterialButton debugButton28 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton28 == null) {
        break missingId;
      }

      id = R.id.debug_button_29;
      MaterialButton debugButton29 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton29 == null) {
        break missingId;
      }

      id = R.id.debug_button_30;
      MaterialButton debugButton30 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton30 == null) {
        break missingId;
      }

      id = R.id.debug_button_31;
      MaterialButton debugButton31 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton31 == null) {
        break missingId;
      }

      id = R.id.debug_button_32;
      MaterialButton debugButton32 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton32 == null) {
        break missingId;
      }

      id = R.id.debug_button_33;
      MaterialButton debugButton33 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton33 == null) {
        break missingId;
      }

      id = R.id.debug_button_34;
      MaterialButton debugButton34 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton34 == null) {
        break missingId;
      }

      id = R.id.debug_button_35;
      MaterialButton debugButton35 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton35 == null) {
        break missingId;
      }

      id = R.id.debug_button_36;
      MaterialButton debugButton36 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton36 == null) {
        break missingId;
      }

      id = R.id.debug_button_37;
      MaterialButton debugButton37 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton37 == null) {
        break missingId;
      }

      id = R.id.debug_button_38;
      MaterialButton debugButton38 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton38 == null) {
        break missingId;
      }

      id = R.id.debug_button_39;
      MaterialButton debugButton39 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton39 == null) {
        break missingId;
      }

      id = R.id.debug_button_40;
      MaterialButton debugButton40 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton40 == null) {
        break missingId;
      }

      id = R.id.debug_button_41;
      MaterialButton debugButton41 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton41 == null) {
        break missingId;
      }

      id = R.id.debug_button_42;
      MaterialButton debugButton42 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton42 == null) {
        break missingId;
      }

      id = R.id.debug_button_43;
      MaterialButton debugButton43 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton43 == null) {
        break missingId;
      }

      id = R.id.debug_button_44;
      MaterialButton debugButton44 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton44 == null) {
        break missingId;
      }

      id = R.id.debug_button_45;
      MaterialButton debugButton45 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton45 == null) {
        break missingId;
      }

      id = R.id.debug_button_46;
      MaterialButton debugButton46 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton46 == null) {
        break missingId;
      }

      // Required in the layout but not kept as a field.
      id = R.id.debug_section_layout_1;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      // debug_layout_1 is typed LinearLayout, so unlike the preceding presence-only check its
      // class matters. Another ViewGroup class carrying this ID fails the cast.
      id = R.id.debug_layout_1;
      LinearLayout debugLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout1 == null) {
        break missingId;
      }

      // Like debug_section_layout_1, this result is compared with null and then dropped. The
      // inferred type is plain View, so any view class passes, and the layout cannot remove or
      // rename this ID without breaking bind, even though no field refers to it.
      id = R.id.debug_section_layout_2;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_layout_2;
      LinearLayout debugLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout2 == null) {
        break missingId;
      }

      id = R.id.debug_layout_3;
      LinearLayout debugLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout3 == null) {
        break missingId;
      }

      // The checkbox run debug_check_box_2 to debug_check_box_16 comes after three layouts and one
      // section layout, so a missing debug_layout_3 is reported before any missing checkbox.
      id = R.id.debug_check_box_2;
      CheckBox debugCheckBox2 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox2 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_3;
      CheckBox debugCheckBox3 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox3 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_4;
      CheckBox debugCheckBox4 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox4 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_5;
      CheckBox debugCheckBox5 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox5 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_6;
      CheckBox debugCheckBox6 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox6 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_7;
      CheckBox debugCheckBox7 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox7 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_8;
      CheckBox debugCheckBox8 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox8 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_9;
      CheckBox debugCheckBox9 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox9 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_10;
      CheckBox debugCheckBox10 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox10 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_11;
      CheckBox debugCheckBox11 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox11 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_12;
      CheckBox debugCheckBox12 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox12 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_13;
      CheckBox debugCheckBox13 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox13 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_14;
      CheckBox debugCheckBox14 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox14 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_15;
      CheckBox debugCheckBox15 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox15 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_16;
      CheckBox debugCheckBox16 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox16 == null) {
        break missingId;
      }

      // This is a presence-only check with plain View typing. The scroll view stored below uses
      // different IDs and class checks.
      id = R.id.debug_section_scroll_view;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_layout_4;
      LinearLayout debugLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout4 == null) {
        break missingId;
      }

      // NestedScrollView typing means a layout using another scrolling container under this ID
      // throws ClassCastException here, before the null check.
      id = R.id.debug_scroll_view_1;
      NestedScrollView debugScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (debugScrollView1 == null) {
        break missingId;
      }

      id = R.id.debug_scroll_view_2;
      NestedScrollView debugScrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (debugScrollView2 == null) {
        break missingId;
      }

      // The view must be a TabLayout or a subclass of it; otherwise the assignment cast throws
      // before the null test.
      id = R.id.debug_tab_layout;
      TabLayout debugTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (debugTabLayout == null) {
        break missingId;
      }

      id = R.id.debug_view_1;
      // These lookups are inferred as View, so the generic call needs no narrowing cast and only
      // absence can stop the walk.
      View debugView1 = ViewBindings.findChildViewById(rootView, id);
      if (debugView1 == null) {
        break missingId;
      }

      id = R.id.debug_view_2;
      View debugView2 = ViewBindings.findChildViewById(rootView, id);
      if (debugView2 == null) {
        break missingId;
      }

      id = R.id.debug_view_3;
      View debugView3 = ViewBindings.findChildViewById(rootView, id);
      if (debugView3 == null) {
        break missingId;
      }

      id = R.id.debug_view_4;
      View debugView4 = ViewBindings.findChildViewById(rootView, id);
      if (debugView4 == null) {
        break missingId;
      }

      id = R.id.debug_view_5;
      View debugView5 = ViewBindings.findChildViewById(rootView, id);
      if (debugView5 == null) {
        break missingId;
      }

      id = R.id.debug_view_6;
      View debugView6 = ViewBindings.findChildViewById(rootView, id);
      if (debugView6 == null) {
        break missingId;
      }

      id = R.id.debug_edit_text;
      // An EditText or any subclass of it passes the cast. A plain TextView under this ID does
      // not.
      EditText debugEditText = ViewBindings.findChildViewById(rootView, id);
      if (debugEditText == null) {
        break missingId;
      }

      id = R.id.debug_text_view_1;
      TextView debugTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView1 == null) {
        break missingId;
      }

      id = R.id.debug_button_47;
      MaterialButton debugButton47 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton47 == null) {
        break missingId;
      }

      id = R.id.debug_button_48;
      MaterialButton debugButton48 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton48 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_2;
      TextView debugTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView2 == null) {
        break missingId;
      }

      // debug_section_layout_3 and debug_section_layout_4 are presence-only. Their order relative
      // to debug_layout_5 decides which ID is reported when several are absent.
      id = R.id.debug_section_layout_3;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_section_layout_4;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_layout_5;
      LinearLayout debugLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout5 == null) {
        break missingId;
      }

      // debug_section_layout_5 to debug_section_layout_8 are four consecutive presence-only checks
      // before debug_layout_6. All four must exist.
      id = R.id.debug_section_layout_5;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_section_layout_6;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_section_layout_7;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_section_layout_8;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_layout_6;
      LinearLayout debugLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout6 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_3;
      TextView debugTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView3 == null) {
        break missingId;
      }

      id = R.id.debug_button_49;
      MaterialButton debugButton49 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton49 == null) {
        break missingId;
      }

      // debug_check_box_17 to debug_check_box_20 run consecutively after debug_button_49. They are
      // then passed to the constructor in the same order.
      id = R.id.debug_check_box_17;
      CheckBox debugCheckBox17 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox17 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_18;
      CheckBox debugCheckBox18 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox18 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_19;
      CheckBox debugCheckBox19 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox19 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_20;
      CheckBox debugCheckBox20 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox20 == null) {
        break missingId;
      }

      id = R.id.debug_button_50;
      MaterialButton debugButton50 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton50 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_4;
      TextView debugTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView4 == null) {
        break missingId;
      }

      id = R.id.debug_radio_group_1;
      // A RadioGroup, or a subclass of it, is required for this ID.
      RadioGroup debugRadioGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (debugRadioGroup1 == null) {
        break missingId;
      }

      id = R.id.debug_radio_button_1;
      // The two radio buttons are checked for class and presence. The four option radio buttons
      // after them are checked for presence only.
      RadioButton debugRadioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (debugRadioButton1 == null) {
        break missingId;
      }

      id = R.id.debug_radio_button_2;
      RadioButton debugRadioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (debugRadioButton2 == null) {
        break missingId;
      }

      // debug_option_radio_button_1 to debug_option_radio_button_4 must exist but are never
      // stored. They are checked after debug_radio_button_2 and before debug_radio_button_3, and
      // that order decides which ID is reported when more than one is missing.
      id = R.id.debug_option_radio_button_1;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_option_radio_button_2;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_option_radio_button_3;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_option_radio_button_4;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_radio_button_3;
      RadioButton debugRadioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (debugRadioButton3 == null) {
        break missingId;
      }

      id = R.id.debug_button_51;
      MaterialButton debugButton51 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton51 == null) {
        break missingId;
      }

      // The second RadioGroup is stored. The debug_option_radio_group checked next is only tested
      // for presence.
      id = R.id.debug_radio_group_2;
      RadioGroup debugRadioGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (debugRadioGroup2 == null) {
        break missingId;
      }

      // This is a presence-only check with plain View typing, so any view class with this ID is
      // accepted.
      id = R.id.debug_option_radio_group;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_button_52;
      MaterialButton debugButton52 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton52 == null) {
        break missingId;
      }

      id = R.id.debug_button_53;
      MaterialButton debugButton53 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton53 == null) {
        break missingId;
      }

      id = R.id.debug_button_54;
      MaterialButton debugButton54 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton54 == null) {
        break missingId;
      }

      id = R.id.debug_layout_7;
      LinearLayout debugLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout7 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_5;
      TextView debugTextView5 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView5 == null) {
        break missingId;
      }

      // A SeekBar subclass also passes. A view of another class with this ID throws
      // ClassCastException during assignment.
      id = R.id.debug_seek_bar_1;
      SeekBar debugSeekBar1 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar1 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_6;
      TextView debugTextView6 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView6 == null) {
        break missingId;
      }

      // From here the lookups alternate LinearLayout and TextView, from debug_layout_8 with
      // debug_text_view_7 up to debug_layout_20 with debug_text_view_19. The fields and
      // constructor parameters follow the same interleaving.
      id = R.id.debug_layout_8;
      LinearLayout debugLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout8 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_7;
      TextView debugTextView7 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView7 == null) {
        break missingId;
      }

      id = R.id.debug_layout_9;
      LinearLayout debugLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout9 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_8;
      TextView debugTextView8 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView8 == null) {
        break missingId;
      }

      id = R.id.debug_layout_10;
      LinearLayout debugLayout10 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout10 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_9;
      TextView debugTextView9 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView9 == null) {
        break missingId;
      }

      id = R.id.debug_layout_11;
      LinearLayout debugLayout11 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout11 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_10;
      TextView debugTextView10 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView10 == null) {
        break missingId;
      }

      id = R.id.debug_layout_12;
      LinearLayout debugLayout12 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout12 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_11;
      TextView debugTextView11 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView11 == null) {
        break missingId;
      }

      id = R.id.debug_layout_13;
      LinearLayout debugLayout13 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout13 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_12;
      TextView debugTextView12 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView12 == null) {
        break missingId;
      }

      id = R.id.debug_layout_14;
      LinearLayout debugLayout14 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout14 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_13;
      TextView debugTextView13 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView13 == null) {
        break missingId;
      }

      id = R.id.debug_layout_15;
      LinearLayout debugLayout15 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout15 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_14;
      TextView debugTextView14 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView14 == null) {
        break missingId;
      }

      id = R.id.debug_layout_16;
      LinearLayout debugLayout16 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout16 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_15;
      TextView debugTextView15 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView15 == null) {
        break missingId;
      }

      id = R.id.debug_layout_17;
      LinearLayout debugLayout17 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout17 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_16;
      TextView debugTextView16 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView16 == null) {
        break missingId;
      }

      id = R.id.debug_layout_18;
      LinearLayout debugLayout18 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout18 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_17;
      TextView debugTextView17 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView17 == null) {
        break missingId;
      }

      id = R.id.debug_layout_19;
      LinearLayout debugLayout19 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout19 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_18;
      TextView debugTextView18 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView18 == null) {
        break missingId;
      }

      id = R.id.debug_layout_20;
      LinearLayout debugLayout20 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout20 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_19;
      TextView debugTextView19 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView19 == null) {
        break missingId;
      }

      // debug_layout_21 and debug_layout_22 break the alternation by coming back to back. After
      // them come two text views in a row, debug_text_view_20 and debug_text_view_21.
      id = R.id.debug_layout_21;
      LinearLayout debugLayout21 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout21 == null) {
        break missingId;
      }

      id = R.id.debug_layout_22;
      LinearLayout debugLayout22 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout22 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_20;
      TextView debugTextView20 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView20 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_21;
      TextView debugTextView21 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView21 == null) {
        break missingId;
      }

      id = R.id.debug_layout_23;
      LinearLayout debugLayout23 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout23 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_22;
      TextView debugTextView22 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView22 == null) {
        break missingId;
      }

      id = R.id.debug_layout_24;
      LinearLayout debugLayout24 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout24 == null) {
        break missingId;
      }

      // The six seek bars debug_seek_bar_2 to debug_seek_bar_7 are looked up back to back. Each
      // must be a SeekBar or a subclass of it.
      id = R.id.debug_seek_bar_2;
      SeekBar debugSeekBar2 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar2 == null) {
        break missingId;
      }

      id = R.id.debug_seek_bar_3;
      SeekBar debugSeekBar3 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar3 == null) {
        break missingId;
      }

      id = R.id.debug_seek_bar_4;
      SeekBar debugSeekBar4 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar4 == null) {
        break missingId;
      }

      id = R.id.debug_seek_bar_5;
      SeekBar debugSeekBar5 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar5 == null) {
        break missingId;
      }

      id = R.id.debug_seek_bar_6;
      SeekBar debugSeekBar6 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar6 == null) {
        break missingId;
      }

      id = R.id.debug_seek_bar_7;
      SeekBar debugSeekBar7 = ViewBindings.findChildViewById(rootView, id);
      if (debugSeekBar7 == null) {
        break missingId;
      }

      id = R.id.debug_button_55;
      MaterialButton debugButton55 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton55 == null) {
        break missingId;
      }

      id = R.id.debug_button_56;
      MaterialButton debugButton56 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton56 == null) {
        break missingId;
      }

      id = R.id.debug_switch_1;
      // SwitchMaterial is a Material Components class, so the layout must use it or a subclass of
      // it for debug_switch_1 to debug_switch_4.
      SwitchMaterial debugSwitch1 = ViewBindings.findChildViewById(rootView, id);
      if (debugSwitch1 == null) {
        break missingId;
      }

      id = R.id.debug_switch_2;
      SwitchMaterial debugSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (debugSwitch2 == null) {
        break missingId;
      }

      id = R.id.debug_switch_3;
      SwitchMaterial debugSwitch3 = ViewBindings.findChildViewById(rootView, id);
      if (debugSwitch3 == null) {
        break missingId;
      }

      id = R.id.debug_switch_4;
      SwitchMaterial debugSwitch4 = ViewBindings.findChildViewById(rootView, id);
      if (debugSwitch4 == null) {
        break missingId;
      }

      id = R.id.debug_button_57;
      MaterialButton debugButton57 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton57 == null) {
        break missingId;
      }

      // debug_label_text_view_1 is required but unstored, and checked just before the long run of
      // text views starting at debug_text_view_23.
      id = R.id.debug_label_text_view_1;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      // debug_text_view_23 to debug_text_view_45 are checked consecutively. Each is typed
      // TextView, so subclasses such as Button or EditText with these IDs also pass the cast.
      id = R.id.debug_text_view_23;
      TextView debugTextView23 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView23 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_24;
      TextView debugTextView24 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView24 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_25;
      TextView debugTextView25 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView25 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_26;
      TextView debugTextView26 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView26 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_27;
      TextView debugTextView27 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView27 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_28;
      TextView debugTextView28 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView28 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_29;
      TextView debugTextView29 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView29 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_30;
      TextView debugTextView30 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView30 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_31;
      TextView debugTextView31 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView31 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_32;
      TextView debugTextView32 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView32 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_33;
      TextView debugTextView33 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView33 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_34;
      TextView debugTextView34 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView34 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_35;
      TextView debugTextView35 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView35 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_36;
      TextView debugTextView36 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView36 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_37;
      TextView debugTextView37 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView37 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_38;
      TextView debugTextView38 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView38 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_39;
      TextView debugTextView39 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView39 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_40;
      TextView debugTextView40 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView40 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_41;
      TextView debugTextView41 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView41 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_42;
      TextView debugTextView42 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView42 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_43;
      TextView debugTextView43 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView43 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_44;
      TextView debugTextView44 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView44 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_45;
      TextView debugTextView45 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView45 == null) {
        break missingId;
      }

      // debug_label_text_view_2 to debug_label_text_view_4 are presence-only and sit between
      // debug_text_view_45 and debug_text_view_46.
      id = R.id.debug_label_text_view_2;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_label_text_view_3;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_label_text_view_4;
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        break missingId;
      }

      id = R.id.debug_text_view_46;
      TextView debugTextView46 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView46 == null) {
        break missingId;
      }

      id = R.id.debug_button_58;
      // This is the last MaterialButton lookup. It falls between two text views, matching the
      // position of debugButton58 in the field and parameter lists.
      MaterialButton debugButton58 = ViewBindings.findChildViewById(rootView, id);
      if (debugButton58 == null) {
        break missingId;
      }

      // debug_text_view_47 to debug_text_view_64 form the last text view run. They are followed
      // only by the two final checkboxes.
      id = R.id.debug_text_view_47;
      TextView debugTextView47 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView47 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_48;
      TextView debugTextView48 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView48 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_49;
      TextView debugTextView49 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView49 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_50;
      TextView debugTextView50 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView50 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_51;
      TextView debugTextView51 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView51 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_52;
      TextView debugTextView52 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView52 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_53;
      TextView debugTextView53 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView53 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_54;
      TextView debugTextView54 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView54 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_55;
      TextView debugTextView55 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView55 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_56;
      TextView debugTextView56 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView56 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_57;
      TextView debugTextView57 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView57 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_58;
      TextView debugTextView58 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView58 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_59;
      TextView debugTextView59 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView59 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_60;
      TextView debugTextView60 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView60 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_61;
      TextView debugTextView61 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView61 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_62;
      TextView debugTextView62 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView62 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_63;
      TextView debugTextView63 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView63 == null) {
        break missingId;
      }

      id = R.id.debug_text_view_64;
      TextView debugTextView64 = ViewBindings.findChildViewById(rootView, id);
      if (debugTextView64 == null) {
        break missingId;
      }

      id = R.id.debug_check_box_21;
      CheckBox debugCheckBox21 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox21 == null) {
        break missingId;
      }

      // This is the final lookup. Only when it succeeds does control reach the constructor call
      // below.
      id = R.id.debug_check_box_22;
      CheckBox debugCheckBox22 = ViewBindings.findChildViewById(rootView, id);
      if (debugCheckBox22 == null) {
        break missingId;
      }

      // The cast to LinearLayout happens here, after every lookup has passed. The arguments must
      // stay in exactly the declared parameter order, because many adjacent arguments share a type
      // and a swap would still compile.
      return new HomeFragmentDebugDialogBinding((LinearLayout) rootView, debugButton1,
          debugCheckBox1, debugButton2, debugButton3, debugButton4, debugButton5, debugButton6,
          debugButton7, debugButton8, debugButton9, debugButton10, debugButton11, debugButton12,
          debugButton13, debugButton14, debugButton15, debugButton16, debugButton17, debugButton18,
          debugButton19, debugButton20, debugButton21, debugButton22, debugButton23, debugButton24,
          debugButton25, debugButton26, debugButton27, debugButton28, debugButton29, debugButton30,
          debugButton31, debugButton32, debugButton33, debugButton34, debugButton35, debugButton36,
          debugButton37, debugButton38, debugButton39, debugButton40, debugButton41, debugButton42,
          debugButton43, debugButton44, debugButton45, debugButton46, debugLayout1, debugLayout2,
          debugLayout3, debugCheckBox2, debugCheckBox3, debugCheckBox4, debugCheckBox5,
          debugCheckBox6, debugCheckBox7, debugCheckBox8, debugCheckBox9, debugCheckBox10,
          debugCheckBox11, debugCheckBox12, debugCheckBox13, debugCheckBox14, debugCheckBox15,
          debugCheckBox16, debugLayout4, debugScrollView1, debugScrollView2, debugTabLayout,
          debugView1, debugView2, debugView3, debugView4, debugView5, debugView6, debugEditText,
          debugTextView1, debugButton47, debugButton48, debugTextView2, debugLayout5, debugLayout6,
          debugTextView3, debugButton49, debugCheckBox17, debugCheckBox18, debugCheckBox19,
          debugCheckBox20, debugButton50, debugTextView4, debugRadioGroup1, debugRadioButton1,
          debugRadioButton2, debugRadioButton3, debugButton51, debugRadioGroup2, debugButton52,
          debugButton53, debugButton54, debugLayout7, debugTextView5, debugSeekBar1, debugTextView6,
          debugLayout8, debugTextView7, debugLayout9, debugTextView8, debugLayout10, debugTextView9,
          debugLayout11, debugTextView10, debugLayout12, debugTextView11, debugLayout13,
          debugTextView12, debugLayout14, debugTextView13, debugLayout15, debugTextView14,
          debugLayout16, debugTextView15, debugLayout17, debugTextView16, debugLayout18,
          debugTextView17, debugLayout19, debugTextView18, debugLayout20, debugTextView19,
          debugLayout21, debugLayout22, debugTextView20, debugTextView21, debugLayout23,
          debugTextView22, debugLayout24, debugSeekBar2, debugSeekBar3, debugSeekBar4,
          debugSeekBar5, debugSeekBar6, debugSeekBar7, debugButton55, debugButton56, debugSwitch1,
          debugSwitch2, debugSwitch3, debugSwitch4, debugButton57, debugTextView23, debugTextView24,
          debugTextView25, debugTextView26, debugTextView27, debugTextView28, debugTextView29,
          debugTextView30, debugTextView31, debugTextView32, debugTextView33, debugTextView34,
          debugTextView35, debugTextView36, debugTextView37, debugTextView38, debugTextView39,
          debugTextView40, debugTextView41, debugTextView42, debugTextView43, debugTextView44,
          debugTextView45, debugTextView46, debugButton58, debugTextView47, debugTextView48,
          debugTextView49, debugTextView50, debugTextView51, debugTextView52, debugTextView53,
          debugTextView54, debugTextView55, debugTextView56, debugTextView57, debugTextView58,
          debugTextView59, debugTextView60, debugTextView61, debugTextView62, debugTextView63,
          debugTextView64, debugCheckBox21, debugCheckBox22);
    }
    // This line is reachable only through a break, so id holds the ID of the first missing view.
    // getResourceName returns the full resource name in package:type/entry form, ending for
    // example in id/debug_check_box_1, which is more readable in the message than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name, so it states exactly which
    // required ID is absent from the bound tree.
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
