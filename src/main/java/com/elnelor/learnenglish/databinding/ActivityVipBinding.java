/*
 * Holds ten views of the VIP screen as final fields, set once by the constructor that
 * ActivityVipBindingImpl calls. The views come from slots 1 to 10 of mapBindings, and the root is
 * not one of them.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_vip.xml that have an id, one final field each.
 */
public abstract class ActivityVipBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnCancel;

  public final Button btnLogout;

  public final Button btnModify;

  public final Button btnOK;

  public final TextView confirmHint;

  public final ConstraintLayout confirmLayout;

  public final TextView confirmTitle;

  public final EditText editPassword;

  public final ListView vipInfoList;

  /**
   * Arguments are matched by position, and the five Buttons in a row are easy to mix up. For
   * example, btnCancel is slot 10 but comes second here, so order must follow this list, not the
   * slot numbers.
   */
  protected ActivityVipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnCancel,
      Button btnLogout,
      Button btnModify,
      Button btnOK,
      TextView confirmHint,
      ConstraintLayout confirmLayout,
      TextView confirmTitle,
      EditText editPassword,
      ListView vipInfoList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnLogout = btnLogout;
    this.btnModify = btnModify;
    this.btnOK = btnOK;
    this.confirmHint = confirmHint;
    this.confirmLayout = confirmLayout;
    this.confirmTitle = confirmTitle;
    this.editPassword = editPassword;
    this.vipInfoList = vipInfoList;
  }
}
