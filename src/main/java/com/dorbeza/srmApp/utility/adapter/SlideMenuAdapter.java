/*
 * Builds slide-menu rows from SlideMenuItem objects, inflating a fresh row on every getView call.
 * Parent items are drawn as non-clickable category headers with no icon. Each row shows an unread
 * badge, an icon and a title. The icon comes either from the item's drawable or from a named image
 * file in the app's icon storage folder, and the title is chosen by GlobalValue's language-country
 * setting.
 */
package com.dorbeza.srmApp.utility.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.UIUtil;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.SlideMenuItem;

import java.io.File;
import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {
    // ------------------------------------------------------------------------------------------------------------
    private String TAG = "SlideMenuAdapter";
    private LayoutInflater mInflater;

    private Context             mContext;
    private List<SlideMenuItem> mListSlideMenu;
    /**
     * Holds the item bound by the most recent getView call and is overwritten on each call.
     */
    private SlideMenuItem       sm;

    private static final int IO_BUFFER_SIZE = 4 * 1024;
    // ------------------------------------------------------------------------------------------
    public SlideMenuAdapter(Context hContext, List<SlideMenuItem> listSlideMenu) {
        mInflater           =   LayoutInflater.from(hContext);
        mListSlideMenu      =   listSlideMenu;

        setmContext(hContext);
    }
    // ------------------------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return mListSlideMenu.size();
    }

    @Override
    public Object getItem(int position) {
        return mListSlideMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the index of the first equal element, so duplicate menu items share one id.
        return mListSlideMenu.indexOf(getItem(position));
    }
    // ------------------------------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new row is inflated each time, so the GONE icon and
        // non-clickable state set for parent items never carry over to child rows.
        View                v               =   mInflater.inflate(R.layout.dorbeza_app_left_slidemenu_item, null);
        ViewHolder          holder          =   new ViewHolder(
                (RelativeLayout)    v.findViewById(R.id.relativeLayout_background_child),
                (TextView)          v.findViewById(R.id.textView_slidemenu_title_child),
                (ImageView)         v.findViewById(R.id.imageView_slidemenu_child),
                (TextView)          v.findViewById(R.id.textView_slidemenu_unreadcount_child)
        );

        sm = (SlideMenuItem)getItem(position);

        // set background
        if (sm.getbIsParent()) {
            v.setBackgroundColor(Color.TRANSPARENT);

            // Category headers get their own background drawable and hide the icon.
            holder.rlBackground.setBackgroundResource(R.drawable.dorbeza_push_slidemenu_catagory_background);
            holder.imgSlideMenuItemIcon.setVisibility(View.GONE);
            v.setClickable(false);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }

        // Badge rule: 0 hides the badge, 1 to 98 shows the number, and 99 or more shows "99+". For
        // example, 42 shows "42" and 120 shows "99+".
        if (sm.getiSlideMenuUnreadCount() == 0){
            holder.tvSlideMenuItemUnreadCount.setVisibility(View.GONE);

        } else if (sm.getiSlideMenuUnreadCount() < 99){
            holder.tvSlideMenuItemUnreadCount.setText(sm.getiSlideMenuUnreadCount()+"");
        } else {
            holder.tvSlideMenuItemUnreadCount.setText("99+");
        }

        // An empty image name means the item carries its icon as a drawable; if that drawable is
        // null, the layout's own image stays.
        if (sm.getStrSlideMenuImage().equals("")) {
            if (sm.getDrawableSlideMenuImage() != null) {
                holder.imgSlideMenuItemIcon.setImageDrawable(sm.getDrawableSlideMenuImage());
            }
        }
        else {
            // A named icon is read from the icon folder under GlobalValue's storage path only when
            // that file exists; otherwise the layout's default image stays.
            String strStorageLocation =     GlobalValue.getStorageFilePath().getPath()+ "/icon";
            File file     =   new File(strStorageLocation);
            if (new File(strStorageLocation + "/" + sm.getStrSlideMenuImage()).exists()){

                holder.imgSlideMenuItemIcon.setImageBitmap(UIUtil.getMsgIconBitmapByImgName(sm.getStrSlideMenuImage()));
            }
        }

        // The match ignores case, so "zh_tw" also selects the Traditional Chinese name, and any
        // other value falls back to the English name.
        if (GlobalValue.getStrLanguageCountry().equalsIgnoreCase("zh_TW")){
            holder.tvSlideMenuItemTitle.setText(sm.getStrSlideMenuName_zh_tw());
        } else if (GlobalValue.getStrLanguageCountry().equalsIgnoreCase("zh_CN")){
            holder.tvSlideMenuItemTitle.setText(sm.getStrSlideMenuName_zh_cn());
        } else {
            holder.tvSlideMenuItemTitle.setText(sm.getStrSlideMenuName_en());
        }

        return v;
    }
    // ------------------------------------------------------------------------------------------------------------

    private class ViewHolder{
        RelativeLayout  rlBackground;
        TextView        tvSlideMenuItemTitle;
        ImageView       imgSlideMenuItemIcon;
        TextView        tvSlideMenuItemUnreadCount;

        // constructor
        public ViewHolder(RelativeLayout rlBackground,   TextView tvSlideMenuItemTitle,
                          ImageView imgSlideMenuItemIcon, TextView tvSlideMenuItemUnreadCount)
        {
            this.rlBackground               =   rlBackground;
            this.tvSlideMenuItemTitle       =   tvSlideMenuItemTitle;
            this.imgSlideMenuItemIcon       =   imgSlideMenuItemIcon;
            this.tvSlideMenuItemUnreadCount =   tvSlideMenuItemUnreadCount;
        }
    }
    // ------------------------------------------------------------------------------------------------------------
    public Context getmContext() {
        return mContext;
    }

    /**
     * Public so the context can be replaced after construction; getmContext returns whatever was
     * set last.
     */
    public void setmContext(Context hContext) {
        mContext = hContext;
    }
    // ------------------------------------------------------------------------------------------------------------
}
