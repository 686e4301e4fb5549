/*
 * Holds the views of the payment screen as public final fields, set once by the protected
 * constructor from views a subclass has found, with the arguments in alphabetical order of field
 * name. The fields are five buttons and one ImageButton, three text inputs, seven text views and
 * two ConstraintLayout containers, one of which is the root.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_scan_pay.xml that have an id, one final field each.
 */
public abstract class ActivityScanPayBinding extends NoVariablesBinding {
  public final ConstraintLayout backLayout;

  public final Button btnBack;

  public final Button btnCancel;

  public final Button btnOK;

  /**
   * ImageButton extends ImageView, not Button, so the Impl must cast slot 7 to ImageButton; a
   * Button cast there would throw at runtime.
   */
  public final ImageButton btnPayCode;

  public final Button btnRecord;

  public final Button btnUnlock;

  public final TextView confirmHint;

  public final ConstraintLayout confirmLayout;

  public final TextView confirmTitle;

  public final EditText editAlipay;

  public final EditText editNickName;

  public final EditText editRealName;

  public final TextView textBind;

  public final TextView textBook;

  public final TextView textHint;

  public final TextView textPrice;

  public final TextView textTime;

  /**
   * Seven TextView parameters run together at the end, so swapping two of them compiles but shows
   * text in the wrong view.
   */
  protected ActivityScanPayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout backLayout,
      Button btnBack,
      Button btnCancel,
      Button btnOK,
      ImageButton btnPayCode,
      Button btnRecord,
      Button btnUnlock,
      TextView confirmHint,
      ConstraintLayout confirmLayout,
      TextView confirmTitle,
      EditText editAlipay,
      EditText editNickName,
      EditText editRealName,
      TextView textBind,
      TextView textBook,
      TextView textHint,
      TextView textPrice,
      TextView textTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnOK = btnOK;
    this.btnPayCode = btnPayCode;
    this.btnRecord = btnRecord;
    this.btnUnlock = btnUnlock;
    this.confirmHint = confirmHint;
    this.confirmLayout = confirmLayout;
    this.confirmTitle = confirmTitle;
    this.editAlipay = editAlipay;
    this.editNickName = editNickName;
    this.editRealName = editRealName;
    this.textBind = textBind;
    this.textBook = textBook;
    this.textHint = textHint;
    this.textPrice = textPrice;
    this.textTime = textTime;
  }
}
