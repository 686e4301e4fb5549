package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_vip.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityVipBindingImpl extends ActivityVipBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 10. The root keeps slot 0 without an entry.
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.btnModify, 2);
    sViewsWithIds.put(R.id.vipInfoList, 3);
    sViewsWithIds.put(R.id.btnLogout, 4);
    sViewsWithIds.put(R.id.confirmLayout, 5);
    sViewsWithIds.put(R.id.confirmTitle, 6);
    sViewsWithIds.put(R.id.confirmHint, 7);
    sViewsWithIds.put(R.id.editPassword, 8);
    sViewsWithIds.put(R.id.btnOK, 9);
    sViewsWithIds.put(R.id.btnCancel, 10);
  }

  public ActivityVipBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 11 slots: the root plus ten ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
  }

  private ActivityVipBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root in slot 0 is not kept. btnCancel is slot 10 but the second argument, because
    // parameters follow field names.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[10],
        (Button) bindings[4],
        (Button) bindings[2],
        (Button) bindings[9],
        (TextView) bindings[7],
        (ConstraintLayout) bindings[5],
        (TextView) bindings[6],
        (EditText) bindings[8],
        (ListView) bindings[3]);
    // Tags the root so the binding can be recovered from it.
    setRootTag(root);
  }
}
