/*
 * Supplies the four rows of the download action dialog (open, share, redownload and cancel) from
 * string resources. It greys out the open row when the file cannot be opened yet. Each row reuses
 * a recycled view through a tag holder that keeps its single TextView.
 */
package com.dorbeza.srmApp.utility.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.R;

public class DownloadAlertDialogAdapter extends BaseAdapter {

	private LayoutInflater adapterLayoutInflater;

	/**
	 * Row order matters: getView treats position 0 as the open action.
	 */
	final String[] strItems = { 
			AppConfig.GetInfo().getString(R.string.open),
			AppConfig.GetInfo().getString(R.string.share),
			AppConfig.GetInfo().getString(R.string.redownload),
			AppConfig.GetInfo().getString(R.string.button_label_cancel)};
	/**
	 * Set once in the constructor; decides whether row 0 is enabled and black or disabled and
	 * grey.
	 */
	private boolean bCanOpen = false;

	public DownloadAlertDialogAdapter(Context context, boolean bCanOpen) {
		this.bCanOpen = bCanOpen;
		adapterLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return strItems.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// optimize UI, reduce getView times=>cache tvItem
	public class TagView {
		TextView tvItem;

		public TagView(TextView tvItem) {
			
			this.tvItem = tvItem;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagView tag;

		// Inflates a row only when no recycled view is offered, storing the holder as the view tag
		// for later reuse.
		if (convertView == null) {
			convertView = adapterLayoutInflater.inflate(
					R.layout.dorbeza_app_download_alertdialog_item, null);

			tag = new TagView((TextView) convertView
					.findViewById(R.id.dorbeza_app_alertdlg_item));

			convertView.setTag(tag);
		} else {
			tag = (TagView) convertView.getTag();
		}
		tag.tvItem.setText(strItems[position]);
		
		// can only opened when downloaded
		if ( position == 0 ) {
			tag.tvItem.setClickable(!bCanOpen);
			tag.tvItem.setEnabled(bCanOpen);

			if ( bCanOpen ) {
				tag.tvItem.setTextColor(Color.BLACK);
			} else {
				tag.tvItem.setTextColor(Color.rgb(204, 204, 204));
			}
		}
		
		return convertView;
	}

}
