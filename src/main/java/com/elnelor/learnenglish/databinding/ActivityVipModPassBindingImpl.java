package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_vip_mod_pass.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityVipModPassBindingImpl extends ActivityVipModPassBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 5. Slot 0 is the root and is not listed.
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.editOldPass, 2);
    sViewsWithIds.put(R.id.editPassword, 3);
    sViewsWithIds.put(R.id.editPassword2, 4);
    sViewsWithIds.put(R.id.btnSubmit, 5);
  }

  public ActivityVipModPassBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 6 slots: the root plus five ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivityVipModPassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is dropped. btnSubmit is slot 5 but the second argument, in field-name order.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[5],
        (EditText) bindings[2],
        (EditText) bindings[3],
        (EditText) bindings[4]);
    // Tags the root for later lookup of this binding.
    setRootTag(root);
  }
}
