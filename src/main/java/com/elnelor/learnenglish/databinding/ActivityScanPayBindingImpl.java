/*
 * Builds an ActivityScanPayBinding from an inflated root. The public constructor has mapBindings
 * fill an 18-slot array, slot 0 with the root and slots 1 to 17 from the id table. The private
 * constructor casts each slot and passes it up in field order before tagging the root.
 */
package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_scan_pay.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityScanPayBindingImpl extends ActivityScanPayBinding {

  /**
   * Id-to-slot table, built once per class load and shared by every instance.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.btnRecord, 2);
    sViewsWithIds.put(R.id.textBook, 3);
    sViewsWithIds.put(R.id.textPrice, 4);
    sViewsWithIds.put(R.id.textBind, 5);
    sViewsWithIds.put(R.id.textTime, 6);
    sViewsWithIds.put(R.id.btnPayCode, 7);
    sViewsWithIds.put(R.id.btnUnlock, 8);
    sViewsWithIds.put(R.id.textHint, 9);
    sViewsWithIds.put(R.id.confirmLayout, 10);
    sViewsWithIds.put(R.id.confirmTitle, 11);
    sViewsWithIds.put(R.id.confirmHint, 12);
    sViewsWithIds.put(R.id.editAlipay, 13);
    sViewsWithIds.put(R.id.editRealName, 14);
    sViewsWithIds.put(R.id.editNickName, 15);
    sViewsWithIds.put(R.id.btnOK, 16);
    sViewsWithIds.put(R.id.btnCancel, 17);
  }

  public ActivityScanPayBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 18 is the highest slot, 17 for btnCancel, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
  }

  private ActivityScanPayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example: btnOK and btnCancel were listed as slots 16 and 17, and because field order puts
    // btnCancel first, the arguments read bindings[17] and then bindings[16]. Missing views leave
    // their slots and fields null, and a view of the wrong type throws ClassCastException.
    super(bindingComponent, root, 0,
        (ConstraintLayout) bindings[0],
        (Button) bindings[1],
        (Button) bindings[17],
        (Button) bindings[16],
        (ImageButton) bindings[7],
        (Button) bindings[2],
        (Button) bindings[8],
        (TextView) bindings[12],
        (ConstraintLayout) bindings[10],
        (TextView) bindings[11],
        (EditText) bindings[13],
        (EditText) bindings[15],
        (EditText) bindings[14],
        (TextView) bindings[5],
        (TextView) bindings[3],
        (TextView) bindings[9],
        (TextView) bindings[4],
        (TextView) bindings[6]);
    setRootTag(root);
  }
}
