/*
 * Holds the five views of the password-change screen. ActivityVipModPassBindingImpl passes them
 * from slots 1 to 5 of mapBindings, and the root is not kept as a field.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Views of activity_vip_mod_pass.xml that have an id, one final field each.
 */
public abstract class ActivityVipModPassBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnSubmit;

  public final EditText editOldPass;

  public final EditText editPassword;

  public final EditText editPassword2;

  /**
   * The three EditTexts are matched by position, so swapping two of them compiles but connects the
   * wrong input to a field.
   */
  protected ActivityVipModPassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnSubmit,
      EditText editOldPass,
      EditText editPassword,
      EditText editPassword2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.editOldPass = editOldPass;
    this.editPassword = editPassword;
    this.editPassword2 = editPassword2;
  }
}
