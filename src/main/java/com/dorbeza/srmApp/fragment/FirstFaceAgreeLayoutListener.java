/*
 * Runs once after the first layout of the first agreement dialog. If the scroll view is at least
 * as tall as the text, nothing can be scrolled, so the Agree button is enabled at once.
 */
package com.dorbeza.srmApp.fragment;

import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

class FirstFaceAgreeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AppMyFragment fragment;
    final ScrollView scrollView;
    final TextView textView;
    final Button agreeButton;

    FirstFaceAgreeLayoutListener(AppMyFragment f, ScrollView sV, TextView tV, Button b) {
        this.fragment = f;
        this.scrollView = sV;
        this.textView = tV;
        this.agreeButton = b;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the check runs only on the first layout pass.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if( scrollView.getHeight() >= textView.getHeight() ) {
            agreeButton.setEnabled(true);
        }
    }
}
