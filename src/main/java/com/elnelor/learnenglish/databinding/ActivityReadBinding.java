/*
 * Holds the views of the reading screen as public final fields, set once by the protected
 * constructor from views a subclass has found. They are the root and three further
 * ConstraintLayout containers, six buttons, two lists, a hint label and a lesson image. The
 * arguments come in alphabetical order of field name, which differs from the layout order the Impl
 * uses for slots.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of activity_read.xml that have an id, one final field each.
 */
public abstract class ActivityReadBinding extends NoVariablesBinding {
  /**
   * Filled from slot 0, the root of the layout.
   */
  public final ConstraintLayout backLayout;

  public final ConstraintLayout bottomLayout;

  public final Button btnBack;

  public final Button btnCategory;

  public final Button btnFullScreen;

  public final Button btnMark;

  public final Button btnRepeat;

  public final Button btnSet;

  /**
   * categoryList and markList are both RecyclerView, so swapping their arguments compiles but
   * hands each the other's view.
   */
  public final RecyclerView categoryList;

  public final TextView hintLabel;

  public final ImageView imgLesson;

  public final RecyclerView markList;

  public final ConstraintLayout setLayout;

  public final ConstraintLayout topLayout;

  protected ActivityReadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout backLayout,
      ConstraintLayout bottomLayout,
      Button btnBack,
      Button btnCategory,
      Button btnFullScreen,
      Button btnMark,
      Button btnRepeat,
      Button btnSet,
      RecyclerView categoryList,
      TextView hintLabel,
      ImageView imgLesson,
      RecyclerView markList,
      ConstraintLayout setLayout,
      ConstraintLayout topLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.bottomLayout = bottomLayout;
    this.btnBack = btnBack;
    this.btnCategory = btnCategory;
    this.btnFullScreen = btnFullScreen;
    this.btnMark = btnMark;
    this.btnRepeat = btnRepeat;
    this.btnSet = btnSet;
    this.categoryList = categoryList;
    this.hintLabel = hintLabel;
    this.imgLesson = imgLesson;
    this.markList = markList;
    this.setLayout = setLayout;
    this.topLayout = topLayout;
  }
}
