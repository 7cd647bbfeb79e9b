/*
 * ScrollView that only intercepts a touch sequence when both its own check and a gesture detector
 * agree. Mostly vertical drags therefore scroll it, while mostly horizontal ones stay with its
 * child views. The inner detector writes left and right flings to the log but does not act on
 * them.
 */
package com.dorbeza.srmApp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	View.OnTouchListener mGestureListener;
	private GestureDetector mGestureDetector;
	protected static final float FLIP_DISTANCE = 50;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector( context, new YScrollDetector());
	    // A fade length of 0 removes the edge fading drawn at the top and bottom while the content
	    // scrolls.
	    this.setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both checks must return true; the detector's onScroll is true only when the vertical
		// distance exceeds the horizontal one, so a drag with dx 30 and dy 10 is not intercepted.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	// Return false if we're scrolling in the x direction  
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		final int FLING_MIN_DISTANCE = 100;
		final int FLING_MIN_VELOCITY = 200;
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Compares magnitudes: distanceY -12 and distanceX 5 give 12 > 5, which returns true.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A left fling needs the finger to travel more than 100 px leftward (e1.x minus e2.x)
			// at a horizontal speed above 200 px/s; a right fling is the mirror case.
			if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {  
	            // Fling left
	            Log.i("MyGesture", "Fling left");  
	        } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {  
	            // Fling right  
	            Log.i("MyGesture", "Fling right");  
	        }
			// Every fling is consumed, whatever its direction.
			return true;
	    }  
	}
	
}
