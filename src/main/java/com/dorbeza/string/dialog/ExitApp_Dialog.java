/*
 * A confirmation dialog asking whether to leave the app. Yes sends EXIT_APP to the handler given
 * at construction, and no only dismisses the dialog. The buttons and text are bound in onCreate,
 * and both buttons share one click handler that branches on the view id.
 */
package com.dorbeza.string.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.string.R;
import com.dorbeza.string.define.IMUiDefine;

public class ExitApp_Dialog extends Dialog implements android.view.View.OnClickListener{
	//view
	private Button b_yes;
	private Button b_no;
	//message
	private TextView m_message;
	private Context m_Context = null;
	// 回傳處理函數物件
	private Handler m_ReturnHandler = null;
	
	
	//constructor
	public ExitApp_Dialog(Context context,int theme, Handler returnHandler) {
		// The theme constructor, as used with dialog styles such as the one given to Login_Dialog.
		super(context, theme);
		m_Context = context; 
		m_ReturnHandler = returnHandler;
	}
	
	public ExitApp_Dialog(Context context, Handler returnHandler)
	{
		super(context);
		m_Context = context;
		m_ReturnHandler = returnHandler;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitapp_dialog);
		m_message = (TextView) findViewById(R.id.textView_exitappdialog_message);
		b_yes = (Button) findViewById(R.id.button_exitappdialog_yes);
		b_no = (Button) findViewById(R.id.button_exitappdialog_no);
		// The prompt text is joined with the app name before formatting.
		m_message.setText(String.format(AppConfig.GetInfo().getString(R.string.is_you_exit)+ 
				getContext().getResources().getString(R.string.app_name)));
		b_yes.setText(AppConfig.GetInfo().getString(R.string.exit));
		b_yes.setOnClickListener(this);
		b_no.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_exitappdialog_yes:
				// Yes does not dismiss this dialog; closing it and exiting are left to whoever
				// handles EXIT_APP.
				Message retmsg = new Message();
				retmsg.what = IMUiDefine.EXIT_APP;
				m_ReturnHandler.sendMessage(retmsg);
				break;
			case R.id.button_exitappdialog_no:
				dismiss();
				break;
			default:
				break;
		}
	}

}
