package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of activity_balance_pay.xml, named by the app mapper. The layout is never inflated and has
 * no views to find.
 */
public class ActivityBalancePayBindingImpl extends ActivityBalancePayBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    // A null map means mapBindings records only the root view.
    sViewsWithIds = null;
  }

  public ActivityBalancePayBindingImpl(DataBindingComponent bindingComponent, View root) {
    // One slot, holding the root alone. The private constructor never reads it, since no view has
    // a field.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private ActivityBalancePayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    setRootTag(root);
  }
}
