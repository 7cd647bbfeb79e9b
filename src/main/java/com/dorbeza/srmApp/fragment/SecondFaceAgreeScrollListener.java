/*
 * Enables Agree in the second agreement dialog once the text is scrolled to the bottom, where
 * canScrollVertically(1) turns false; the button is not disabled again.
 */
package com.dorbeza.srmApp.fragment;

import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

class SecondFaceAgreeScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final AppMyFragment fragment;
    final ScrollView scrollView;
    final Button agreeButton;

    SecondFaceAgreeScrollListener(AppMyFragment f, ScrollView sV, Button b) {
        this.fragment = f;
        this.scrollView = sV;
        this.agreeButton = b;
    }

    @Override
    public void onScrollChanged() {
        if( !scrollView.canScrollVertically(1) ){ //1 for down
            agreeButton.setEnabled(true);
        }
    }
}
