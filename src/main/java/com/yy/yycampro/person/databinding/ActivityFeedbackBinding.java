/*
 * Holds typed view references for a screen rooted at a ConstraintLayout that also serves as
 * contentLayout. inflate creates the detached tree, attaches it only on request, and returns
 * bind's result. bind walks fourteen child IDs in a fixed order and leaves through the labelled
 * block at the first null. On success it keeps two edit fields, an image view, a RecyclerView,
 * four labels and the TitleView. Every listed ID must be present in the layout for construction to
 * succeed, not only the views that end up in fields.
 */
package com.yy.yycampro.person.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.framework.widget.TitleView;

import unnamed.InsetsApplier;

public final class ActivityFeedbackBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatEditText inputEdit;

  @NonNull
  public final AppCompatEditText contactEdit;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final RecyclerView imageList;

  @NonNull
  public final TextView questionLabel;

  @NonNull
  public final TextView typeLabel;

  @NonNull
  public final TextView contactLabel;

  @NonNull
  public final TextView tipLabel;

  @NonNull
  public final TitleView titleView;

  public ActivityFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatEditText inputEdit,
      @NonNull AppCompatEditText contactEdit, @NonNull AppCompatImageView imageView,
      @NonNull RecyclerView imageList, @NonNull TextView questionLabel,
      @NonNull TextView typeLabel, @NonNull TextView contactLabel, @NonNull TextView tipLabel,
      @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.inputEdit = inputEdit;
    this.contactEdit = contactEdit;
    this.imageView = imageView;
    this.imageList = imageList;
    this.questionLabel = questionLabel;
    this.typeLabel = typeLabel;
    this.contactLabel = contactLabel;
    this.tipLabel = tipLabel;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ActivityFeedbackBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, which bind casts to ConstraintLayout. The
    // addView below runs only when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(2131558431, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Because this ConstraintLayout child is checked first, a layout missing several views
      // reports this ID before any other.
      id = 2131362177;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      // contentLayout is the root cast to ConstraintLayout. A root of another type throws
      // ClassCastException here, after only the first lookup has passed.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362307;
      AppCompatEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = 2131362311;
      AppCompatEditText contactEdit = ViewBindings.findChildViewById(rootView, id);
      if (contactEdit == null) {
        break missingId;
      }

      id = 2131362752;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363407;
      RecyclerView imageList = ViewBindings.findChildViewById(rootView, id);
      if (imageList == null) {
        break missingId;
      }

      id = 2131363835;
      TextView questionLabel = ViewBindings.findChildViewById(rootView, id);
      if (questionLabel == null) {
        break missingId;
      }

      // The lookups run in ascending ID order. Changing that order only changes which view is
      // reported when several are missing, not whether bind succeeds.
      id = 2131363864;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = 2131363915;
      TextView typeLabel = ViewBindings.findChildViewById(rootView, id);
      if (typeLabel == null) {
        break missingId;
      }

      id = 2131363916;
      TextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      // Each remaining label is required in the same way, so the absence of any one of them ends
      // bind at the error path.
      id = 2131363984;
      TextView otherLabel = ViewBindings.findChildViewById(rootView, id);
      if (otherLabel == null) {
        break missingId;
      }

      id = 2131363986;
      TextView contactLabel = ViewBindings.findChildViewById(rootView, id);
      if (contactLabel == null) {
        break missingId;
      }

      id = 2131363987;
      TextView text6 = ViewBindings.findChildViewById(rootView, id);
      if (text6 == null) {
        break missingId;
      }

      id = 2131363988;
      TextView tipLabel = ViewBindings.findChildViewById(rootView, id);
      if (tipLabel == null) {
        break missingId;
      }

      id = 2131364079;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // rootView and contentLayout receive the same object, so either field reaches the root.
      return new ActivityFeedbackBinding((ConstraintLayout) rootView, contentLayout, inputEdit,
          contactEdit, imageView, imageList, questionLabel, typeLabel, contactLabel, tipLabel,
          titleView);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. This
    // runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
