/*
 * Supplies a ViewPager with a fixed list of prebuilt views, each returned as its own page key, and
 * draws every page title in one foreground color.
 */
package com.dorbeza.srmApp;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    // Declare Variables
    private ArrayList<View> views;
    private ArrayList<String> titles;
    private int color;

    public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles, int color) {
        this.views = views;
        this.titles = titles;
        this.color = color;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for every position that views has; the whole title is colored.
        SpannableStringBuilder sb = new SpannableStringBuilder(titles.get(position));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        sb.setSpan(foregroundColorSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ((ViewPager) collection).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public int getCount() {
        // A null view list counts as zero pages.
        if (views != null) {
            return views.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match works because instantiateItem returns the page view itself.
        return view == object;
    }
}
