/*
 * Builds an ActivityRegisterBinding from an inflated root. The public constructor has mapBindings
 * fill a 15-slot array from the id table, and the private constructor casts the slots, passes them
 * up in field order, then tags the root. Slot 0, the root, is not passed to any field.
 */
package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_register.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityRegisterBindingImpl extends ActivityRegisterBinding {

  /**
   * Id-to-slot table, built once per class load and shared by all instances.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.textTitle, 2);
    sViewsWithIds.put(R.id.editAccount, 3);
    sViewsWithIds.put(R.id.editPassword, 4);
    sViewsWithIds.put(R.id.editPassword2, 5);
    sViewsWithIds.put(R.id.editPhoneNum, 6);
    sViewsWithIds.put(R.id.editRecommend, 7);
    sViewsWithIds.put(R.id.groupReg, 8);
    sViewsWithIds.put(R.id.editNickName, 9);
    sViewsWithIds.put(R.id.editEmail, 10);
    sViewsWithIds.put(R.id.editQQ, 11);
    sViewsWithIds.put(R.id.editWW, 12);
    sViewsWithIds.put(R.id.groupInfo, 13);
    sViewsWithIds.put(R.id.btnRegister, 14);
  }

  public ActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 15 slots: the root at 0, plus slots 1 to 14 from the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
  }

  private ActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example: R.id.editEmail maps to slot 10, so editEmail, fourth in field order, gets
    // bindings[10]. A view that is not found leaves null in its slot and field.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[14],
        (EditText) bindings[3],
        (EditText) bindings[10],
        (EditText) bindings[9],
        (EditText) bindings[4],
        (EditText) bindings[5],
        (EditText) bindings[6],
        (EditText) bindings[11],
        (EditText) bindings[7],
        (EditText) bindings[12],
        (Group) bindings[13],
        (Group) bindings[8],
        (TextView) bindings[2]);
    setRootTag(root);
  }
}
