/*
 * Binds the download list held by DownloadManager to rows of a check box and a file name, keeping
 * the list sorted newest first. Check states come from DownloadManager's separate check box list,
 * indexed by the same row position, so that list must follow the sorted order and be at least as
 * long as the row count. Clicks and touches go to listeners passed in by the caller, which find
 * the row through the position stored as the view tag.
 */
package com.dorbeza.srmApp.utility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.define.DownloadMessageItem;
import com.dorbeza.srmApp.utility.service.DownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

	private LayoutInflater adapterLayoutInflater;

	/**
	 * Cached row count; it changes only in the constructor and refresh, so items added to the list
	 * some other way do not appear until refresh is called.
	 */
	private int iFileItemCount;
	private View.OnClickListener shareClickListener;
	private View.OnClickListener CheckBoxListener;
	private View.OnTouchListener touchListener;

	private ArrayList<DownloadMessageItem> fileItem;

	DownloadComparator DateComparator = new DownloadComparator();
	
	public DownloadListAdapter(Context context,View.OnClickListener shareClickListener,View.OnClickListener CheckBoxListener,View.OnTouchListener touchListener) {
		adapterLayoutInflater = LayoutInflater.from(context);
		this.shareClickListener = shareClickListener;
		this.CheckBoxListener = CheckBoxListener;
		this.touchListener = touchListener;
		
		fileItem = DownloadManager.getInstance().getArDownloadMessageItems();
		// Sorts the list obtained from DownloadManager in place.
		Collections.sort(fileItem,DateComparator);
		iFileItemCount = fileItem.size();
	}

	public void refresh(ArrayList<DownloadMessageItem> fileItem) {
		this.fileItem = fileItem;
		// The new list is sorted in place before the count is updated and the view is notified.
		Collections.sort(this.fileItem,DateComparator);
		
		iFileItemCount = this.fileItem.size();
		
		DownloadListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return iFileItemCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// optimize UI, reduce getView times=>cache cbCheckBox, tvFileName, lltvFileName
	public class TagView {

		CheckBox cbCheckBox;
		TextView tvFileName;
		LinearLayout lltvFileName;
		
		public TagView(CheckBox cbCheckBox,TextView tvFileName,LinearLayout lltvFileName) {
			this.cbCheckBox = cbCheckBox;
			this.tvFileName = tvFileName;
			this.lltvFileName = lltvFileName;
		}
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		List<Boolean> checkBoxList = DownloadManager.getInstance()
				.getCheckBoxList();

		final TagView tag;

		if (convertView == null) {
			convertView = adapterLayoutInflater.inflate(
					R.layout.dorbeza_app_my_download_item, null);
			tag = new TagView(
					(CheckBox) convertView.findViewById(R.id.checkDownloadItem),
					(TextView) convertView.findViewById(R.id.checkText),
					(LinearLayout) convertView.findViewById(R.id.ll_checkText));
			
			convertView.setTag(tag);

		} else {
			tag = (TagView) convertView.getTag();
		}

		
	    
	    // Listeners and tags are set on every bind, not only on inflation, because a recycled row
	    // may have held another position.
	    tag.cbCheckBox.setChecked(checkBoxList.get(position));
	    tag.cbCheckBox.setOnClickListener(CheckBoxListener);
	    tag.cbCheckBox.setTag(position);
		
		tag.tvFileName.setText(fileItem.get(position).m_strFileName);
		tag.lltvFileName.setOnClickListener(shareClickListener);
		tag.lltvFileName.setTag(position);
		
		
		tag.cbCheckBox.setOnTouchListener(touchListener);
		tag.lltvFileName.setOnTouchListener(touchListener);
		
		return convertView;
	}
	
}
