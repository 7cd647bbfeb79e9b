/*
 * A ViewFlipper that can switch to a child by its view id instead of its index.
 * setDisplayedChildByResID scans the children in order and shows the first one whose id matches;
 * if none matches, nothing changes.
 */
package com.dorbeza.string.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * <b>ClassName:</b> ID Interface ViewFlipper <br/>
 */
public class DisplayByIdViewFlipper extends ViewFlipper {

	public DisplayByIdViewFlipper(Context context) {
		super(context);
	}

	public DisplayByIdViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * change layout by container id
	 * 
	 * @param resID
	 */
	public void setDisplayedChildByResID(int resID) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getId() == resID) {
				setDisplayedChild(i);
				break;
			}
		}
	}
}
