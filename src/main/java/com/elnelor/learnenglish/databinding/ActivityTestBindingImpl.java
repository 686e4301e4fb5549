/*
 * Builds an ActivityTestBinding from an inflated root. The public constructor has mapBindings fill
 * a 21-slot array, slot 0 with the root and slots 1 to 20 from the id table. The private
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

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_test.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityTestBindingImpl extends ActivityTestBinding {

  /**
   * Id-to-slot table, built once per class load and shared by every instance. A new view with an
   * id needs an entry here, a larger slot count and a matching argument.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.textTitle, 2);
    sViewsWithIds.put(R.id.btnAudio, 3);
    sViewsWithIds.put(R.id.textGroup, 4);
    sViewsWithIds.put(R.id.textBook, 5);
    sViewsWithIds.put(R.id.textCount, 6);
    sViewsWithIds.put(R.id.imgMark, 7);
    sViewsWithIds.put(R.id.imgError, 8);
    sViewsWithIds.put(R.id.textQuest, 9);
    sViewsWithIds.put(R.id.btnSelAnswer0, 10);
    sViewsWithIds.put(R.id.btnSelAnswer1, 11);
    sViewsWithIds.put(R.id.btnSelAnswer2, 12);
    sViewsWithIds.put(R.id.btnSelAnswer3, 13);
    sViewsWithIds.put(R.id.imgResult, 14);
    sViewsWithIds.put(R.id.textResult, 15);
    sViewsWithIds.put(R.id.btnPrev, 16);
    sViewsWithIds.put(R.id.btnMark, 17);
    sViewsWithIds.put(R.id.btnCard, 18);
    sViewsWithIds.put(R.id.btnShowAnswer, 19);
    sViewsWithIds.put(R.id.btnNext, 20);
  }

  public ActivityTestBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 21 is the largest slot, 20 for btnNext, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, sViewsWithIds));
  }

  private ActivityTestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example: btnAudio is second in field order and R.id.btnAudio maps to slot 3, so the second
    // view argument is bindings[3].
    super(bindingComponent, root, 0,
        (ConstraintLayout) bindings[0],
        (Button) bindings[3],
        (Button) bindings[1],
        (Button) bindings[18],
        (Button) bindings[17],
        (Button) bindings[20],
        (Button) bindings[16],
        (Button) bindings[10],
        (Button) bindings[11],
        (Button) bindings[12],
        (Button) bindings[13],
        (Button) bindings[19],
        (ImageView) bindings[8],
        (ImageView) bindings[7],
        (ImageView) bindings[14],
        (TextView) bindings[5],
        (TextView) bindings[6],
        (TextView) bindings[4],
        (TextView) bindings[9],
        (TextView) bindings[15],
        (TextView) bindings[2]);
    // Stores this binding on the root view, so a later lookup from that view returns it.
    setRootTag(root);
  }
}
