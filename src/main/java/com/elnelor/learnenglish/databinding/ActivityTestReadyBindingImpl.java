package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_test_ready.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityTestReadyBindingImpl extends ActivityTestReadyBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 4. The root takes 0 and is not listed.
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.textTitle, 2);
    sViewsWithIds.put(R.id.textGroup, 3);
    sViewsWithIds.put(R.id.textBook, 4);
  }

  public ActivityTestReadyBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 5 slots: the root plus four ids. A new id must fit inside this count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityTestReadyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // textBook is slot 4 but comes third, because parameters follow field names, not layout order.
    super(bindingComponent, root, 0,
        (ConstraintLayout) bindings[0],
        (Button) bindings[1],
        (TextView) bindings[4],
        (TextView) bindings[3],
        (TextView) bindings[2]);
    // Tags the root so the binding can be retrieved from it.
    setRootTag(root);
  }
}
