/*
 * Binds the view_title layout and exposes the title bar's back and menu icons, its left and right
 * menu containers, and its three title texts as typed fields. inflate creates the tree unattached,
 * adds it to the parent only when asked, and hands it to bind. bind looks up each child in a fixed
 * order and builds the binding only when all seven exist. The first missing child stops the
 * search, and its resource name goes into the error message. The root must be a RelativeLayout.
 */
package com.yy.yycampro.baselib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yy.yycampro.baselib.R;

import unnamed.InsetsApplier;

/**
 * Every field is final and set once by the constructor, so a binding always refers to the views of
 * a single inflated tree.
 */
public final class ViewTitleBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ivTitleBack;

  @NonNull
  public final AppCompatImageView ivTitleMenu;

  @NonNull
  public final LinearLayout leftMenuContainer;

  @NonNull
  public final LinearLayout rightMenuContainer;

  @NonNull
  public final AppCompatTextView tvTitleCenter;

  @NonNull
  public final AppCompatTextView tvTitleLeft;

  /**
   * Unlike the other two titles, this one is typed as a plain TextView, so the layout may use any
   * TextView subclass here.
   */
  @NonNull
  public final TextView tvTitleRight;

  /**
   * The names TitleView reads: its left and right containers and icons, the left and right texts
   * and the centre title.
   */
  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final AppCompatImageView rightIcon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final AppCompatTextView actionText;

  public ViewTitleBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView ivTitleBack,
      @NonNull AppCompatImageView ivTitleMenu, @NonNull LinearLayout leftMenuContainer,
      @NonNull LinearLayout rightMenuContainer, @NonNull AppCompatTextView tvTitleCenter,
      @NonNull AppCompatTextView tvTitleLeft, @NonNull TextView tvTitleRight) {
    this.rootView = rootView;
    this.ivTitleBack = ivTitleBack;
    this.ivTitleMenu = ivTitleMenu;
    this.leftMenuContainer = leftMenuContainer;
    this.rightMenuContainer = rightMenuContainer;
    this.tvTitleCenter = tvTitleCenter;
    this.tvTitleLeft = tvTitleLeft;
    this.tvTitleRight = tvTitleRight;
    this.leftContainer = leftMenuContainer;
    this.leftIcon = ivTitleBack;
    this.titleText = tvTitleLeft;
    this.rightContainer = rightMenuContainer;
    this.rightIcon = ivTitleMenu;
    this.subtitleText = tvTitleRight;
    this.actionText = tvTitleCenter;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  public static ViewTitleBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The tree is inflated unattached so that attachment happens at most once, below. A null
    // parent works only when attachToParent is false.
    View root = inflater.inflate(R.layout.view_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTitleBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, after a break, it names the missing view. For
    // example, if iv_title_menu is absent, iv_title_back has already passed and id equals
    // R.id.iv_title_menu.
    int id;
    missingId: {
      id = R.id.iv_title_back;
      AppCompatImageView ivTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleBack == null) {
        break missingId;
      }

      id = R.id.iv_title_menu;
      AppCompatImageView ivTitleMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleMenu == null) {
        break missingId;
      }

      id = R.id.left_menu_container;
      LinearLayout leftMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuContainer == null) {
        break missingId;
      }

      id = R.id.right_menu_container;
      LinearLayout rightMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightMenuContainer == null) {
        break missingId;
      }

      id = R.id.tv_title_center;
      AppCompatTextView tvTitleCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCenter == null) {
        break missingId;
      }

      id = R.id.tv_title_left;
      AppCompatTextView tvTitleLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLeft == null) {
        break missingId;
      }

      id = R.id.tv_title_right;
      TextView tvTitleRight = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRight == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups returned non-null. The cast requires the
      // layout's root to be a RelativeLayout.
      return new ViewTitleBinding((RelativeLayout) rootView, ivTitleBack, ivTitleMenu,
          leftMenuContainer, rightMenuContainer, tvTitleCenter, tvTitleLeft, tvTitleRight);
    }
    // The numeric id is turned into its package:type/name form, so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    InsetsApplier.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
