/*
 * Holds five views of the test-ready screen as public final fields, set once by the protected
 * constructor, in alphabetical order of field name, from views a subclass has found.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_test_ready.xml that have an id, one final field each.
 */
public abstract class ActivityTestReadyBinding extends NoVariablesBinding {
  public final ConstraintLayout backLayout;

  public final Button btnBack;

  /**
   * textBook, textGroup and textTitle are all TextView, so the caller must keep their order.
   */
  public final TextView textBook;

  public final TextView textGroup;

  public final TextView textTitle;

  protected ActivityTestReadyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout backLayout,
      Button btnBack,
      TextView textBook,
      TextView textGroup,
      TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.btnBack = btnBack;
    this.textBook = textBook;
    this.textGroup = textGroup;
    this.textTitle = textTitle;
  }
}
