/*
 * Hosts the main instant-messaging screen, which swaps one content view at a time into a single
 * container: a chat list, a buddy list, or a push-message list or content view, chosen by the
 * integer m_nViewType. DecodeExtras reads the launch intent's NotifyItem to pick the first view
 * and may queue a message that opens a conversation. Tab clicks, activity results and handler
 * messages change the type and call ChangeView. Child views and background work report back
 * through m_ActivityHandler, which is attached to the shared API object only between onResume and
 * onPause. Each child view's lifecycle is relayed through ViewOnPause, ViewOnResume and
 * ViewOnDestroy.
 */
package com.dorbeza.string;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.define.PushItem;
import com.dorbeza.string.ui.manager.UtilityMagnager;
import com.dorbeza.string.ui.view.BuddyListView;
import com.dorbeza.string.ui.view.ChatListView;
import com.dorbeza.string.ui.view.LayoutViewBase;
import com.dorbeza.string.ui.view.PushMsgContentView;
import com.dorbeza.string.ui.view.PushMsgListView;

import java.util.ArrayList;

public class ImMainActivity extends ImBaseActivity implements View.OnClickListener, View.OnKeyListener 
{
	private LinearLayout 	m_ChatMsglayoutBtn = null,
							m_BuddylayoutBtn = null,
							m_MainLayout = null;
	
	
	/**
	 * Current view type: 201 is the chat list, 202 the buddy list, 200 the push list and 203 the
	 * push content. onClick, SelectButton, ChangeView, onBackPressed and onReceivePushNotification
	 * all branch on it.
	 */
	private int					m_nViewType = 201;
	
	private ChatListView		m_ChatMsgView = null;
	private	BuddyListView		m_BuddyListView = null;
	/**
	 * Holds either a PushMsgListView or a PushMsgContentView, so it is typed as their common base.
	 */
	private	LayoutViewBase		m_PushMsgView = null;

	
	private TextView m_tvChatMsgUnReadCnt = null;
	
	private InputMethodManager	m_InputMethodManager = null;
	
	/**
	 * Data passed to the push views when they are built. Handler messages 200 and 203 set it, and
	 * tab clicks clear it so a tab switch never carries push data along.
	 */
	private Bundle m_bundle = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Log.i("LIB", "ImMainActivity --> onCreate");
		Log.i("LIB", "ImMainActivity --> onCreate GetAppId() --> " + AppConfig.GetInfo().GetAppId());
		Log.i("LIB", "ImMainActivity --> onCreate Password --> ***");
		Log.i("LIB", "ImMainActivity --> onCreate Account --> " + AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""));
		Log.i("LIB", "ImMainActivity --> onCreate GUID --> " + AppConfig.GetInfo().getSharedPreferences().getString("IMGUID", ""));
		
		
		m_View = LayoutInflater.from(this).inflate(R.layout.mainactivity, null);
		setContentView(m_View);

		m_Context = this;
		
		m_MainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		
		m_ChatMsglayoutBtn = (LinearLayout) findViewById(R.id.layout_chatmsg);
		m_ChatMsglayoutBtn.setOnClickListener(this);
		
		m_BuddylayoutBtn = (LinearLayout) findViewById(R.id.layout_buddylist);
		m_BuddylayoutBtn.setOnClickListener(this);

		m_InputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		m_tvChatMsgUnReadCnt = (TextView) findViewById(R.id.textView_chat_unreadcnt);
		m_tvChatMsgUnReadCnt.setVisibility(View.INVISIBLE);
		
		// A null argument makes DecodeExtras read the activity's own launch intent, and that call
		// builds the first content view.
		DecodeExtras(null);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		Log.i("LIB", "ImMainActivity --> onNewIntent");
		Log.i("LIB", "ImMainActivity --> onNewIntent GetAppId() --> " + AppConfig.GetInfo().GetAppId());
		Log.i("LIB", "ImMainActivity --> onNewIntent Password --> ***");
		Log.i("LIB", "ImMainActivity --> onNewIntent Account --> " + AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""));
		Log.i("LIB", "ImMainActivity --> onNewIntent GUID --> " + AppConfig.GetInfo().getSharedPreferences().getString("IMGUID", ""));
		
		// Starts a background push-list refresh before the new intent's extras rebuild the view.
		// 999 is one of the two types QueryUnreadCountFromWS acts on.
		QueryUnreadCountFromWS(999);
		DecodeExtras(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Log.d("Contoso_IM", "jacktest onresume");
		
		// Routes messages from the shared API to this activity's handler while it is visible;
		// onPause detaches it again.
		UtilityMagnager.GetApi(this).setHandler(m_ActivityHandler);	
		UpdateUnReadcountFromMessageList();	
		
		QueryUnreadCountFromWS(999);//UI重置時強制更新

		ViewOnResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		UtilityMagnager.GetApi(this).setHandler(null);
		
		ViewOnPause();
	}

	/**
	 * Reads the unread count from the message-list table and shows the badge only when the count
	 * is positive. A count of 0 still sets the text to "0" but hides it with INVISIBLE, so the
	 * badge keeps its layout space.
	 */
	public void UpdateUnReadcountFromMessageList()
	{
		int nCount = UtilityMagnager.GetApi(this).QueryUnreadMsgCountFromMessageListTable();
		m_tvChatMsgUnReadCnt.setText(String.valueOf(nCount));
		
		if(nCount > 0)
			m_tvChatMsgUnReadCnt.setVisibility(View.VISIBLE);
		else
			m_tvChatMsgUnReadCnt.setVisibility(View.INVISIBLE);	
	}
	
	@Override
	public void onClick(View viewItem) 
	{
		int nId = viewItem.getId();
		
		if ( nId == m_ChatMsglayoutBtn.getId() )
		{
			// Clicking the tab already shown returns early, so the current view is not destroyed
			// and rebuilt.
			if(m_nViewType == 201)
				return;
			
			m_bundle = null;
			m_nViewType = 201;
			ChangeView();
		}
		else if( nId == m_BuddylayoutBtn.getId() )
		{
			if(m_nViewType == 202)
				return;
			
			m_bundle = null;
			m_nViewType = 202;
			ChangeView();
		}
	}
	
	/**
	 * Both highlights are cleared first, so the push types 200 and 203 leave neither tab selected.
	 */
	public void SelectButton()
	{
		m_ChatMsglayoutBtn.setSelected(false);
		m_BuddylayoutBtn.setSelected(false);
		
		if ( m_nViewType == 201 )
			m_ChatMsglayoutBtn.setSelected(true);
		else if( m_nViewType == 202 )
			m_BuddylayoutBtn.setSelected(true);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() 
	{
		// In the buddy list, Back first closes an open buddy menu; only a further press reaches
		// the default Back handling.
		if( m_nViewType == 202 )
		{
			if(m_BuddyListView.GetBuddyMenu() != null && m_BuddyListView.GetBuddyMenu().isShowing() )
				m_BuddyListView.DismissBuddyMenu();
			else
				super.onBackPressed();
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent event)
	{
		return false;
	}
	
	/**
	 * Only one child view is kept alive. The old view is paused, destroyed and nulled, the
	 * keyboard is hidden and the tab highlights are updated. The container is then refilled for
	 * m_nViewType and the new view is resumed. For a type outside 200–203 no new view is built.
	 */
	public void ChangeView() 
	{
		ViewOnPause();
		ViewOnDestroy();
		
		HideKeyBoard();
		
		SelectButton();
				
		if ( m_nViewType == 201 )
		{
			m_MainLayout.removeAllViews();
			
			m_ChatMsgView = new ChatListView(m_Context, m_ActivityHandler);
			m_MainLayout.addView(m_ChatMsgView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			Log.i(this.getClass().getName(), "最新訊息");
		}	
		else if( m_nViewType == 202 )
		{
			m_MainLayout.removeAllViews();
			
			m_BuddyListView = new BuddyListView(m_Context, m_ActivityHandler);
			m_MainLayout.addView(m_BuddyListView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			Log.i(this.getClass().getName(), "好友/會議室");
		}	
		else if( m_nViewType == 200 || m_nViewType == 203 )
		{
			m_MainLayout.removeAllViews();
			
			// Type 200 builds the list and 203 the content view; both receive m_bundle from the
			// handler message.
			m_PushMsgView = m_nViewType == 200 ? new PushMsgListView(m_Context, m_ActivityHandler, m_bundle) : new PushMsgContentView(m_Context, m_ActivityHandler, m_bundle);
			m_MainLayout.addView(m_PushMsgView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		ViewOnResume();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	public void UpdateUnReadcountFromPushList()
	{

	}
	
	/**
	 * Forwards pause to every child view still referenced; after ChangeView at most one of them is
	 * non-null.
	 */
	public void ViewOnPause()
	{
		if(m_ChatMsgView != null)
			m_ChatMsgView.OnPause();

		if(m_BuddyListView != null)
			m_BuddyListView.OnPause();	

		if(m_PushMsgView != null)
			m_PushMsgView.OnPause();
	}
	
	public void ViewOnResume()
	{
		if(m_ChatMsgView != null)
			m_ChatMsgView.OnResume();

		if(m_BuddyListView != null)
			m_BuddyListView.OnResume();			

		if(m_PushMsgView != null)
			m_PushMsgView.OnResume();
	}
	
	public void ViewOnDestroy()
	{
		if(m_ChatMsgView != null)
		{
			m_ChatMsgView.OnDestroy();
			m_ChatMsgView = null;
		}
		
		if(m_BuddyListView != null)
		{
			m_BuddyListView.OnDestroy();
			m_BuddyListView = null;
		}	
		
		if(m_PushMsgView != null)
		{
			m_PushMsgView.OnDestroy();
			m_PushMsgView = null;
		}
	}
	
	/**
	 * Only the chat and buddy views are reset; the push view is left as it is.
	 */
	public void ViewOnReset()
	{
		if(m_ChatMsgView != null)
			m_ChatMsgView.OnReset();

		if(m_BuddyListView != null)
			m_BuddyListView.OnReset();			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("Contoso_IM", "jacktest onActivityResult");
		
		// Result code 1 carries a ViewType extra, default 201, that replaces the current type and
		// rebuilds the view. Otherwise, RESULT_OK from any request code other than 102 resets the
		// chat and buddy views.
		if( resultCode == 1 )
		{
			m_nViewType = data.getExtras().getInt("ViewType", 201);
			
			ChangeView();
		}
		else
		{
			if( resultCode == Activity.RESULT_OK)
			{
				Log.d("Contoso_IM", "jacktest RESULT_OK");
				if(requestCode != 102)
					ViewOnReset();
			}
		}	
	}
	
	//UI重置時強制更新
	@Override
	public void QueryUnreadCountFromWS(final int nPushType)
	{
	    // Runs on a new thread because it reads the local push table and then calls the web
	    // service. Only types 4 and 999 fetch anything. The chat id of the first row returned by
	    // QueryPushListTable(1) is passed on, or 0 when no rows come back, so an empty table leads
	    // to GetPushListFromWS(0).
	    Thread thread = new Thread()
	    {
	        @Override
	        public void run() 
	        {
	        	if(nPushType == 4 || nPushType == 999)
				{
					ArrayList<PushItem> arPushList = UtilityMagnager.GetApi(m_Context).QueryPushListTable(1);
					
					int nPushId = 0;
					
					if(arPushList.size() > 0)
						nPushId = arPushList.get(0).nChatId;
					
					UtilityMagnager.GetApi(m_Context).GetPushListFromWS(nPushId);
				}
	            
	        }
	    };
	    thread.start(); 	
	}
	
	@Override
	public void onReceivePushNotification(Bundle bundle, NotifyItem eExtras)
	{
		// While push content (203) is shown, a notification only refreshes the push list instead
		// of going to the base class.
		if(m_nViewType == 203)
			QueryUnreadCountFromWS(eExtras.nPushType);
		else	
			super.onReceivePushNotification(bundle, eExtras);
	}
	
	//由推播名單進來
	public void DecodeExtras(Intent eIntent)
	{
		boolean bDefault = false;
		Bundle bundle = null;
		
		if(eIntent == null)
			bundle = getIntent().getExtras();
		else
			bundle = eIntent.getExtras();
		
		// Defaults to the chat list; only a push type other than 0 or 2 changes it to the push
		// list.
		m_nViewType = 201;
		
		if(bundle != null)
		{
			// The bundle is expected to carry a NotifyItem under "Extras", and its push type picks
			// the path.
			NotifyItem eExtras = (NotifyItem) bundle.getSerializable("Extras");
			
			if(eExtras.nPushType == 0)
			{
				// Push type 0 with an account builds the chat list, then queues message 100, which
				// the handler turns into a ConversationActivity for that account. An empty account
				// falls back to the default view.
				if(eExtras.strAccount.length() > 0)
				{
					m_nViewType = 201;
					ChangeView();
					
					Message message = m_ActivityHandler.obtainMessage();
					message.what = 100;
					
					Bundle message_bundle = new Bundle();
					message_bundle.putString("Account", eExtras.strAccount);
					message_bundle.putString("NickName", eExtras.strNickName);
					message.setData(message_bundle);
					
					m_ActivityHandler.sendMessage(message);
				}
				else
					bDefault = true;

			}
			else if(eExtras.nPushType == 2)
			{
				// Push type 2 does the same for a group conversation, adding the group flag,
				// member count, an empty chairman and FromBuddyList false.
				if(eExtras.strAccount.length() > 0)
				{
					m_nViewType = 201;
					ChangeView();
					
					Message message = m_ActivityHandler.obtainMessage();
					message.what = 100;
					
					Bundle message_bundle = new Bundle();
					message_bundle.putString("Account", eExtras.strAccount);
					message_bundle.putString("NickName", eExtras.strNickName);
					message_bundle.putBoolean("GroupType", true);
					message_bundle.putInt("nGemberCnt", eExtras.nMemberCnt);
					message_bundle.putString("ChairMan", "");
					message_bundle.putBoolean("FromBuddyList", false);
					message.setData(message_bundle);
					
					m_ActivityHandler.sendMessage(message);
				}
				else
					bDefault = true;	
			}
			else
			{
				// Any other push type shows the push list with no bundle.
				m_nViewType = 200;
				bDefault = true;
			}
		}
		else
			bDefault = true;
		
		// Each path that did not already call ChangeView builds the view here, so each decode
		// builds it exactly once.
		if(bDefault)
			ChangeView();	
	}
	
	private void HideKeyBoard()
	{
		// Hiding needs the focused view's window token, so nothing happens when no view has focus.
		if(m_InputMethodManager != null && getCurrentFocus() != null)
			m_InputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Dispatches, on the main thread, requests from child views and the API. Cases that launch an
	 * activity copy the message data into the intent extras. They use msg.what as the request
	 * code, except 111, which uses 0, and that value comes back as requestCode in
	 * onActivityResult.
	 */
	protected Handler m_ActivityHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{				
				case 100:  //單人聊天室
				case 107:
				{
					Intent intent = new Intent();
					intent.putExtras(msg.getData());
					intent.setClass(m_Context, ConversationActivity.class);
					startActivityForResult(intent, msg.what);
					overridePendingTransition(R.anim.anim_translate_b2t, R.anim.anim_translate_t2u);
				}
				break;
				
				case 101:  // 加入群組
				{
					Intent intent = new Intent();
					intent.putExtras(msg.getData());
					intent.setClass(m_Context, AddMemberActivity.class);
					startActivityForResult(intent, msg.what);
					overridePendingTransition(R.anim.anim_translate_b2t, R.anim.anim_translate_t2u);
				}
				break;
				
				case 105:  //toast
				{
					String strMessage = msg.getData().getString("Dlg_msg");
					ShowToast(strMessage, false);
				}
				break;
				
				case 106:  //longtoast
				{
					String strMessage = msg.getData().getString("Dlg_msg");
					ShowToast(strMessage, true);	
				}
				break;
					
				case 104:  //確認訊息
				{
					String strTitle = msg.getData().getString("Dlg_title");
					String strMessage = msg.getData().getString("Dlg_msg");
					showAlertDlgView(strTitle, strMessage);
				}
				break;
				
				case 108:  //確認訊息,按確定不做動作
				{
					String strTitle = msg.getData().getString("Dlg_title");
					String strMessage = msg.getData().getString("Dlg_msg");
					showAlertDlgViewOnClick(strTitle, strMessage);
				}
				break;
				
				case 200:  //推播列表
				case 203:  //推播內容
				{
					// The push message codes double as view types, and the message data becomes
					// the push view's bundle.
					m_nViewType = msg.what;
					m_bundle = msg.getData();
					ChangeView();
				}
				break;
				
				case 111:  //群組設定
				{
					Intent intent = new Intent();
					intent.putExtras(msg.getData());
					intent.setClass(m_Context, GroupViewSettingActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.anim_translate_b2t, R.anim.anim_translate_t2u);
				}
				break;
				
				case 701:  //設定聊天訊息未讀數量
				{
					UpdateUnReadcountFromMessageList();
				}
				break;
				
				case 207:  //收合鍵盤
				{
					HideKeyBoard();
				}
				break;
				
				case 9995:   //強迫啟動程式
				{
					String strTitle = msg.getData().getString("Dlg_title");
					String strMessage = msg.getData().getString("Dlg_msg");
					ReStartApp(strTitle, strMessage);
				}
				break;
				
				case 9998:  //離開程式
				{
					HideKeyBoard();
					// Leaving goes through onBackPressed, so in the buddy list an open buddy menu
					// is closed instead.
					onBackPressed();
				}
				break;
				
				default:
					break;
			}
		};
	};	
}
