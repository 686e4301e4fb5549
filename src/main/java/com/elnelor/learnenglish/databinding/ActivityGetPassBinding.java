/*
 * Holds the views of the password screen as public final fields, set once by the protected
 * constructor from views a subclass has already found; the arguments come in alphabetical order of
 * field name.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.Guideline;

/**
 * Views of activity_get_pass.xml that have an id, one final field each.
 */
public abstract class ActivityGetPassBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnSubmit;

  public final EditText editInfo0;

  public final EditText editInfo1;

  public final EditText editInfo2;

  /**
   * editPassword and editPassword2 share a type, so their arguments can be swapped without a
   * compile error.
   */
  public final EditText editPassword;

  public final EditText editPassword2;

  /**
   * A ConstraintLayout Guideline, a layout helper rather than a visible widget; the Impl fills it
   * from slot 5.
   */
  public final Guideline guidelinePass;

  protected ActivityGetPassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnSubmit,
      EditText editInfo0,
      EditText editInfo1,
      EditText editInfo2,
      EditText editPassword,
      EditText editPassword2,
      Guideline guidelinePass) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.editInfo0 = editInfo0;
    this.editInfo1 = editInfo1;
    this.editInfo2 = editInfo2;
    this.editPassword = editPassword;
    this.editPassword2 = editPassword2;
    this.guidelinePass = guidelinePass;
  }
}
