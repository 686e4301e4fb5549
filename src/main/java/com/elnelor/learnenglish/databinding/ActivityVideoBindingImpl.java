package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_video.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityVideoBindingImpl extends ActivityVideoBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 1. The root takes slot 0, which is why the count below is 2.
    sViewsWithIds.put(R.id.videoView, 1);
  }

  public ActivityVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 2 slots: the root and videoView. A new id would need a larger count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ActivityVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (ConstraintLayout) bindings[0],
        (VideoView) bindings[1]);
    // Tags the root with this binding for later lookup.
    setRootTag(root);
  }
}
