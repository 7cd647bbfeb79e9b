/*
 * Binds SnNotificationItem objects to notification rows, reusing rows through a ViewHolder kept as
 * each row's tag. For each row, getView loads the sender picture from GlobalValue's users-photo
 * map by employee id, Base64-decoding it or using a default drawable. It then sets the description
 * after passing it through PushMsgListAdapter's color-string filter, and sets a relative update
 * time. strFormattingReplyTime parses the update time and maps the elapsed seconds to a "just",
 * seconds, minutes, hours, yesterday or full-date label; a string it cannot parse is shown as
 * given.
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
import com.dorbeza.srmApp.utility.define.SnNotificationItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SnNotificationListAdapter extends BaseAdapter {
    // ------------------------------------------------------------------------------------------------------------
    private String  TAG         =   "SnNotificationListAdapter";
    private LayoutInflater mInflater;
    /**
     * Stored by reference, so later changes the caller makes to this list show up in getCount and
     * getView.
     */
    private List<SnNotificationItem>        mSnNotificationItems;
    // ------------------------------------------------------------------------------------------------------------

    public SnNotificationListAdapter(Context context, List<SnNotificationItem> items){
        mInflater           =   LayoutInflater.from(context);
        mSnNotificationItems=   items;
    }
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return mSnNotificationItems.size();
    }
    @Override
    public Object getItem(int position) {
        return mSnNotificationItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The index of the first equal element, so duplicate notifications share one id.
        return mSnNotificationItems.indexOf(getItem(position));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Only a newly inflated row needs its views looked up; a recycled row already carries its
        // holder as the tag.
        if (v == null) {
            v = mInflater.inflate(R.layout.dorbeza_app_notification_list_item, null);

            holder =          new ViewHolder(
                    (ImageView) v.findViewById(R.id.imageView_userPic),
                    (TextView) v.findViewById(R.id.textView_discription),
                    (TextView) v.findViewById(R.id.textView_Time)
            );
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        try {
            // An employee with no photo entry shows the default picture.
            if (GlobalValue.getMapUsersPhoto().get(mSnNotificationItems.get(position).getStrEmpId()) == null){

                holder.imgUserPic.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);

            } else {
                byte[] bDecodMsgIconImg = Base64.decode(GlobalValue.getMapUsersPhoto().get(mSnNotificationItems.get(position).getStrEmpId()), Base64.DEFAULT);
                // The id and position are joined with no separator, so id E12 at position 3 logs
                // as E123.
                Log.d(TAG, "mSnNotificationItems.get=" + mSnNotificationItems.get(position).getStrEmpId()+position);
                holder.imgUserPic.setImageBitmap(BitmapFactory.decodeByteArray(bDecodMsgIconImg, 0, bDecodMsgIconImg.length));

            }
        } catch (Exception e) {
            // Any decode or cast failure is logged, and the default picture is shown.
            e.printStackTrace();
            Log.e(TAG, e.toString());
            holder.imgUserPic.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);
        }

        // The description goes through PushMsgListAdapter's static filiterDorbezaColorStr before it
        // is displayed.
        String strDescription = PushMsgListAdapter.filiterDorbezaColorStr(mSnNotificationItems.get(position).getStrDiscription());
        holder.tvDisctiption.setText(strDescription);
        // Every field is set on each call, so a recycled row shows only this item's data.
        holder.tvTime.setText(strFormattingReplyTime(mSnNotificationItems.get(position).getUpdateTime()));
        return v;

    }
    // ------------------------------------------------------------------------------------------------------------
    private String strFormattingReplyTime(String strTime){
        // Starts as the input, so on a ParseException the raw update-time string is what gets
        // displayed.
        String  strFormat    =   strTime;
        SimpleDateFormat simpleDateFormat    =
                new SimpleDateFormat( "yyyyMMdd HH:mm:ss", Locale.getDefault());
        try {
            Date dateCurrentTime    =   new Date();
            Date dateMsgSendTime    =   simpleDateFormat.parse(strFormat);

            // A future update time gives a negative count and falls into the "just" case.
            long     lMsgTimePeriod =   (dateCurrentTime.getTime() - dateMsgSendTime.getTime()) / 1000;

            // Example: 45 seconds gives "45" plus the seconds-before text, 3,600 gives 1 hour,
            // 86,399 gives 23 hours, and 86,400 gives yesterday.
            if (lMsgTimePeriod < 10){
                strFormat = AppConfig.GetInfo().getString(R.string.just);             //just
            } else if (lMsgTimePeriod < 60){
                strFormat = lMsgTimePeriod + AppConfig.GetInfo().getString(R.string.second_before);    //secs before
            } else if (lMsgTimePeriod < 60 * 60){
                strFormat = (lMsgTimePeriod / 60) + AppConfig.GetInfo().getString(R.string.minute_before);
            } else if (lMsgTimePeriod < 60 * 60 * 24){
                strFormat = (lMsgTimePeriod / 60 / 60) + AppConfig.GetInfo().getString(R.string.hour_before);
            } else if (lMsgTimePeriod < 60 * 60 * 24 * 2){
                strFormat = AppConfig.GetInfo().getString(R.string.yesterday);
            } else {
                // The output pattern comes from a string resource, so the dated form follows the
                // app's localized strings.
                strFormat = "" +            new SimpleDateFormat(AppConfig.GetInfo().getString(R.string.yyyy_mm_dd_hh_mm), Locale.getDefault())
                                                    .format(dateMsgSendTime);                          //msg original send time
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strFormat;
    }
    // ------------------------------------------------------------------------------------------------------------
    private class ViewHolder{
        ImageView      imgUserPic;
        TextView       tvDisctiption;
        TextView       tvTime;
//        constructor
        public ViewHolder(ImageView imgUserPic, TextView tvDisctiption,TextView tvTime)
        {
            this.imgUserPic       =  imgUserPic;
            this.tvDisctiption  =  tvDisctiption;
            this.tvTime            =  tvTime;
        }
    }
    // ------------------------------------------------------------------------------------------------------------

}
