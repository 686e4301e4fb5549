/*
 * Holds the eight views of the profile-edit screen as final fields. ActivityVipModifyBindingImpl
 * fills them from slots 1 to 8 of mapBindings and does not keep the root as a field.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Views of activity_vip_modify.xml that have an id, one final field each.
 */
public abstract class ActivityVipModifyBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnModPass;

  public final Button btnSubmit;

  public final EditText editEmail;

  public final EditText editNickName;

  public final EditText editPhoneNum;

  public final EditText editQQ;

  public final EditText editWW;

  /**
   * The five EditText parameters must keep this order. The Impl passes editEmail from slot 5
   * before editNickName from slot 3, so the slot numbers do not give the order.
   */
  protected ActivityVipModifyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnModPass,
      Button btnSubmit,
      EditText editEmail,
      EditText editNickName,
      EditText editPhoneNum,
      EditText editQQ,
      EditText editWW) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnModPass = btnModPass;
    this.btnSubmit = btnSubmit;
    this.editEmail = editEmail;
    this.editNickName = editNickName;
    this.editPhoneNum = editPhoneNum;
    this.editQQ = editQQ;
    this.editWW = editWW;
  }
}
