package com.dorbeza.string.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * [For String]<br/>
 * Search Bar View, wrapped SearchBar and auto complete list </br>
 */
public class SearchBarView extends LinearLayout {

    /**
     * Only the attribute constructor exists, so this view is built from layout XML or with
     * explicit attributes.
     */
    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialLayout();
    }

    private void initialLayout() {
    }

    /**
     * Listener when start search.<br/>
     */
    public interface OnSearchBarListener {
        /**
         * OnSearch and OnSearchContentChange both receive the current search text; cancel passes
         * none.
         */
        void OnSearch(String SearchContent);

        void OnSearchContentChange(String SearchContent);

        void OnSearchCancel();
    }
}
