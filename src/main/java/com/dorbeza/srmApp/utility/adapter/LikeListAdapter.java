/*
 * Shows the people who liked an item, with their photo, name and how long ago they liked it.
 * Photos are looked up by employee id in the map of Base64 strings held by GlobalValue. A default
 * image is used when none is stored or decoding fails. The time text comes from
 * strFormattingReplyTime, which turns the stored date string into seconds, minutes or hours ago,
 * yesterday, or a formatted date.
 */
package com.dorbeza.srmApp.utility.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.LikeItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LikeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LikeItem> mLikeItems;
	private String TAG = "LikeListAdapter";
	public LikeListAdapter(Context context, List<LikeItem> mLikeItems) {
		mInflater = LayoutInflater.from(context);
		this.mLikeItems = mLikeItems;
	}
	@Override
	public int getCount() {
		return mLikeItems.size();
	}
	@Override
	public Object getItem(int position) {
		return mLikeItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Returns the index of the first item equal to the one at this position.
		return mLikeItems.indexOf(getItem(position));
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder = null;
		// Views are inflated only when no recycled view is given; the holder kept in the tag saves
		// repeated lookups.
		if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.dorbeza_app_like_list_item, null); 
			 holder = new ViewHolder((ImageView) convertView.findViewById(R.id.imageView_userPic), 
					 (TextView) convertView.findViewById(R.id.textView_username),
					 (TextView) convertView.findViewById(R.id.textView_likethis),
					 (TextView) convertView.findViewById(R.id.textView_likedTime)
					 );
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while decoding the photo falls back to the default image, so one bad entry
		// does not stop the row from binding.
		try {
			if (GlobalValue.getMapUsersPhoto().get(mLikeItems.get(position).getStrEmpId()) == null) {
				holder.imgUserPic.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);
			}
			else {
				// Flag 0 is Base64.DEFAULT.
				byte[] btmp = Base64.decode(GlobalValue.getMapUsersPhoto().get(mLikeItems.get(position).getStrEmpId()), 0);
				holder.imgUserPic.setImageBitmap(BitmapFactory.decodeByteArray(btmp, 0, btmp.length));
			}
		} catch (Exception e) {
			holder.imgUserPic.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		
		holder.tvUserName.setText(mLikeItems.get(position).getStrEmpName());
		holder.tvLikedTime.setText(strFormattingReplyTime(mLikeItems.get(position)
				.getStrLikeTime()));
	
		return convertView;
	}
	/**
	 * @param strDate: time string in the form "yyyy/MM/dd a HH:mm:ss"
	 * @return strResult: just now / N seconds ago / N minutes ago / N hours ago / yesterday,
	 *         or the formatted date for older times; the input unchanged if it cannot be parsed
	 */
	
	private String strFormattingReplyTime(String strDate)
	{
		// The am/pm field is parsed with the default locale, so the stored text must use that
		// locale's markers.
		SimpleDateFormat mtf = new SimpleDateFormat("yyyy/MM/dd a HH:mm:ss", Locale.getDefault());
	    String strResult = strDate;
		try {
			Date posted = mtf.parse(strDate);
			Date now = new Date();
			String strNow = "";
			strNow = "" + mtf.format(now);
			Log.d(TAG, strNow);
			// A time in the future gives a negative difference, which falls into the first branch.
			long postedTime = now.getTime() - posted.getTime();
			long ONE_SECOND = 1000 , ONE_MIN = 60 * ONE_SECOND, ONE_HOUR = 60 * ONE_MIN, ONE_DAY = 24 * ONE_HOUR,
				 TWO_DAY = 2 * ONE_DAY;
			
			// Thresholds apply in order on the elapsed milliseconds. At 90 seconds, 90 is not
			// under 60, so the minute branch gives 1. At 200 minutes the hour branch gives 200 /
			// 60 = 3. At 30 hours the value is not under 24 hours but is under 48, so it reads as
			// yesterday.
			if(postedTime / ONE_SECOND < 10)
				strResult = AppConfig.GetInfo().getString(R.string.just);
			else if(postedTime / ONE_SECOND < 60)
				strResult = postedTime / ONE_SECOND  +  AppConfig.GetInfo().getString(R.string.second_before);
			else if(postedTime / ONE_MIN < 60)
				strResult = (postedTime / ONE_MIN ) + AppConfig.GetInfo().getString(R.string.minute_before);
			else if(postedTime / ONE_HOUR < 24)
				strResult = ( ( postedTime / ONE_MIN ) / 60) + AppConfig.GetInfo().getString(R.string.hour_before);
			else if(postedTime < TWO_DAY)
				strResult = AppConfig.GetInfo().getString(R.string.yesterday) ;
			else
				strResult = "" + new SimpleDateFormat(AppConfig.GetInfo().getString(R.string.yyyy_mm_dd_hh_mm), Locale.getDefault()).format(posted);
			
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		
		return strResult;
	}

	private class ViewHolder {
		ImageView imgUserPic;
		TextView tvUserName;
		TextView tvLikedTime;

		public ViewHolder(ImageView imgUserPic, TextView tvUsername, TextView tvLikeThis, TextView tvLikedTime) {
			this.imgUserPic = imgUserPic;
			this.tvUserName = tvUsername;
			this.tvLikedTime = tvLikedTime;
		}
	}

}
