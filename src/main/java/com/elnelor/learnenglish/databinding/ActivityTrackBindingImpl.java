/*
 * Builds the track binding by looking up each view once. A static table gives every view id a slot
 * number, mapBindings fills an array of that size from the root's tree, and the private
 * constructor casts each slot to its field's type. Slot 0 is not read, because the root has no
 * field here.
 */
package com.elnelor.learnenglish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.learnenglish.R;

/**
 * Finds the views of activity_track.xml once (mapBindings walks the tree from the tagged root)
 * and hands them to the fields. The layout has no variables or expressions, so there is
 * nothing to bind later.
 */
public class ActivityTrackBindingImpl extends ActivityTrackBinding {

  /**
   * Built once when the class loads and shared by every instance; it maps resource ids to array
   * slots.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The second number is the array slot, not the id. A new view needs an unused slot, a larger
    // size at the mapBindings call, and a matching constructor argument.
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.textGroup, 2);
    sViewsWithIds.put(R.id.textBook, 3);
    sViewsWithIds.put(R.id.btnShowList, 4);
    sViewsWithIds.put(R.id.trackList, 5);
    sViewsWithIds.put(R.id.trackGrid, 6);
    sViewsWithIds.put(R.id.imageBottomLine, 7);
    sViewsWithIds.put(R.id.playLayout, 8);
    sViewsWithIds.put(R.id.btnPlay, 9);
    sViewsWithIds.put(R.id.btnSpeed, 10);
    sViewsWithIds.put(R.id.btnMode, 11);
    sViewsWithIds.put(R.id.textTime, 12);
  }

  public ActivityTrackBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 13 slots are needed because the highest slot in the table is 12 and the array is indexed
    // from 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
  }

  private ActivityTrackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each argument reads the slot its id was given. For example, R.id.btnMode maps to 11, so
    // btnMode comes from bindings[11]. If the layout's view type changes, the cast throws
    // ClassCastException.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (Button) bindings[11],
        (Button) bindings[9],
        (Button) bindings[4],
        (Button) bindings[10],
        (ImageView) bindings[7],
        (ConstraintLayout) bindings[8],
        (TextView) bindings[3],
        (TextView) bindings[2],
        (TextView) bindings[12],
        (GridView) bindings[6],
        (RecyclerView) bindings[5]);
    // Tags the root with this binding so the binding can be found again from the view.
    setRootTag(root);
  }
}
