package com.dorbeza.srmApp;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** WebView.restoreState(null) returns null on a device; Robolectric's shadow throws (set in robolectric.properties). */
@Implements(WebView.class)
public class NullStateWebViewShadow extends ShadowWebView {
	@Implementation
	protected WebBackForwardList restoreState(Bundle inState) {
		return inState == null ? null : super.restoreState(inState);
	}
}
