/*
 * Holds one tab's selected and normal icon resource ids, its label and its fragment; TabView reads
 * the package-private fields directly.
 */
package com.dorbeza.srmApp.TabViewLib;

import android.app.Fragment;

public class TabViewChild {
	int mSelectedIcon;
	int mNormalIcon;
	String mLabel;
	private Fragment mFragment;

	public TabViewChild(int selectedIcon, int normalIcon, String label, Fragment fragment) {
		mSelectedIcon = selectedIcon;
		mNormalIcon = normalIcon;
		mLabel = label;
		mFragment = fragment;
	}

	public Fragment getmFragment() {
		return mFragment;
	}
}
