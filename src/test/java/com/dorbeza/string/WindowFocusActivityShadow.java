package com.dorbeza.string;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Activity.getCurrentFocus() answers the window's focused view on a device; Robolectric's shadow only a view a test set (set in robolectric.properties). */
@Implements(Activity.class)
public class WindowFocusActivityShadow extends ShadowActivity {
	@Implementation
	protected View getCurrentFocus() {
		return realActivity.getWindow() == null ? null : realActivity.getWindow().getCurrentFocus();
	}
}
