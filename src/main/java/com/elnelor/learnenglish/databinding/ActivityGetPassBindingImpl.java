package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_get_pass.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityGetPassBindingImpl extends ActivityGetPassBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is reserved for the root, so the ids take slots 1 to 8 in layout order.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.editInfo0, 2);
    sViewsWithIds.put(R.id.editInfo1, 3);
    sViewsWithIds.put(R.id.editInfo2, 4);
    sViewsWithIds.put(R.id.guidelinePass, 5);
    sViewsWithIds.put(R.id.editPassword, 6);
    sViewsWithIds.put(R.id.editPassword2, 7);
    sViewsWithIds.put(R.id.btnSubmit, 8);
  }

  public ActivityGetPassBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 9 slots: the root at 0 plus eight ids. The root gets no field of its own.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private ActivityGetPassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[0] (the root) is never read here, because no field holds it.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[8],
        (EditText) bindings[2],
        (EditText) bindings[3],
        (EditText) bindings[4],
        (EditText) bindings[6],
        (EditText) bindings[7],
        (Guideline) bindings[5]);
    setRootTag(root);
  }
}
