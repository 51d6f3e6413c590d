/*
 * Holds typed references to the views of the person screen layout, so callers can use them without
 * looking up ids again. inflate builds the layout tree without attaching it and passes the tree's
 * root to bind. bind looks up every required child id in a fixed order. If all are found, it
 * passes them to the constructor, which stores them in final fields; the first id that cannot be
 * found is instead reported by its resource name through InsetsApplier.fail. getRoot hands the
 * FrameLayout root back to whoever displays it.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.yy.yycampro.person.R;

import unnamed.InsetsApplier;

/**
 * Every public field is final and annotated non-null; bind constructs an instance only after every
 * lookup has succeeded.
 */
public final class ActivityPersonBinding implements ViewBinding {
  /**
   * This is the top of the inflated tree. bind casts the view it receives to FrameLayout, so the
   * layout's top element must be a FrameLayout.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final ConstraintLayout profileLayout;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final LinearLayout thirdRow;

  @NonNull
  public final LinearLayout fourthRow;

  @NonNull
  public final LinearLayout fifthRow;

  @NonNull
  public final LinearLayout sixthRow;

  @NonNull
  public final LinearLayout seventhRow;

  @NonNull
  public final LinearLayout eighthRow;

  @NonNull
  public final LinearLayout ninthRow;

  @NonNull
  public final LinearLayout tenthRow;

  @NonNull
  public final LinearLayout eleventhRow;

  @NonNull
  public final LinearLayout twelfthRow;

  @NonNull
  public final AppCompatImageView arrowIcon;

  @NonNull
  public final LinearLayout thirteenthRow;

  @NonNull
  public final LinearLayout fourteenthRow;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView idText;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * The rows PersonActivity sets up under its own names.
   */
  @NonNull
  public final LinearLayout hiddenMenuItem;

  @NonNull
  public final LinearLayout firstMenuItem;

  @NonNull
  public final LinearLayout secondMenuItem;

  @NonNull
  public final LinearLayout thirdMenuItem;

  @NonNull
  public final LinearLayout fourthMenuItem;

  /** The new-version dot, where the layout has one. */
  @Nullable
  public final View indicator;

  /**
   * Parameters are stored exactly as given, with no checks. Most of them are LinearLayout, so
   * swapping two row arguments still compiles but wires the wrong views. For example, exchanging
   * thirteenthRow and fourteenthRow, which follow arrowIcon, would go unnoticed by the compiler.
   */
  public ActivityPersonBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull ConstraintLayout profileLayout,
      @NonNull ShapeableImageView avatarImage, @NonNull LinearLayout firstRow,
      @NonNull LinearLayout secondRow, @NonNull LinearLayout thirdRow,
      @NonNull LinearLayout fourthRow, @NonNull LinearLayout fifthRow,
      @NonNull LinearLayout sixthRow, @NonNull LinearLayout seventhRow,
      @NonNull LinearLayout eighthRow, @NonNull LinearLayout ninthRow,
      @NonNull LinearLayout tenthRow, @NonNull LinearLayout eleventhRow,
      @NonNull LinearLayout twelfthRow, @NonNull AppCompatImageView arrowIcon,
      @NonNull LinearLayout thirteenthRow, @NonNull LinearLayout fourteenthRow,
      @NonNull TextView nameText, @NonNull TextView idText,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.profileLayout = profileLayout;
    this.avatarImage = avatarImage;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.fifthRow = fifthRow;
    this.sixthRow = sixthRow;
    this.seventhRow = seventhRow;
    this.eighthRow = eighthRow;
    this.ninthRow = ninthRow;
    this.tenthRow = tenthRow;
    this.eleventhRow = eleventhRow;
    this.twelfthRow = twelfthRow;
    this.arrowIcon = arrowIcon;
    this.thirteenthRow = thirteenthRow;
    this.fourteenthRow = fourteenthRow;
    this.nameText = nameText;
    this.idText = idText;
    this.fragmentContainer = fragmentContainer;
    this.hiddenMenuItem = eighthRow;
    this.firstMenuItem = thirteenthRow;
    this.secondMenuItem = thirdRow;
    this.thirdMenuItem = twelfthRow;
    this.fourthMenuItem = firstRow;
    this.indicator = rootView.findViewById(com.yy.yycampro.person.R.id.indicator);
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Builds the tree and then binds it. The tree is always inflated unattached, so bind receives
   * the layout's own root rather than the parent.
   */
  public static ActivityPersonBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater returns the inflated root itself; when parent is
    // non-null, it also gives that root layout params generated by parent.
    View root = inflater.inflate(2131558436, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break skips the constructor and falls through to the error report
    // below it; reaching the return inside the block means every view was found.
    missingId: {
      // id is set before each lookup so that it always names the view being searched when a break
      // happens. For example, if backButton is present but profileLayout is absent, id equals
      // R.id.profileLayout at the break.
      id = R.id.backButton;
      // ViewBindings.findChildViewById searches the views below rootView, not rootView itself, so
      // an id placed on the root element would not be found here.
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      ConstraintLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.firstRow;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.secondRow;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.thirdRow;
      LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.fourthRow;
      LinearLayout fourthRow = ViewBindings.findChildViewById(rootView, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = R.id.fifthRow;
      LinearLayout fifthRow = ViewBindings.findChildViewById(rootView, id);
      if (fifthRow == null) {
        break missingId;
      }

      id = R.id.sixthRow;
      LinearLayout sixthRow = ViewBindings.findChildViewById(rootView, id);
      if (sixthRow == null) {
        break missingId;
      }

      id = R.id.seventhRow;
      LinearLayout seventhRow = ViewBindings.findChildViewById(rootView, id);
      if (seventhRow == null) {
        break missingId;
      }

      id = R.id.eighthRow;
      LinearLayout eighthRow = ViewBindings.findChildViewById(rootView, id);
      if (eighthRow == null) {
        break missingId;
      }

      id = R.id.ninthRow;
      LinearLayout ninthRow = ViewBindings.findChildViewById(rootView, id);
      if (ninthRow == null) {
        break missingId;
      }

      id = R.id.tenthRow;
      LinearLayout tenthRow = ViewBindings.findChildViewById(rootView, id);
      if (tenthRow == null) {
        break missingId;
      }

      id = R.id.eleventhRow;
      LinearLayout eleventhRow = ViewBindings.findChildViewById(rootView, id);
      if (eleventhRow == null) {
        break missingId;
      }

      id = R.id.twelfthRow;
      LinearLayout twelfthRow = ViewBindings.findChildViewById(rootView, id);
      if (twelfthRow == null) {
        break missingId;
      }

      id = R.id.arrowIcon;
      AppCompatImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      // The layout must also contain scrollView, and llContent below it. Both are required here,
      // yet neither is passed to the constructor.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.thirteenthRow;
      LinearLayout thirteenthRow = ViewBindings.findChildViewById(rootView, id);
      if (thirteenthRow == null) {
        break missingId;
      }

      id = R.id.fourteenthRow;
      LinearLayout fourteenthRow = ViewBindings.findChildViewById(rootView, id);
      if (fourteenthRow == null) {
        break missingId;
      }

      id = R.id.llContent;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // This cast runs only after llContent is found. A root of the wrong type therefore throws
      // ClassCastException once all earlier ids exist, and never goes through InsetsApplier.fail.
      FrameLayout rootView1 = (FrameLayout) rootView;

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.idText;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. rootView1 is passed instead of
      // rootView so that the field gets the FrameLayout type.
      return new ActivityPersonBinding(rootView1, backButton, profileLayout,
          avatarImage, firstRow, secondRow, thirdRow, fourthRow, fifthRow, sixthRow, seventhRow,
          eighthRow, ninthRow, tenthRow, eleventhRow, twelfthRow, arrowIcon, thirteenthRow,
          fourteenthRow, nameText, idText, fragmentContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    // Reached only when InsetsApplier.fail returns normally.
    return null;
  }
}
