/*
 * Holds the views of the login screen as public final fields, assigned once by the protected
 * constructor, in alphabetical order of field name, from views a subclass has found.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Views of activity_login.xml that have an id, one final field each.
 */
public abstract class ActivityLoginBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnGetPass;

  public final Button btnLogin;

  public final Button btnRegister;

  public final EditText editAccount;

  public final EditText editPassword;

  public final TextView textHint;

  /**
   * Four Button and two EditText parameters sit side by side, so the Impl must keep their order; a
   * swap compiles but puts, say, the register button in btnLogin.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnGetPass,
      Button btnLogin,
      Button btnRegister,
      EditText editAccount,
      EditText editPassword,
      TextView textHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnGetPass = btnGetPass;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.editAccount = editAccount;
    this.editPassword = editPassword;
    this.textHint = textHint;
  }
}
