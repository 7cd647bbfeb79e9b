/*
 * Shows a two-button pop-up menu and turns each button tap into a message on the first handler
 * passed to the constructor, then closes itself. The second handler is only stored, and the
 * context is used to inflate the layout and load the background.
 */
package com.dorbeza.string.popupwindow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorbeza.string.R;

public class BuddyMenu_popwindows extends PopupWindow implements View.OnClickListener
{
	private Button m_btnAddBuddy = null;
	private Button m_btnCreMeetingRoom = null;
	
	private Handler m_Activityhandler = null;
	private Handler m_Viewhandler = null;
	private Context m_Context = null;
	
	public BuddyMenu_popwindows()
	{
	}
	
	/**
	 * The w and h arguments set the window size. The window is focusable and outside-touchable,
	 * with a transparent background drawable.
	 */
	public BuddyMenu_popwindows(Handler handler,Handler viewhandler, Context context,int w, int h)
	{
		super(context);
		
		m_Activityhandler = handler;
		m_Viewhandler = viewhandler;
		m_Context = context;
		
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.createmenu_popwindow, null);
		
		m_btnAddBuddy = (Button)view.findViewById(R.id.btn_AddBuddy);
		m_btnAddBuddy.setOnClickListener(this);
		
		m_btnCreMeetingRoom = (Button)view.findViewById(R.id.btn_CreMeetingRoom);
		m_btnCreMeetingRoom.setOnClickListener(this);
		
		setContentView(view);
		
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.translate_topin_topout_anim);
		setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.Color_Transparent));
	}
	
	@Override
	public void onClick(View v)
	{
		// Both buttons share this listener, so the tapped view's id picks which request is sent.
		if (v.getId() == m_btnAddBuddy.getId())
		{
			// request: add buddy
			Message msg = m_Activityhandler.obtainMessage();
			// The receiving handler must recognize what 101 as the add-buddy request; no bundle is
			// attached.
			msg.what = 101;
			m_Activityhandler.sendMessage(msg);
			this.dismiss();
		}
		else if (v.getId() == m_btnCreMeetingRoom.getId())
		{
			// request: create meeting room
			Bundle data = new Bundle();
			// The same code, 111, goes both into the ViewType bundle entry and into what, so the
			// receiver can read either.
			data.putInt("ViewType", 111);
			
			Message msg = m_Activityhandler.obtainMessage();
			msg.what = 111;
			msg.setData(data);
			
			m_Activityhandler.sendMessage(msg);
			this.dismiss();
		}
	}
}
