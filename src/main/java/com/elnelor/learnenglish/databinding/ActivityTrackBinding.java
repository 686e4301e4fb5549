/*
 * Holds the twelve views of the track screen as public final fields, assigned once in the
 * protected constructor. ActivityTrackBindingImpl finds the views with mapBindings and passes them
 * up in parameter order, and NoVariablesBinding forwards the component, root and field count to
 * ViewDataBinding. Nothing here updates the views later.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of activity_track.xml that have an id, one final field each.
 */
public abstract class ActivityTrackBinding extends NoVariablesBinding {
  public final Button btnBack;

  public final Button btnMode;

  public final Button btnPlay;

  public final Button btnShowList;

  public final Button btnSpeed;

  public final ImageView imageBottomLine;

  public final ConstraintLayout playLayout;

  public final TextView textBook;

  public final TextView textGroup;

  public final TextView textTime;

  public final GridView trackGrid;

  public final RecyclerView trackList;

  /**
   * Arguments are matched by position. Five consecutive parameters are Buttons and three are
   * TextViews, so swapping two of them still compiles but wires the wrong view to a field. The
   * Impl always passes 0 for _localFieldCount, which fits NoVariablesBinding.onFieldChange always
   * returning false.
   */
  protected ActivityTrackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBack,
      Button btnMode,
      Button btnPlay,
      Button btnShowList,
      Button btnSpeed,
      ImageView imageBottomLine,
      ConstraintLayout playLayout,
      TextView textBook,
      TextView textGroup,
      TextView textTime,
      GridView trackGrid,
      RecyclerView trackList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnMode = btnMode;
    this.btnPlay = btnPlay;
    this.btnShowList = btnShowList;
    this.btnSpeed = btnSpeed;
    this.imageBottomLine = imageBottomLine;
    this.playLayout = playLayout;
    this.textBook = textBook;
    this.textGroup = textGroup;
    this.textTime = textTime;
    this.trackGrid = trackGrid;
    this.trackList = trackList;
  }
}
