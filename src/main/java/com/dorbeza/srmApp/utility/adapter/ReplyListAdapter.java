/*
 * Binds a list of ReplyItem objects to reply rows and fills each row with a user picture, name,
 * comment text and a relative reply time. getView inflates a row or reuses one, and keeps the
 * row's views in a ViewHolder stored as the row's tag. The picture comes from GlobalValue's
 * users-photo map, which is keyed by employee id and holds Base64 images; a default drawable is
 * shown when no entry exists or decoding fails. strFormattingReplyTime turns the stored time
 * string into a "just", seconds, minutes, hours, yesterday or full-date label. When the adapter is
 * built with a PushMsgReplyFragment, that fragment receives touch events on each reply text view.
 */
package com.dorbeza.srmApp.utility.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.method.LinkMovementMethod;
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
import com.dorbeza.srmApp.fragment.PushMsgReplyFragment;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.ReplyItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//-------------------------------------------------------------------------------------------------
/**
 * The adapter for show push msg reply item
 */
public class ReplyListAdapter extends BaseAdapter {
    // ------------------------------------------------------------------------------------------------------------
    String  TAG                 = "ReplyListAdapter";

    private Context     mContext;
    /**
     * Stays null with the two-argument constructor, and getView then passes null to
     * setOnTouchListener, so no touch listener is attached to the reply text.
     */
    private PushMsgReplyFragment    mFragment;
    private LayoutInflater  mInflater;
    /**
     * Stored by reference, so later changes the caller makes to this list are what getCount and
     * getView see.
     */
    private List<ReplyItem> mListReplyItems;
    // ------------------------------------------------------------------------------------------------------------

    public ReplyListAdapter (Context context, List<ReplyItem> items){
        mInflater           =   LayoutInflater.from(context);
        mContext            =   context;
        mListReplyItems     =   items;
    }
    public ReplyListAdapter (Context context, List<ReplyItem> items, PushMsgReplyFragment fragment){
        mInflater           =   LayoutInflater.from(context);
        mContext            =   context;
        mListReplyItems     =   items;
        mFragment           =   fragment;
    }
    // ------------------------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return mListReplyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListReplyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to this item: for distinct items this
        // equals position, but duplicate items share the first one's id.
        return mListReplyItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A recycled row already carries its holder as the tag, so inflation, view lookup and
        // listener setup run only once per row view.
        if (v == null) {
            v = mInflater.inflate(R.layout.dorbeza_app_reply_list_item, null);

            holder = new ViewHolder(
                    (ImageView) v.findViewById(R.id.imageView_userPic),
                    (TextView)  v.findViewById(R.id.textView_username),
                    (TextView)  v.findViewById(R.id.textView_says),
                    (TextView)  v.findViewById(R.id.textView_reply),
                    (TextView)  v.findViewById(R.id.textView_repliedTime)
            );

            v.setTag(holder);
            // LinkMovementMethod makes links in the reply text clickable, and tagging the reply
            // view with the holder lets the holder be reached from that view alone.
            holder.tvReply.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvReply.setTag(holder);

            holder.tvReply.setLongClickable(true);
            holder.tvReply.setClickable(true);
            holder.tvReply.setCompoundDrawables(null, null, null, null);

            holder.tvReply.setOnTouchListener(mFragment);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        try {
            // An employee with no map entry gets the default picture, and a malformed Base64
            // string throws and is caught below with the same fallback.
            if (GlobalValue.getMapUsersPhoto().get(mListReplyItems.get(position).getStrEmpId()) == null) {
                holder.imgUserPic.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);
            } else {
                byte[] bDecodMsgIconImg = Base64.decode(GlobalValue.getMapUsersPhoto().get(mListReplyItems.get(position).getStrEmpId()), Base64.DEFAULT);
                holder.imgUserPic.setImageBitmap(BitmapFactory.decodeByteArray(bDecodMsgIconImg, 0, bDecodMsgIconImg.length));
            }
        } catch (Exception e) {
            holder.imgUserPic.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        // Every text is set on each call, so a reused row never keeps the name, comment or time of
        // its previous item.
        holder.tvUserName.setText(            mListReplyItems.get(position).getStrEmpName());

        holder.tvReply.setText(               mListReplyItems.get(position).getStrComment());
        holder.tvRepliedTime.setText(         strFormattingReplyTime(mListReplyItems.get(position).getStrCommentTime()));

        return v;

    }
    // ------------------------------------------------------------------------------------------------------------
    private String strFormattingReplyTime(String strTime){
        // Starts as the input string, so when parsing fails the raw time string is returned
        // unchanged.
        String strFormat    =   strTime;
        SimpleDateFormat        simpleDateFormat    =
                new SimpleDateFormat( "yyyy/MM/dd a HH:mm:ss", Locale.getDefault());
        try {
            Date dateCurrentTime    =   new Date();
            Date dateMsgSendTime    =   simpleDateFormat.parse(strFormat);

            // Gives whole seconds elapsed from the send time to now; a send time in the future
            // gives a negative value, which falls into the "just" case.
            long     lMsgTimePeriod =   (dateCurrentTime.getTime() - dateMsgSendTime.getTime()) / 1000;

            // Example: 150 seconds gives 150 / 60 = 2 plus the minutes-before text, 7,200 gives 2
            // hours, 100,000 (more than one day and less than two) gives yesterday, and 172,800 or
            // more uses the full date format.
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
                // The output pattern is read from a string resource, so the date shown can differ
                // by locale.
                strFormat = ""+
                       new SimpleDateFormat(AppConfig.GetInfo().getString(R.string.yyyy_mm_dd_hh_mm), Locale.getDefault())
                               .format(dateMsgSendTime);                          //msg original send time
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strFormat;
    }
    // ------------------------------------------------------------------------------------------------------------
    public class ViewHolder{
        ImageView   imgUserPic;
        TextView    tvUserName;
        public TextView    tvReply;
        TextView    tvRepliedTime;

//        constructor
        public ViewHolder(ImageView imgUserPic, TextView tvUserName, TextView tvSays,
                          TextView tvReply, TextView tvRepliedTime)
        {
            this.imgUserPic     =   imgUserPic;
            this.tvUserName     =   tvUserName;
            this.tvReply        =   tvReply;
            this.tvRepliedTime  =   tvRepliedTime;
        }
    }

}
