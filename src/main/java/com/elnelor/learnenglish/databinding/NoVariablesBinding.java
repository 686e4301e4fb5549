package com.elnelor.learnenglish.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the app's bindings: its layouts bind no variables or expressions, so there is nothing
 * to invalidate, set or execute.
 */
public abstract class NoVariablesBinding extends ViewDataBinding {
  protected NoVariablesBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * With no variables there are no dirty flags to reset.
   */
  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing is ever pending, so executePendingBindings has no work.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // false tells the caller that the variable id is not one of this layout's.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With a local field count of 0 no observable is tracked. false asks for no rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
