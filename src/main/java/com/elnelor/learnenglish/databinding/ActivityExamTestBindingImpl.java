/*
 * Builds an ActivityExamTestBinding from an inflated root view. The public constructor asks
 * mapBindings for a 19-slot array of views, with slot 0 for the root and slots 1 to 18 filled from
 * the id table below. The private constructor casts each slot to its field type, passes the views
 * up in field order, then tags the root.
 */
package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_exam_test.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityExamTestBindingImpl extends ActivityExamTestBinding {

  /**
   * Maps each view id to its slot in the array; it is built once per class load and shared by
   * every instance.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.textTitle, 2);
    sViewsWithIds.put(R.id.textGroup, 3);
    sViewsWithIds.put(R.id.textBook, 4);
    sViewsWithIds.put(R.id.textNum, 5);
    sViewsWithIds.put(R.id.textCount, 6);
    sViewsWithIds.put(R.id.textQuest, 7);
    sViewsWithIds.put(R.id.btnSelAnswer0, 8);
    sViewsWithIds.put(R.id.btnSelAnswer1, 9);
    sViewsWithIds.put(R.id.btnSelAnswer2, 10);
    sViewsWithIds.put(R.id.btnSelAnswer3, 11);
    sViewsWithIds.put(R.id.imgResult, 12);
    sViewsWithIds.put(R.id.textResult, 13);
    sViewsWithIds.put(R.id.btnPrev, 14);
    sViewsWithIds.put(R.id.btnMark, 15);
    sViewsWithIds.put(R.id.btnCard, 16);
    sViewsWithIds.put(R.id.btnShowAnswer, 17);
    sViewsWithIds.put(R.id.btnNext, 18);
  }

  public ActivityExamTestBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 19 is one more than the largest slot in the table, 18, so every index read below fits in the
    // array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
  }

  private ActivityExamTestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are read out of order because the arguments follow field names: R.id.btnCard was put
    // at slot 16, so btnCard receives bindings[16]. A slot whose view was not found stays null,
    // and a view of another type fails the cast.
    super(bindingComponent, root, 0,
        (ConstraintLayout) bindings[0],
        (Button) bindings[1],
        (Button) bindings[16],
        (Button) bindings[15],
        (Button) bindings[18],
        (Button) bindings[14],
        (Button) bindings[8],
        (Button) bindings[9],
        (Button) bindings[10],
        (Button) bindings[11],
        (Button) bindings[17],
        (ImageView) bindings[12],
        (TextView) bindings[4],
        (TextView) bindings[6],
        (TextView) bindings[3],
        (TextView) bindings[5],
        (TextView) bindings[7],
        (TextView) bindings[13],
        (TextView) bindings[2]);
    setRootTag(root);
  }
}
