package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_login.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers follow the order of views in the layout, not field order. Slot 0 is left for
    // the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.textHint, 2);
    sViewsWithIds.put(R.id.editAccount, 3);
    sViewsWithIds.put(R.id.editPassword, 4);
    sViewsWithIds.put(R.id.btnLogin, 5);
    sViewsWithIds.put(R.id.btnRegister, 6);
    sViewsWithIds.put(R.id.btnGetPass, 7);
  }

  public ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 8 slots: the root at 0 plus the seven ids above. The root gets no field.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[7],
        (Button) bindings[5],
        (Button) bindings[6],
        (EditText) bindings[3],
        (EditText) bindings[4],
        (TextView) bindings[2]);
    setRootTag(root);
  }
}
