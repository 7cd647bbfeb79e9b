/*
 * Shows a non-cancelable "connecting" progress dialog, then checks the database tables and
 * attempts a login on a worker thread. The stored account and password are used if both are
 * present; otherwise a login dialog is shown. Login replies are handled in OnHttpResponse. On
 * success it may reset the database, registers for push, queries unread counts, forwards the
 * launch extras to ImMainActivity and finishes itself. On failure it shows an error dialog.
 * m_LoginDialog and m_ProgressDialog are shared between the UI thread and the worker thread, and
 * null means the dialog is not shown.
 */
package com.dorbeza.string;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.dialog.Login_Dialog;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.UtilityMagnager;

public class StartMainActivity extends ImBaseActivity{

	/**
	 * Message codes handled only by m_Handler; they are never posted to m_BaseHandler.
	 */
	public final static int EXIT_LOGIN 		= 100;
	public final static int SHOW_LOGIN         = 101;

	Boolean m_bDoLogin								= false;
	private ProgressDialog m_ProgressDialog 		= null;
	/**
	 * Extras from the latest launching intent, copied into the ImMainActivity intent after a
	 * successful login.
	 */
	Bundle Extras									= null;
	/**
	 * Null means no login dialog exists. SHOW_LOGIN creates one only while it is null, and
	 * EXIT_LOGIN sets it back to null.
	 */
	private Login_Dialog m_LoginDialog				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.start_activity);	

		Intent intent = getIntent();
		Extras = intent.getExtras();
		
		AppConfig.GetInfo().SetAppAlive(true);
		AppConfig.GetInfo().SetActivity(this);
		// Web-service replies are handled in OnHttpResponse, so this registration must happen
		// before the login request below.
		UtilityMagnager.GetApi(StartMainActivity.this).SetHttpReqParseListener(m_onWebServiceRequestListener);
		ImFgManager fg = ImFgManager.GetApi();
		UtilityMagnager.GetApi(m_Context).setMessageServiceSite(m_Context, fg.GetConnSite(m_Context, ImFgManager.MSGSERVICE_CONNECT_SITE),
				fg.GetConnSite(m_Context, ImFgManager.FILE_UP_LOAD_CONNECT_SITE), fg.GetConnSite(m_Context, ImFgManager.FILE_DOWN_LOAD_CONNECT_SITE));
        
        // With cancelable set to false, the user cannot close this dialog; only StopProgressDlg
        // removes it.
        m_ProgressDialog = ProgressDialog.show(m_Context, "",
				AppConfig.GetInfo().getString(R.string.connecting), false, false);
        // 初始化資料庫
        new Thread(){
    		@Override
    		public void run() {
    	        UtilityMagnager.GetApi(StartMainActivity.this.m_Context).CheckDataBaseAllTable();
    	        // 檢查登入資訊
    	    	CheckLoginInfo();
    		}
    	}.start();
	}	
   
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch replaces the saved extras, so the newest ones are forwarded after login.
		Extras = intent.getExtras();
		
		AppConfig.GetInfo().SetAppAlive(true);
		AppConfig.GetInfo().SetActivity(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.GetInfo().SetActivity(this);
	}
	
	
	/**
	 * The no-argument Handler uses the looper of the thread that builds the activity, so these
	 * cases run on the UI thread even when posted from the login thread.
	 */
	protected Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case EXIT_LOGIN:
				{
					// The login dialog's own progress indicator is closed before the dialog
					// itself.
					if (m_LoginDialog != null && m_LoginDialog.isShowing() == true)
					{
						m_LoginDialog.DismissProgressDialog();
						m_LoginDialog.dismiss();					
					}
					m_LoginDialog = null;
				}
				break;
				case SHOW_LOGIN:
					if (m_LoginDialog == null)
						ShowLogin();
					break;
			}
		}
	};
	
	/**
	 * Safe to call repeatedly: after the first dismiss the field is null and later calls do
	 * nothing.
	 */
	public void StopProgressDlg()
	{
		if (m_ProgressDialog != null)
		{
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}
	
	/**
	 * If either stored value is empty, for example account "a" with password "", the login dialog
	 * is shown. Otherwise the stored pair is sent to the server.
	 */
	public void CheckLoginInfo()
	{   
		String strAccount  	= "";
		String strPassword 	= "";
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		// Without preferences both strings stay empty, which leads to the login dialog.
		if (sp != null)
		{
			strAccount 	= sp.getString("IMAccount", "");
			strPassword = sp.getString("IMPassword","");
		}
		
		if (strAccount.length() == 0 || strPassword.length() == 0)
		{
       		StopProgressDlg();
       		Message retmsg = m_Handler.obtainMessage();
       		retmsg.what = SHOW_LOGIN;
       		m_Handler.sendMessage(retmsg);
		}
		else
		{
			UtilityMagnager.GetApi(m_Context).DoLoginWithAccount(m_Context, strAccount, strPassword);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	public void ReSetAppInfo()
	{
		UtilityMagnager.GetApi(this).ReSetDataBase(this);
	}
	
	public void ShowLogin()
	{
		// The dialog reports through m_BaseHandler, not m_Handler.
		m_LoginDialog = new Login_Dialog(m_Context, R.style.ExitApp_Dialog, m_BaseHandler);
		m_LoginDialog.show();
	}
	
	@Override
	public void showAlertDlgViewOnClick(String strTitle , String strMsg)
	{
		// Clicking the alert posts SHOW_LOGIN, which m_Handler ignores while a login dialog is
		// still set.
		ImFgManager.GetApi().newAlertDialog(m_Context, strTitle, strMsg, new android.content.DialogInterface.OnClickListener() {
        	@Override public void onClick(DialogInterface dialog, int which) {
        		Message retmsg = m_Handler.obtainMessage();
        		retmsg.what = SHOW_LOGIN;
        		m_Handler.sendMessage(retmsg);
           	}
		}).show();
	}
	//***********************
	// 解析WebService 回傳*
	// 服務對列			  *
	//***********************
	@Override
	public void OnHttpResponse(Byte nRespCode , String strWebName, String strRespMessage)
	{
		//處理解析結果
		StopProgressDlg();
		// Both success codes lead to ImMainActivity; the NEED_RESET code also resets the database
		// first.
		if (nRespCode == ServerRespDefine.RESP_LOGIN_SUCCESS || nRespCode == ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET)
		{	
			if (m_LoginDialog != null && m_LoginDialog.isShowing() == true)
			{
				m_LoginDialog.DismissProgressDialog();
				m_LoginDialog.dismiss();					
			}
			
			if (nRespCode == ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET)
			{
				ReSetAppInfo();
			}
			
			GCMRegister();
			
			QueryUnreadCountFromWS(999);
			
			Intent intent = new Intent();
			intent.setClass(StartMainActivity.this, ImMainActivity.class);
			
			if (Extras != null)
				intent.putExtras(Extras);
			
			// The zoom-out transition and finish follow the start, so this activity leaves the
			// back stack.
			startActivityForResult(intent,0);
		
			overridePendingTransition(0, R.anim.anim_activity_zoomout);
			finish();
		}
		else if (nRespCode == ServerRespDefine.RESP_LOGIN_ERROR || nRespCode < 0) // not the replies of GCMRegister and QueryUnreadCountFromWS
		{
        	// Only the dialog's progress indicator is stopped; the login dialog stays open for
        	// another attempt.
        	if (m_LoginDialog != null && m_LoginDialog.isShowing() == true)
    		{
        		m_LoginDialog.DismissProgressDialog();
    		}
        	
        	// The error title and the server's message are sent to m_BaseHandler as a
        	// SHOW_DIALOG_ONCLiCK request.
        	Message retmsg = m_BaseHandler.obtainMessage();
            retmsg.what = IMUiDefine.SHOW_DIALOG_ONCLiCK;
            Bundle bundle = new Bundle();
			bundle.putString(IMUiDefine.PARA_DLG_TITLE,AppConfig.GetInfo().getString(R.string.error));
			bundle.putString(IMUiDefine.PARA_DLG_MSG,  strRespMessage);
			retmsg.setData(bundle);
			m_BaseHandler.sendMessage(retmsg);
		}
	}


	@Override
	protected void onDestroy(){
		// Closes the progress dialog if it is still open when the activity is destroyed.
		StopProgressDlg();
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}


	/**
	 * Push notifications get no handling on this screen.
	 */
	@Override
	public void onReceivePushNotification(Bundle message, NotifyItem notify_data) {
		
	}

}
