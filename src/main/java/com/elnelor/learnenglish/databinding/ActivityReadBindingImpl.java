/*
 * Builds an ActivityReadBinding from an inflated root. The public constructor has mapBindings fill
 * a 14-slot array, slot 0 with the root and slots 1 to 13 from the id table. The private
 * constructor casts each slot, passes it up in field order, then tags the root.
 */
package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_read.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityReadBindingImpl extends ActivityReadBinding {

  /**
   * Id-to-slot table, built once per class load and shared by all instances; the slot numbers
   * follow the order in which the ids are listed here.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imgLesson, 1);
    sViewsWithIds.put(R.id.topLayout, 2);
    sViewsWithIds.put(R.id.btnBack, 3);
    sViewsWithIds.put(R.id.btnCategory, 4);
    sViewsWithIds.put(R.id.btnRepeat, 5);
    sViewsWithIds.put(R.id.btnMark, 6);
    sViewsWithIds.put(R.id.btnFullScreen, 7);
    sViewsWithIds.put(R.id.btnSet, 8);
    sViewsWithIds.put(R.id.bottomLayout, 9);
    sViewsWithIds.put(R.id.categoryList, 10);
    sViewsWithIds.put(R.id.markList, 11);
    sViewsWithIds.put(R.id.setLayout, 12);
    sViewsWithIds.put(R.id.hintLabel, 13);
  }

  public ActivityReadBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 14 is the largest slot, 13, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
  }

  private ActivityReadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example: R.id.categoryList was put at slot 10, so categoryList, the ninth view argument, is
    // bindings[10]. A missing view leaves its slot and field null, and a view of another type
    // throws ClassCastException.
    super(bindingComponent, root, 0,
        (ConstraintLayout) bindings[0],
        (ConstraintLayout) bindings[9],
        (Button) bindings[3],
        (Button) bindings[4],
        (Button) bindings[7],
        (Button) bindings[6],
        (Button) bindings[5],
        (Button) bindings[8],
        (RecyclerView) bindings[10],
        (TextView) bindings[13],
        (ImageView) bindings[1],
        (RecyclerView) bindings[11],
        (ConstraintLayout) bindings[12],
        (ConstraintLayout) bindings[2]);
    setRootTag(root);
  }
}
