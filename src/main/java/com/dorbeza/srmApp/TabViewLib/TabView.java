/*
 * Builds a horizontal bar of equal-width cells, one per TabViewChild, each with an icon above a
 * label. Tapping a cell empties the fragment back stack, puts that child's fragment into
 * R.id.content_frame, repaints every icon and label, and then tells the listener. mPosition is
 * shared by the build, the tap handler and showTitle. setTabViewDefaultPosition only takes effect
 * if it is called before setTabViewChild, because the build ends by showing mPosition.
 */
package com.dorbeza.srmApp.TabViewLib;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeza.srmApp.R;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout {

	public interface OnTabChildClickListener {
		void onTabChildClick(int position, ImageView imageView, TextView textView);
	}

	private List<TabViewChild> mChildren = new ArrayList<TabViewChild>();
	private List<ImageView> mIcons = new ArrayList<ImageView>();
	private List<TextView> mLabels = new ArrayList<TextView>();
	private FragmentManager mFragmentManager;
	private OnTabChildClickListener mListener;
	/**
	 * Index of the selected child. It starts at 0 and is replaced on every tap.
	 */
	private int mPosition;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabViewDefaultPosition(int position) {
		mPosition = position;
	}

	public void setOnTabChildClickListener(OnTabChildClickListener listener) {
		mListener = listener;
	}

	/**
	 * children must hold an entry at mPosition, or the final showChild throws. mIcons and mLabels
	 * are cleared first, so index i in them always matches index i in children.
	 */
	public void setTabViewChild(List<TabViewChild> children, FragmentManager fragmentManager) {
		mChildren = children;
		mFragmentManager = fragmentManager;
		removeAllViews();
		mIcons.clear();
		mLabels.clear();
		for (int i = 0; i < children.size(); i++) {
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(getContext());
			TextView label = new TextView(getContext());
			label.setText(children.get(i).mLabel);
			cell.addView(icon);
			cell.addView(label);
			mIcons.add(icon);
			mLabels.add(label);
			// A final copy, so each anonymous listener keeps its own cell's index rather than the
			// loop variable.
			final int position = i;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry, so pages
					// pushed over the current tab are dropped before the switch.
					mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					showChild(position);
					if (mListener != null)
						mListener.onTabChildClick(position, mIcons.get(position), mLabels.get(position));
				}
			});
			// Width 0 with weight 1 splits the bar evenly; with four children, each cell gets a
			// quarter of the width.
			addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		showChild(mPosition);
	}

	private void showChild(int position) {
		mPosition = position;
		Fragment fragment = mChildren.get(position).getmFragment();
		// An already added fragment, such as the current tab tapped again, is not replaced, but
		// the icons are still repainted.
		if (!fragment.isAdded())
			mFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		showTitle();
	}

	/**
	 * Gives the child at mPosition its selected icon and a red label, and every other child its
	 * normal icon and a grey label.
	 */
	public void showTitle() {
		for (int i = 0; i < mIcons.size(); i++) {
			TabViewChild child = mChildren.get(i);
			mIcons.get(i).setImageResource(i == mPosition ? child.mSelectedIcon : child.mNormalIcon);
			mLabels.get(i).setTextColor(i == mPosition ? Color.RED : Color.GRAY);
		}
	}
}
