package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_vip_modify.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityVipModifyBindingImpl extends ActivityVipModifyBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 8. The root uses slot 0 with no entry.
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.btnModPass, 2);
    sViewsWithIds.put(R.id.editNickName, 3);
    sViewsWithIds.put(R.id.editPhoneNum, 4);
    sViewsWithIds.put(R.id.editEmail, 5);
    sViewsWithIds.put(R.id.editQQ, 6);
    sViewsWithIds.put(R.id.editWW, 7);
    sViewsWithIds.put(R.id.btnSubmit, 8);
  }

  public ActivityVipModifyBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 9 slots: the root plus eight ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private ActivityVipModifyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is not passed. editEmail is slot 5 but comes fourth, because parameters follow field
    // names.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[2],
        (Button) bindings[8],
        (EditText) bindings[5],
        (EditText) bindings[3],
        (EditText) bindings[4],
        (EditText) bindings[6],
        (EditText) bindings[7]);
    // Tags the root so the binding can be found from it.
    setRootTag(root);
  }
}
