/*
 * Holds the video screen's root ConstraintLayout and its VideoView. The Impl gives the root, slot
 * 0 of mapBindings, as backLayout and the video view from slot 1.
 */
package com.elnelor.learnenglish.databinding;

import android.view.View;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_video.xml that have an id, one final field each.
 */
public abstract class ActivityVideoBinding extends NoVariablesBinding {
  public final ConstraintLayout backLayout;

  public final VideoView videoView;

  protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout backLayout,
      VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLayout = backLayout;
    this.videoView = videoView;
  }
}
