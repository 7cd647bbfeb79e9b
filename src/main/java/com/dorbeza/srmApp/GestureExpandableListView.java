/*
 * A list view that expands every group on a pinch outward and collapses every group on a pinch
 * inward. Each touch event goes both to the list's normal handling and to a scale detector. The
 * listener resets zoomStatus when a pinch begins, records the direction on each scale step, and
 * applies it to all groups of the current adapter when the pinch ends.
 */
package com.dorbeza.srmApp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class GestureExpandableListView extends ExpandableListView
{
  private ScaleGestureDetector scaleGestureDetector;
  /**
   * -1 at the start of each pinch until a scale event, so a scale end with no scale does nothing.
   */
  private int zoomStatus = -1;

  public GestureExpandableListView(Context context)
  {
    super(context);
    scaleGestureDetector = new ScaleGestureDetector(context, new MyOnScaleGestureListener());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    scaleGestureDetector.onTouchEvent(event);
    // Returning true keeps this view receiving the rest of the gesture's events, so the detector
    // sees the whole pinch.
    return true;
  }

  public class MyOnScaleGestureListener extends
                                        ScaleGestureDetector.SimpleOnScaleGestureListener
  {

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      // Only the latest step counts. For example, a factor of 1.05 sets expand, while 0.97, or
      // exactly 1.0, sets collapse.
      if(detector.getScaleFactor() > 1)
        zoomStatus = 1;
      else
        zoomStatus = 0;
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
      // The adapter must be set before a pinch ends. getGroupCount is called again on every loop
      // pass.
      ExpandableListAdapter adapter = getExpandableListAdapter();
      switch (zoomStatus)
      {
        case 0:
          for (int i = 0; i < adapter.getGroupCount(); i++)
            collapseGroup(i);
          break;
        case 1:
          for (int i = 0; i < adapter.getGroupCount(); i++)
            expandGroup(i);
          break;

      }
    }
    

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
      zoomStatus = -1;
      return true;
    }
  }

}
