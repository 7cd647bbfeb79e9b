/*
 * Base activity that wires up app-wide services when it is created and passes web-service replies
 * and push notifications on to subclasses. onCreate clears every posted notification and registers
 * an anonymous listener that forwards each HTTP reply to the overridable OnHttpPostResponse. It
 * also sets the storage path and hands the context to the push manager. A push carrying a
 * NotifyItem starts a background fetch of the push message list for some push types. It is also
 * posted to m_BaseHandler as message 109, with the item in the message's data bundle. Intents
 * delivered to a running instance go through DecodeExtras, which refetches the list when the item
 * is a push message.
 */
package com.dorbeza.srmApp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.listener.OnHttpPostRequestListener;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.string.ImBaseActivity;
import com.dorbeza.string.dialog.ExitApp_Dialog;

public class DorbezaAppBaseActivity extends ImBaseActivity {
	private static final String TAG = "DorbezaAppBaseActivity";
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        //清除所有推播訊息
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll runs on every creation of any subclass, so notifications posted before the
        // screen opens are removed from the status bar.
        nMgr.cancelAll();
    	//註冊OnHttpResponse 事件
    	WebServiceApi.GetApi().SetHttpPostRequestListener(m_onHttpPostRequestListener);
    	//設定跟 data目錄有關的路徑
    	GlobalValue.setStorageFilePath(getFilesDir());
    	// Gives the inherited context to the push manager singleton for its SQLite work; later
    	// getMaxChatID calls in this class go through that same singleton.
    	PushManager.getInstance().setContextForSQLite(m_Context);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    @Override
	protected  void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	// Decodes the extras of the newly delivered intent; a null intent would make DecodeExtras
    	// fall back to getIntent().
    	DecodeExtras(intent);
    }
  //==========================WebService 通訊 Start==========================
    /// <summary>
    /// 處理 WebService 傳來的值的事件，由子類別覆寫
    /// </summary>
    /// <param name="executeType"></param>
    /// <param name="elementNode"></param>
    /// <param name="strCallId"></param>
	public void OnHttpPostResponse(Byte executeType,String elementNode,String strCallId){
    	// The default only logs; the listener below passes all three arguments on unchanged.
    	Log.i(TAG,"OnHttpPostRequestListener.OnHttpResponse");
    }
  //WebService 回覆資料時轉交給 OnHttpPostResponse
    OnHttpPostRequestListener m_onHttpPostRequestListener = new OnHttpPostRequestListener()
	{
		// Delegates straight to the overridable OnHttpPostResponse, so subclasses override that
		// method instead of replacing this listener, which onCreate has already registered.
		public void OnHttpResponse(Byte executeType,String elementNode,String strCallId)
		{
			OnHttpPostResponse(executeType,elementNode,strCallId);	
		}
	};
  //==========================WebService 通訊 End==========================
    @Override
	public void onReceivePushNotification(Bundle bundle)
    {
    	// This bundle-only variant just logs; the overload that takes a NotifyItem does the real
    	// handling.
    	Log.i(TAG,"Receive Push Notification 1");
    }
    
    @Override
	public void onReceivePushNotification(Bundle bundle, NotifyItem notifiItem)
    {
    	Log.i(TAG,"Receive Push Notification 2");
    	// The fetch runs on its own new thread and does nothing for push types other than 4 and
    	// 999, so starting it before the logging does not delay the logging.
    	QueryUnreadCountFromWS(notifiItem.nPushType);
    	Log.i(TAG,"notifiItem.nPushType = " + notifiItem.nPushType);
    	Log.i(TAG,"notifiItem.strAccount = " + notifiItem.strAccount);
    	Log.i(TAG,"notifiItem.strContent = " + notifiItem.strContent);
    	Log.i(TAG,"notifiItem.strNickName = " + notifiItem.strNickName);
    	Log.i(TAG,"notifiItem.strOrgMessage = " + notifiItem.strOrgMessage);
    	Log.i(TAG,"notifiItem.strSubTitle = " + notifiItem.strSubTitle);
    	Log.i(TAG,"notifiItem.strChatId = " + notifiItem.strChatId);
    	Log.i(TAG,"notifiItem.strExtraData = " + notifiItem.strExtraData);
    	// Without a handler the item is only logged; with one, it is posted as message 109 with
    	// the item stored under the key NotifyItem, so the handling happens on the handler's
    	// thread.
    	if(m_BaseHandler != null)
        {
        	// obtainMessage takes a pooled Message whose target is already this handler.
        	Message m_osMessage = m_BaseHandler.obtainMessage();
        	m_osMessage.what = 109;
        	//設定Bundle的資料並設定至Message
        	Bundle mb = new Bundle();
         	mb.putSerializable("NotifyItem", notifiItem); 
        	m_osMessage.setData(mb);
        	m_BaseHandler.sendMessage(m_osMessage);
        }
    
    }
    @Override
	public void initStaticObject(){
    	// Screen size and density are read from the default display and stored in the shared
    	// AppConfig, together with the version, identifiers from string resources, the package
    	// name and the IMInfo preferences.
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    	AppConfig.GetInfo().setScreen ( dm.widthPixels, dm.heightPixels,
						dm.scaledDensity, dm.densityDpi );
    	
    	PackageInfo pkInfo = null;
		try {
			// Flag 0 asks for the basic package info for the app's own package, which includes
			// versionName.
			pkInfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	 AppConfig.GetInfo().SetAppVersion(pkInfo.versionName.toString());
    	 Log.i(TAG,"pkInfo.versionName.toString() = " + pkInfo.versionName.toString());
    	 AppConfig.GetInfo().setSenderId( m_Context.getResources().getString(R.string.SenderId));
    	 AppConfig.GetInfo().SetAppId( m_Context.getResources().getString(R.string.AppId));
    	 AppConfig.GetInfo().SetAppNameSpace( m_Context.getResources().getString(R.string.AppNameSpace));
    	 AppConfig.GetInfo().SetAppName( m_Context.getResources().getString(R.string.AppName));
    	 AppConfig.GetInfo().setPackageName(getPackageName());
    	 // MODE_PRIVATE keeps the IMInfo preferences file readable only by this app.
    	 AppConfig.GetInfo().setSharedPreference(getSharedPreferences("IMInfo", MODE_PRIVATE));
    }
    @Override
	public void QueryUnreadCountFromWS(final int nPushType){
    	// Each call starts a plain Thread to keep network work off the caller's thread; nPushType
    	// is final so the anonymous class can capture it.
    	new Thread(){
			public void run() {
				int mPushType = nPushType;
				// Only types 4 and 999 refetch: type 4 calls GetPushMsgList, while type 0, for
				// example, does nothing.
				if(mPushType == 4 || mPushType == 999){
					// Passes the push manager's largest chat id and two empty strings.
					WebServiceApi.GetApi().GetPushMsgList (m_Context,PushManager.getInstance().getMaxChatID(),"","");
				}
			}
		  }.start();
    }
    /*
     * 從 Intent 的 Extras 取出 NotifyItem
     * PushType 為推播訊息時重新取得推播訊息清單
     */
    public void DecodeExtras(Intent intent)
    {
    	Bundle b = null;
    	
    	try
    	{
	    	// A null intent means the activity's own launch intent is read instead.
	    	if(intent==null)
	    	{ 
	    		b=getIntent().getExtras();
	    	}else
	    	{ 
	    		b=intent.getExtras();
	    	}
	    	if (b!=null)
	        { 
	    		// Reads the item stored under Extras, the key NotifyAlarmPopUp uses when it opens
	    		// a conversation.
	    		NotifyItem notifiItem=(NotifyItem)b.getSerializable("Extras");
	    		Log.i(TAG,"notifiItem.strAccount = " + notifiItem.strAccount);
	    		Log.i(TAG,"notifiItem.strContent = " + notifiItem.strContent);
	    		Log.i(TAG,"notifiItem.strNickName = " + notifiItem.strNickName);
	    		Log.i(TAG,"notifiItem.strOrgMessage = " + notifiItem.strOrgMessage);
	    		Log.i(TAG,"notifiItem.strSubTitle = " + notifiItem.strSubTitle);
	    		Log.i(TAG,"notifiItem.bIsNotification = " + notifiItem.bIsNotification);
	    		Log.i(TAG,"notifiItem.nPushType = " + notifiItem.nPushType);
		        Log.i(TAG,"NotifyItem.ITEM_TYPE_ALLMSG = " + NotifyItem.ITEM_TYPE_ALLMSG);
	    		Log.i(TAG,"NotifyItem.ITEM_TYPE_MSG = " + NotifyItem.ITEM_TYPE_MSG);
	    		Log.i(TAG,"NotifyItem.ITEM_TYPE_PUSHMSG = " + NotifyItem.ITEM_TYPE_PUSHMSG);
	    		// Only ITEM_TYPE_PUSHMSG refetches the push message list, and here it runs on the
	    		// calling thread, not on a new thread as in QueryUnreadCountFromWS.
	    		if(notifiItem.nPushType!= NotifyItem.ITEM_TYPE_PUSHMSG)
	    		{
	    			if ((notifiItem.strAccount.length()>0)&&(notifiItem.strNickName.length()>0))
	    			{
	    			}
	    		}else
	    		{
	    		Log.i(TAG,"on newIneten execute DecodeExtras -->");
	    			WebServiceApi.GetApi ().GetPushMsgList( m_Context, PushManager.getInstance().getMaxChatID(),"","");
	    		}
	        }
    	}catch (Exception e)
    	{
    		// Any exception, including a missing or wrongly typed Extras entry, is logged and
    		// swallowed here, so it does not propagate out of onNewIntent.
    		Log.i(TAG,"on newIneten Exception -->");
    		e.printStackTrace();
	    }
    }

    @Override
    public void onBackPressed(){
 		// Back does not finish the activity directly: with a handler it shows the exit dialog,
 		// which receives that handler; without one the press is ignored.
 		if(m_BaseHandler != null)
 			new ExitApp_Dialog(m_Context, R.style.ExitApp_Dialog, m_BaseHandler).show(); 
    }
}
