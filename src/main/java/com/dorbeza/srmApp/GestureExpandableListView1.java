/*
 * A list view that opens or closes all its groups with a pinch gesture. Every touch event goes to
 * the list's own handling and to a scale detector. The listener's onScaleBegin resets zoomStatus,
 * onScale records whether the latest factor is above 1, and onScaleEnd expands (1) or collapses
 * (0) every group of the adapter.
 */
package com.dorbeza.srmApp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class GestureExpandableListView1 extends ExpandableListView
{
  private ScaleGestureDetector scaleGestureDetector;
  /**
   * Set to -1 when each pinch begins, so a pinch that ends without a scale step changes no group.
   */
  private int zoomStatus = -1;
  public GestureExpandableListView1(Context context)
  {
    super(context);
    scaleGestureDetector = new ScaleGestureDetector(context, new MyOnScaleGestureListener());
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    scaleGestureDetector.onTouchEvent(event);
    // Always returns true so the rest of the gesture keeps arriving for the detector.
    return true;
  }
  
  public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      // A factor of exactly 1.0 counts as a pinch inward and leads to a collapse.
      if(detector.getScaleFactor() > 1)
        zoomStatus = 1;
      else
        zoomStatus = 0;
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
      // The adapter must be set by the time a pinch ends, or the loop below has nothing to call
      // getGroupCount on.
      ExpandableListAdapter adapter = getExpandableListAdapter();
      switch (zoomStatus)
      {
        case 0:
          for(int i = 0;i < adapter.getGroupCount();i ++ )
            collapseGroup(i);
          break;
        case 1:
          for(int i = 0;i < adapter.getGroupCount();i ++ )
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
