/*
 * Routes web-service and push callbacks to overridable methods and turns background events into UI
 * work on one shared handler. In onCreate, onResume and onActivityResult it registers itself and
 * its two listener objects with AppConfig, UtilityMagnager and PushMagnager, and onPause clears
 * those registrations, so callbacks reach only the activity in the foreground. Each listener
 * callback forwards to a same-named method of this class, which subclasses override; most of them
 * are empty here. Work that touches views is posted to m_BaseHandler as a message code, and its
 * switch shows toasts, dialogs or the notification popup, or restarts or exits the app.
 * initStaticObject fills AppConfig with screen, version, id and preference data when AppConfig has
 * no SharedPreferences yet.
 */
package com.dorbeza.string;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.define.PushItem;
import com.zalrarex.utility.listener.OnPushRequestListener;
import com.zalrarex.utility.listener.OnWebServiceRequestListener;
import com.zalrarex.utility.receive.PushMagnager;
import com.dorbeza.string.popupwindow.NotifyPopWindows;
import com.dorbeza.string.popupwindow.SystemInfo_popwindows;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.util.ArrayList;

public class ImBaseActivity extends FragmentActivity{
	
	private static final String TAG= "ImBaseActivity"; 
	/**
	 * How many milliseconds the notification popup stays up: the timer thread started in case 109
	 * sleeps this long before it posts 110.
	 */
	public static final int NOTIFICATION_TIME = 2300;
	/**
	 * Set to this in onCreate, and used as the context for toasts, inflaters, animations and
	 * UtilityMagnager calls.
	 */
	public Context m_Context = null;
	/**
	 * Non-null only while a notification popup is shown or waiting to be dismissed. Case 109
	 * builds a popup only when this is null, and case 110 and onDestroy reset it.
	 */
	public PopupWindow m_NotifyPopupWindow = null;
	public View m_View = null;
	/**
	 * Subclasses assign this together with m_editSearch. The TextWatcher does nothing while either
	 * one is null.
	 */
	public Button m_btnCancel = null;
	public EditText m_editSearch = null; 
	/**
	 * Holds the restart dialog so that ReStartApp does not open a second one while the first is
	 * showing.
	 */
	public AlertDialog m_AlertDialog = null;
	public	SystemInfo_popwindows m_sSystemInfo=null;
	
	
	/**
	 * Forwards every web-service callback to the matching overridable method of this activity.
	 * SettingListener registers it and onPause removes it. The raw ArrayList arguments reach the
	 * typed overrides unchecked.
	 */
	OnWebServiceRequestListener m_onWebServiceRequestListener = new OnWebServiceRequestListener()
	{
		public void OnGroupViewResponse(Byte byFeatureId, String strRequestId, String strUuid, ArrayList aGroupView,
				String strBuddyId, String strBuddyName)
		{
			ImBaseActivity.this.OnGroupViewResponse(byFeatureId, strRequestId, strUuid, aGroupView, strBuddyId, strBuddyName);
		}
		
		public void OnGroupMessageResponse(Byte byFeatureId, String strRequestId, ArrayList aChatList, ArrayList aMsgIdArray
				, int iLastId, String strBuddyName, String strUuid)
		{
			ImBaseActivity.this.OnGroupMessageResponse(byFeatureId, strRequestId, aChatList, aMsgIdArray, iLastId, strBuddyName, strUuid);
		}
		public void OnMessageResponse(Byte byFeatureId, String strRequestId, int iRescode, ArrayList aChatList, 
				String strBuddyId, String strBuddyName)
		{
			ImBaseActivity.this.OnMessageResponse(byFeatureId, strRequestId, iRescode, aChatList, strBuddyId, strBuddyName);
		}
		
		public void OnSearchBuddyResult(Byte byFeatureId, ArrayList BuddyList, 
				String strRequestId, String strKeyword)
		{
			ImBaseActivity.this.OnSearchBuddyResult(byFeatureId, BuddyList, strRequestId, strKeyword);
		}
		
		public void OnCheckUnReadMsg(Byte byFeatureId, ArrayList aUnRead, 
				String strRequestId, String strBuddyId)
		{
			ImBaseActivity.this.OnCheckUnReadMsg(byFeatureId, aUnRead, strRequestId, strBuddyId);
		}
		
		public void OnDownloadFileResponse(Byte byFeatureId, String strRequestId, byte[] FileContent,
				String strFileName, String strFileType)
		{
			ImBaseActivity.this.OnDownloadFileResponse(byFeatureId, strRequestId, FileContent, strFileName, strFileType);
		}
		public void OnHttpResponse(final Byte m_pFeatureId, final String strRequestId, final String strResponse)
		{
			ImBaseActivity.this.OnHttpResponse(m_pFeatureId, strRequestId, strResponse);
		}
	};
	
	/**
	 * Forwards both push overloads. Only the two-argument one does work by default: it queries
	 * unread counts and shows the popup.
	 */
	OnPushRequestListener m_onPushRequestListener = new OnPushRequestListener()
	{
		public void onReceivePushNotification(Bundle extras)
		{
			ImBaseActivity.this.onReceivePushNotification(extras);
		}
		
		public void onReceivePushNotification(Bundle extras, NotifyItem item)
		{
			ImBaseActivity.this.onReceivePushNotification(extras, item);
		}
	};
	
	/**
	 * By default only request id "0004" is acted on, and any other id is ignored unless a subclass
	 * overrides this. The callback may arrive off the UI thread, so the dialog is posted as 9995,
	 * and the handler then calls ReStartApp with the error title and the response text followed by
	 * the restart message. A null strRequestId throws here.
	 */
	public void OnHttpResponse(final Byte m_pFeatureId, final String strRequestId, final String strResponse)
	{
		// request "0004": ask the user to restart the app
		if(strRequestId.equals("0004"))
		{
			Message msg = m_BaseHandler.obtainMessage();
			msg.what = 9995;
			Bundle bundle = new Bundle();
			bundle.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
			bundle.putString("Dlg_msg", strResponse + AppConfig.GetInfo().getString(R.string.restart_app));
			msg.setData(bundle);
			m_BaseHandler.sendMessage(msg);
			return;
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();				
	}
	
	public void onReceivePushNotification(Bundle extras)
	{
		
	}
	
	/**
	 * Starts the background unread-count query for the push type, then posts 109 with the item so
	 * that the popup is built on the handler's thread. item must not be null, because
	 * item.nPushType is read first.
	 */
	public void onReceivePushNotification(Bundle extras, NotifyItem item)
	{
		QueryUnreadCountFromWS(item.nPushType);
		Message msg = m_BaseHandler.obtainMessage();
		msg.what = 109;
		Bundle data = new Bundle();
		data.putSerializable("NotifyItem", item);
		msg.setData(data);
		m_BaseHandler.sendMessage(msg);
	}
	
	/**
	 * Undoes the search-bar expansion made in onTextChanged: it hides the cancel button with a
	 * slide animation and stretches the edit field between both parent edges, centred vertically.
	 * Neither m_btnCancel nor m_editSearch is null-checked here, so both must already be set.
	 */
	public void AdjustSearchBarPosition()
	{
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_translate_c2r);
		this.m_btnCancel.setAnimation(anim);
		m_btnCancel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	m_editSearch.setLayoutParams(lp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_Context = this;
		if(m_Context == null)
        {
        	Log.d("ImBase", "context is null");
        }
        else
        {
        	Log.d("ImBase", "Context is not null");
        }
        
		// Static setup runs only when AppConfig has no SharedPreferences. initStaticObject stores
		// them last, so they act as the marker that setup has completed.
		SettingListener();
		if(AppConfig.GetInfo().getSharedPreferences() == null)
		{
			initStaticObject();
		}
	}
	
	/**
	 * Stores display size and density, the version name, the sender and app ids read from string
	 * resources, the package name, and the private "IMInfo" preferences in AppConfig. If the
	 * package lookup fails, the version falls back to "1.0.0".
	 */
	public void initStaticObject()
	{
		DisplayMetrics dm = new DisplayMetrics();
				
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		AppConfig.GetInfo().setScreen(dm.widthPixels, dm.heightPixels, dm.scaledDensity, dm.densityDpi);
		
		PackageInfo packageInfo;
        try 
        {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
			packageInfo = null;
			e.printStackTrace();
		}
		
        if(packageInfo != null)
        	AppConfig.GetInfo().SetAppVersion(packageInfo.versionName.toString());
        else
        	AppConfig.GetInfo().SetAppVersion("1.0.0");
        
        AppConfig.GetInfo().setSenderId(m_Context.getResources().getString(R.string.SenderId));
        AppConfig.GetInfo().SetAppId(m_Context.getResources().getString(R.string.AppId));
        AppConfig.GetInfo().setPackageName(getPackageName());
        AppConfig.GetInfo().setSharedPreference(this.getSharedPreferences("IMInfo", Context.MODE_PRIVATE));
	}		
	
	/*
	 * 取得 Firebase push token，存入 SharedPreferences 後向 IM Server 註冊。
	 * */
	public void GCMRegister()
	{	
		// The token is stored under "IMTOKEN" before DoRegisterWithToken sends it. A null or empty
		// token is only logged. Any exception is caught and logged, including a null preferences
		// object when initStaticObject has not run.
		try
		{
			String token = FirebaseInstanceId.getInstance().getToken();
			if (token != null && token.length() > 0) 
			{
				Log.d("STRING", "[STRING] DoLogin GCMRegister OK");
				
				SharedPreferences.Editor editor = AppConfig.GetInfo().getSharedPreferences().edit();
				editor.putString("IMTOKEN", token);
				
				editor.commit();
				
				UtilityMagnager.GetApi(this).DoRegisterWithToken(token);
			}
			else
			{
				Log.d("STRING", "[STRING] DoLogin GCMRegister Error ");
			}	
		}
		catch(Exception e)
		{
			Log.e(TAG, "exception", e);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Adds a single item showing the version stored by initStaticObject. Selecting it falls
		// through to the default handling.
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Version：" + AppConfig.GetInfo().GetAppVersion());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
	public void showAlertDlgView(String Title,String Msg)
	{
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(Title)
        .setMessage(Msg)
        .setPositiveButton(AppConfig.GetInfo().getString(R.string.button_label_ok), 
        		null)
    .create()
    .show();
	}
	
	/**
	 * Clears the stored "IMPassword" on every call, then shows a non-cancelable dialog whose only
	 * button restarts the app through m_RestartApp. A new dialog is built only when none exists or
	 * the previous one is no longer showing, so repeated 9995 messages do not stack dialogs.
	 */
	public void ReStartApp(String Title,String Msg)
	{
				
		SharedPreferences.Editor editor = AppConfig.GetInfo().getSharedPreferences().edit();
		editor.putString("IMPassword", "");
		editor.commit();
		
		if (m_AlertDialog == null || (m_AlertDialog != null && !m_AlertDialog.isShowing()))
		{
			m_AlertDialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(Title)
	        .setMessage(Msg)
	        .setCancelable(false)
	        .setPositiveButton(AppConfig.GetInfo().getString(R.string.restart), 
	        		m_RestartApp)
	        .create();
			
			m_AlertDialog.show();
		}
	}
	
	/**
	 * Starts the app's launch intent with NEW_TASK and CLEAR_TOP, so activities above the launch
	 * activity in the task are cleared. This relies on the package having a launch intent.
	 */
	DialogInterface.OnClickListener m_RestartApp = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
	        Context context = getBaseContext();
	        PackageManager mPackageManager = context.getPackageManager();
	        Intent i = mPackageManager.getLaunchIntentForPackage(getBaseContext().getPackageName());
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivityForResult(i,0 );
		}  
    };
	
	public void showAlertDlgViewOnClick(String Title,String Msg)
	{
	}
	
	/**
	 * Shows a short toast with an ok icon when isin is true and an error icon otherwise, inserted
	 * at index 0 so it sits before the text. isin is unboxed, so null throws.
	 */
	public void ShowToast(String msg,Boolean isin)
	{
		Toast toast = Toast.makeText(m_Context, msg, Toast.LENGTH_SHORT);
		LinearLayout toastView = (LinearLayout)toast.getView();
		ImageView imageView = new ImageView(m_Context);
		if(isin)		
			imageView.setImageResource(R.drawable.toast_ok);
		else
			imageView.setImageResource(R.drawable.toast_error);		
		// A text toast has no view of its own from Android 11 (API 30) on.
		if(toastView != null)
			toastView.addView(imageView, 0);
		toast.show();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Back does not finish the activity here. It posts 9999, whose handler case calls
	 * System.exit(0) and ends the whole process. Handler case 9998 also routes to this method, so
	 * subclasses that override it change both paths.
	 */
	@Override
	public void onBackPressed()
	{		
		Message msg = m_BaseHandler.obtainMessage();
		msg.what = 9999;
		m_BaseHandler.sendMessage(msg);
	}
	
	/**
	 * Sets the result and finishes, then picks the exit animation. overridePendingTransition has
	 * to run right after finish to affect this transition.
	 */
	protected void BackTo(int i, Intent intent)
	{
		super.setResult(i, intent);
		finish();								
		// 该写法可以使Android在<从无到有>与<从有到无>
		// 两个动作时候使用不同的动画切换效果。
		overridePendingTransition(R.anim.anim_translate_u2t,R.anim.anim_translate_t2b);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Registers again after another screen returns, since that screen's onPause cleared the
		// shared listeners.
		SettingListener();
	}
		
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Each time an activity of the app comes to the front, it removes every notification the
		// app has posted.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.cancelAll();
	    SettingListener();
	}
		
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Clears the handler, the current activity and both listeners, so this paused activity
		// stops receiving callbacks. The next activity to resume sets them again in
		// SettingListener.
		UtilityMagnager.GetApi(m_Context).setHandler(null);
		AppConfig.GetInfo().SetActivity(null);
		UtilityMagnager.GetApi(this).SetHttpReqParseListener(null);
		PushMagnager.GetApi().SetPushRequestListener(null);
	}	
	
	@Override
	protected void onDestroy()
	{
		// Dismisses the popup before super.onDestroy, because it is attached to this activity's
		// window.
		if(m_NotifyPopupWindow != null && m_NotifyPopupWindow.isShowing())
			m_NotifyPopupWindow.dismiss();
		m_NotifyPopupWindow = null;
		super.onDestroy();
	}
	
	/**
	 * Makes this activity the target of AppConfig and of both managers' callbacks. It is called
	 * from onCreate, onResume and onActivityResult, and calling it again only repeats the same
	 * assignments.
	 */
	public void SettingListener()
	{
		AppConfig.GetInfo().SetActivity(this);
		UtilityMagnager.GetApi(this).SetHttpReqParseListener(m_onWebServiceRequestListener);
		PushMagnager.GetApi().SetPushRequestListener(m_onPushRequestListener);
	}
	
	/**
	 * Only push types 4 and 999 do anything. It reads QueryPushListTable(1) and passes the first
	 * row's nChatId to GetPushListFromWS, or 0 when the list is empty. Both calls run on a new
	 * thread, off the UI thread.
	 */
	public void QueryUnreadCountFromWS(final int nPushType)
	{
		new Thread()
		{
			public void run()
			{
				if(nPushType == 4 || nPushType == 999)
				{
					int ChatId = 0;
					
					ArrayList<PushItem> aPushList = UtilityMagnager.GetApi(m_Context).QueryPushListTable(1);
					if(aPushList.size() > 0)
						ChatId = aPushList.get(0).nChatId;
					
					UtilityMagnager.GetApi(m_Context).GetPushListFromWS(ChatId);
				}
			}
		}.start();
	}
	
	
	/**
	 * These empty defaults run on whatever thread the listener calls them from. Overrides must
	 * post to m_BaseHandler before touching views.
	 */
	public  void OnCheckUnReadMsg(Byte byFeatureId, ArrayList<CHKReadItem> aUnRead, String strRequestId, String strBuddyId)
	{}

	public  void OnDownloadFileResponse(Byte byFeatureId, String strRequestId, byte[] FileContent, String strFileName, String strFileType)
	{}

	public  void OnGroupMessageResponse(Byte byFeatureId, String strRequestId, ArrayList<ChatItem> aChatList, ArrayList<Integer> aMsgIdArray
			, int iLastId, String strBuddyName, String strUuid)
	{}

	public  void OnGroupViewResponse(Byte byFeatureId, String strRequestId, String strUuid, ArrayList<BuddyItem> aGroupView
			, String strBuddyId, String strBuddyName)
	{}

	public  void OnMessageResponse(Byte byFeatureId, String strRequestId, int iRescode, ArrayList<ChatItem> aChatList, String strBuddyId
			, String strBuddyName)
	{}

	public  void OnSearchBuddyResult(Byte byFeatureId, ArrayList<BuddyItem> BuddyList, String strRequestId, String strKeyword)
	{}
	
	
	/**
	 * On the first text change while the cancel button is hidden, this shows the button and
	 * narrows the edit field to sit left of it, with a right margin of 10 times the scaled
	 * density. For example, a density of 2.0 gives 20 px. AdjustSearchBarPosition reverses this
	 * change. afterTextChanged is forwarded to the overridable method below.
	 */
	TextWatcher m_TextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s)
        {
        	ImBaseActivity.this.afterTextChanged(s);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        	
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        	if(m_btnCancel != null && m_editSearch != null)
            {
	            if(m_btnCancel.getVisibility() == View.GONE)
	            {
	            	m_btnCancel.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_r2c);
					m_btnCancel.setAnimation(anim);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        	lp.addRule(RelativeLayout.LEFT_OF, m_btnCancel.getId());
	            	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	            	lp.rightMargin = (int)(AppConfig.GetInfo().getScaleDensity() * 10);
	            	m_editSearch.setLayoutParams(lp);
	            	m_editSearch.requestFocus();
	            }
            }
        }
    };
    
    public void afterTextChanged(Editable s)
    {
    	
    }
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the activity, and every case runs there. Bundles use the keys "Dlg_title" and
     * "Dlg_msg". Code 106 shows an ok toast, 105 an error toast, 104 an alert dialog, and 108 goes
     * to the empty showAlertDlgViewOnClick.
     */
    public Handler m_BaseHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle data = null;
			switch (msg.what) 
			{
			case 106:
				data = msg.getData();
				String dlg_msg = data.getString("Dlg_msg");
				ShowToast(dlg_msg, true);
				break;
			case 105:
				data = msg.getData();
				String error_msg = data.getString("Dlg_msg");
				ShowToast(error_msg, false);
				break;
			case 104:
				data = msg.getData();
				String Dlg_title = data.getString("Dlg_title");
				String Dlg_msg = data.getString("Dlg_msg");
				showAlertDlgView(Dlg_title, Dlg_msg);
				break;
			case 108:
				data = msg.getData();
				String Dlg_title3 = data.getString("Dlg_title");
				String Dlg_msg3 = data.getString("Dlg_msg");
				showAlertDlgViewOnClick(Dlg_title3, Dlg_msg3);
				break;
			case 204:
				UpdateView();
				break;
			case 206:
				data = msg.getData();
				UpdateViewByReLoadData(data);
				break;
			case 109:
				// show the notification popup, then clear it after NOTIFICATION_TIME
				data = msg.getData();
				NotifyItem item = (NotifyItem)data.getSerializable("NotifyItem");
				if(getWindow().getDecorView() != null)
	    		{
					// Only one popup exists at a time: while m_NotifyPopupWindow is set, further
					// 109 messages are dropped until 110 clears it. The popup is placed at the
					// left, with its y offset set to the top of the visible display frame.
					if(item != null && m_NotifyPopupWindow == null)
					{
						LayoutInflater mLayoutInflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View popupView = mLayoutInflater.inflate(R.layout.notify_item_view, null, false);
			    		m_NotifyPopupWindow = new NotifyPopWindows(popupView, m_Context, m_BaseHandler, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, item);
			    		Rect rect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						m_NotifyPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, rect.top);
						// Sleeps for NOTIFICATION_TIME, which is 2300 ms, then posts 110. An
						// interrupted sleep still reaches the post.
						Thread walkThread = new Thread()
						{
							public void run()
							{
								try
		                        {
									sleep(NOTIFICATION_TIME);
		                        }
		                        catch(Exception e)
		                        {
		                
		                        }
								
								Message msg = m_BaseHandler.obtainMessage();
								msg.what = 110;
								m_BaseHandler.sendMessage(msg);
							}
						};
						
						walkThread.start();
					}
	    		}
				break;
			case 9995:
				data = msg.getData();
				String Dlg_title4 = data.getString("Dlg_title");
				String Dlg_msg4 = data.getString("Dlg_msg");
				ReStartApp(Dlg_title4, Dlg_msg4);
				break;
			case 9998:
				onBackPressed();
				break;
			case 9999:
				// Ends the process at once. This case is reached from onBackPressed.
				System.exit(0);
				break;
			// The popup is dismissed while it is showing. The reference is cleared in every case, so the
			// next 109 can show a new popup.
			case 110:
				if(m_NotifyPopupWindow != null)
				{
					try
					{
						if(m_NotifyPopupWindow.isShowing())
							m_NotifyPopupWindow.dismiss();
					}
					catch(Exception e)
					{
						Log.e("STRING", "IMUiDefine.CLEAN_NOTIFICATION m_NotifyPopupWindow.dismiss() Exception", e);
					}
					
					m_NotifyPopupWindow = null;
				}
				break;
			}
		}
	};
	/**
	 * Hook for code 204. Code 206 calls UpdateViewByReLoadData with the message's bundle.
	 */
	public void UpdateView()
	{
		
	}
	public void UpdateViewByReLoadData(Bundle data)
	{
		
	}
	
	
	/**
	 * Empty hooks for subclasses to fill.
	 */
	public void ShowSystemInfo(final Handler mhHandler,final View fatherview,final String msg)
	{
	}
	
	public void StopSystemInfo()
		{
		}

}
