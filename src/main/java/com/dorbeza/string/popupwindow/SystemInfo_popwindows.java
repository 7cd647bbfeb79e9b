/*
 * Shows a message in a fixed-size pop-up that closes when its background layout is tapped. The
 * text is set after construction through SetSystemMessage, which can be called again to replace
 * it.
 */
package com.dorbeza.string.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbeza.string.R;

public class SystemInfo_popwindows extends PopupWindow
{
	private Context m_Context = null;
	private Handler m_Handler = null;
	
	private RelativeLayout m_layout = null;
	private TextView m_tvMessage = null;
	private String m_strMessage = "";
	
	public SystemInfo_popwindows(Context context,Handler handler,int windowwidth,int windowheight)
	{
		super(context);
		
		m_Context = context;
		m_Handler = handler;
		
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.system_info,null);
		m_tvMessage = (TextView)view.findViewById(R.id.tv_Message);
		m_layout = (RelativeLayout)view.findViewById(R.id.layout_bk);
		// Tapping the background layout closes the window, because this window is not
		// outside-touchable.
		m_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(windowwidth);
		setHeight(windowheight);
		setOutsideTouchable(false);
		setFocusable(false);
		setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.Color_Transparent));
	}
	
	/**
	 * Stores the text in m_strMessage and shows it in the message view right away.
	 */
	public void SetSystemMessage(String str)
	{
		m_strMessage = str;
		m_tvMessage.setText(m_strMessage);
	}
}
