/*
 * Wraps a view supplied by the caller as a fixed-size notification window and fills it from one
 * NotifyItem. The constructor finds the icon, background and two text views inside that view, then
 * calls UpdateView. UpdateView can be called again after the item's fields change to refresh the
 * display. The handler is only stored; the context is used for resources and emoji parsing.
 */
package com.dorbeza.string.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.NotifyItem;
import com.dorbeza.string.R;
import com.dorbeza.string.ui.manager.ImFgManager;

public class NotifyPopWindows extends PopupWindow
{
	private Context m_Context = null;
	private Handler m_Handler = null;
	private NotifyItem m_NotifyItem = null;
	
	private LinearLayout m_rootlayout = null;
	private RelativeLayout m_background = null;
	private ImageView m_imageview = null;
	private TextView m_tvSubTitle = null;
	private TextView m_tvContent = null;
	
	public NotifyPopWindows()
	{
		
	}
	
	public NotifyPopWindows(View targetview,Context context,Handler handler,int width,int heigh,NotifyItem item)
	{
		// The given view becomes the content both through the super constructor and through
		// setContentView. The window neither takes focus nor is outside-touchable.
		super(targetview,width,heigh,false);
		setContentView(targetview);
		m_Context = context;
		m_Handler = handler;
		m_NotifyItem = item;
		setFocusable(false);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.translate_Notification_anim);
		setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.Color_Transparent));
		
		m_background = (RelativeLayout)targetview.findViewById(R.id.notify_item_view_backgroundlayout);
		m_imageview = (ImageView)targetview.findViewById(R.id.notify_item_view_imageView);
		m_tvSubTitle = (TextView)targetview.findViewById(R.id.notify_item_view_subtitle_textview);
		m_tvContent = (TextView)targetview.findViewById(R.id.notify_item_view_content_textview);
		
		UpdateView();
	}
	
	public void UpdateView()
	{
		// icon and background depend on the push type
		if (m_NotifyItem.nPushType == 0)
		{
			// Push types 0 and 2 share the message-list background but use different icons; type 4
			// and every other value share the push-list look.
			m_imageview.setImageResource(R.drawable.notification_chatmsg);
			m_background.setBackgroundResource(R.drawable.nodifybg_msglist);
		}
		else if (m_NotifyItem.nPushType == 4)
		{
			m_imageview.setImageResource(R.drawable.notification__entmsg_);
			m_background.setBackgroundResource(R.drawable.nodifybg_pushlist);
		}
		else if (m_NotifyItem.nPushType == 2)
		{
			m_imageview.setImageResource(R.drawable.notification_groupmsg);
			m_background.setBackgroundResource(R.drawable.nodifybg_msglist);
		}
		else
		{
			m_imageview.setImageResource(R.drawable.notification__entmsg_);
			m_background.setBackgroundResource(R.drawable.nodifybg_pushlist);
		}
		m_tvSubTitle.setText(m_NotifyItem.strSubTitle);
		
		// The content is copied into a mutable spannable builder so ParseEmojiImage can work on it
		// in place; the builder, not the raw string, is what gets displayed.
		SpannableStringBuilder string = new SpannableStringBuilder(m_NotifyItem.strContent);
		ImFgManager.GetApi().ParseEmojiImage(m_Context,string);
		
		m_tvContent.setText(string);
	}
}
