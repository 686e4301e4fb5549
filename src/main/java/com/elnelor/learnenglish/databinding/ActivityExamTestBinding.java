/*
 * Holds the views of the exam test screen as public final fields, filled once by the protected
 * constructor, which only a subclass such as ActivityExamTestBindingImpl calls after it has found
 * the views. The constructor takes the views in alphabetical order of field name, not layout
 * order, and stores each one unchanged, so whatever the caller passes, null included, ends up in
 * the field.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_exam_test.xml that have an id, one final field each.
 */
public abstract class ActivityExamTestBinding extends NoVariablesBinding {
  /**
   * The root view itself: the Impl passes slot 0 of the mapped array here, the slot that holds the
   * tagged root.
   */
  public final ConstraintLayout backLayout;

  public final Button btnBack;

  public final Button btnCard;

  public final Button btnMark;

  public final Button btnNext;

  public final Button btnPrev;

  public final Button btnSelAnswer0;

  public final Button btnSelAnswer1;

  public final Button btnSelAnswer2;

  public final Button btnSelAnswer3;

  public final Button btnShowAnswer;

  public final ImageView imgResult;

  public final TextView textBook;

  public final TextView textCount;

  public final TextView textGroup;

  public final TextView textNum;

  public final TextView textQuest;

  public final TextView textResult;

  public final TextView textTitle;

  /**
   * The four answer buttons and the navigation buttons are all Button, so swapping two of these
   * arguments still compiles but wires the wrong view.
   */
  protected ActivityExamTestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout backLayout,
      Button btnBack,
      Button btnCard,
      Button btnMark,
      Button btnNext,
      Button btnPrev,
      Button btnSelAnswer0,
      Button btnSelAnswer1,
      Button btnSelAnswer2,
      Button btnSelAnswer3,
      Button btnShowAnswer,
      ImageView imgResult,
      TextView textBook,
      TextView textCount,
      TextView textGroup,
      TextView textNum,
      TextView textQuest,
      TextView textResult,
      TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.btnBack = btnBack;
    this.btnCard = btnCard;
    this.btnMark = btnMark;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.btnSelAnswer0 = btnSelAnswer0;
    this.btnSelAnswer1 = btnSelAnswer1;
    this.btnSelAnswer2 = btnSelAnswer2;
    this.btnSelAnswer3 = btnSelAnswer3;
    this.btnShowAnswer = btnShowAnswer;
    this.imgResult = imgResult;
    this.textBook = textBook;
    this.textCount = textCount;
    this.textGroup = textGroup;
    this.textNum = textNum;
    this.textQuest = textQuest;
    this.textResult = textResult;
    this.textTitle = textTitle;
  }
}
