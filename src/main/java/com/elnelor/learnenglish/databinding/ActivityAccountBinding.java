package com.elnelor.learnenglish.databinding;

import android.view.View;

/**
 * activity_account.xml is never inflated and has no views with an id; the class exists because the
 * app mapper names its Impl.
 */
public abstract class ActivityAccountBinding extends NoVariablesBinding {
  /**
   * The Impl passes 0 for _localFieldCount because the layout observes no fields.
   */
  protected ActivityAccountBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
