/*
 * Holds the views of the registration screen as public final fields, set once by the protected
 * constructor from views a subclass has found. They are nine text inputs, two Group helpers, two
 * buttons and a title. The arguments come in alphabetical order of field name, not layout order.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

/**
 * Views of activity_register.xml that have an id, one final field each.
 */
public abstract class ActivityRegisterBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnRegister;

  public final EditText editAccount;

  public final EditText editEmail;

  public final EditText editNickName;

  public final EditText editPassword;

  public final EditText editPassword2;

  public final EditText editPhoneNum;

  public final EditText editQQ;

  public final EditText editRecommend;

  public final EditText editWW;

  /**
   * groupInfo and groupReg are ConstraintLayout Group helpers that share a type, so the Impl must
   * not swap their slots, 13 and 8.
   */
  public final Group groupInfo;

  public final Group groupReg;

  public final TextView textTitle;

  /**
   * Nine EditText parameters come in a row, so a swap compiles silently and binds the wrong input.
   */
  protected ActivityRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnRegister,
      EditText editAccount,
      EditText editEmail,
      EditText editNickName,
      EditText editPassword,
      EditText editPassword2,
      EditText editPhoneNum,
      EditText editQQ,
      EditText editRecommend,
      EditText editWW,
      Group groupInfo,
      Group groupReg,
      TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnRegister = btnRegister;
    this.editAccount = editAccount;
    this.editEmail = editEmail;
    this.editNickName = editNickName;
    this.editPassword = editPassword;
    this.editPassword2 = editPassword2;
    this.editPhoneNum = editPhoneNum;
    this.editQQ = editQQ;
    this.editRecommend = editRecommend;
    this.editWW = editWW;
    this.groupInfo = groupInfo;
    this.groupReg = groupReg;
    this.textTitle = textTitle;
  }
}
