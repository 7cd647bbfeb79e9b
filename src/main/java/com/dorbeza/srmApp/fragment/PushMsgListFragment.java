/*
 * Shows the push messages kept in the local database as swipeable tabs, one ListView per message
 * group, where the groups are the children of the app's "BLOCK_MESSAGE" block. onCreateView builds
 * the header and calls onCreateViewPage, which builds each tab through initViewPageListView and
 * stores its items, adapter, SQL criteria and list view in static arrays indexed by tab position;
 * setTab then points m_pushMessageItems at the current tab's list. onResume registers a push
 * listener, reloads the lists and starts a 10-second timer that requests new messages and
 * like/reply counts for visible rows; listener callbacks post message 204 so reloadPushList runs
 * on the handler's thread. onPause unregisters the listener, cancels tasks, stops the timer and
 * saves the scroll position.
 */
package com.dorbeza.srmApp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.ViewPagerAdapter;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.IndexMenuItem;
import com.dorbeza.srmApp.utility.define.IndexMessageItem;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.listener.OnPushMessageListener;
import com.dorbeza.srmApp.utility.service.PushMsgGetDetail;
import com.dorbeza.srmApp.utility.service.SnSetLike;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited m_ActionBar and customHeaderBackAction for its header and overrides the
 * inherited StopTimer so the timer is stopped through the base type as well.
 */
public class PushMsgListFragment extends BaseWebViewFragment{

	private static final String TAG = "PushMsgListFragment";
	/**
	 * Written by initViewPageListView through "this", although the field is static;
	 * onCreateViewPage passes only "dynamic", so the "all" and "collection" branches run only for
	 * other callers.
	 */
	private static String m_pushCategory = "";	
		
	/**
	 * Set to the clicked row's position just before a detail page is opened for a message whose
	 * extra type is not "6".
	 */
	public static int  iPushListViewPos         = 0;
	/**
	 * Index of the tab on screen, set by setTab; every per-group array and messageGroups are read
	 * at this index. Being static, it keeps its value when the fragment is recreated.
	 */
	private static int  iSetGroupTabPos          = 0;
	/**
	 * First visible row of the current tab, saved in onPause and restored in onResume; onCreate
	 * resets it to 0 so a new fragment starts at the top.
	 */
	private static int  iResumeListPos          = 0;		

	/**
	 * The list of the current tab, reassigned by initViewPageListView, setTab and reloadPushList.
	 * Every tab's row and button listeners index this one list by position, so positions refer to
	 * whichever tab was set last.
	 */
	public static List<PushMessageItem> m_pushMessageItems = new ArrayList<PushMessageItem>();	
	/**
	 * Holds the adapter built most recently; onDestroyView clears it.
	 */
	private static PushMsgListAdapter m_pushMsgListAdapter      = null;
	/**
	 * Page views and titles handed to ViewPagerAdapter, added in the same order as messageGroups
	 * so page i shows group i.
	 */
	private ArrayList<View> messageGroupLinearLayouts;
	private ArrayList<String> messageGroupNames;
	
	private ViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private PagerTabStrip PagerTab;

	/**
	 * Children of the "BLOCK_MESSAGE" block; position i here, tab i and index i of every per-group
	 * array describe the same group.
	 */
	private static List<IndexMenuItem> messageGroups;
	/**
	 * Per-group arrays, all sized to the group count in onCreateViewPage and filled in
	 * initViewPageListView.
	 */
	private static List<PushMessageItem>[] m_GroupPushMessageItems;
	private static PushMsgListAdapter[]    m_GroupPushMsgListAdapter = null;	
	/**
	 * SQL tail (WHERE/ORDER BY) for each tab, kept so reloadPushList can re-run the same query.
	 */
	private static String[]    m_GropuQueryCriteria = null;
	/**
	 * Set to null in onDestroyView and rebuilt by the next onCreateViewPage.
	 */
	private static ListView[]    m_TabsListView              = null;
	/**
	 * Format of the time stored as "PERSONAL_MSG_LAST_CLICK_TIME" in setTab.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.TAIWAN );
	/**
	 * The running tasks are kept so onPause can cancel them.
	 */
	private AsyncTaskGetMsgDetail   m_AsyncTaskGetMsgDetail = null;	
	private AsyncTaskSendingLike    m_AsyncTaskSendingLike  = null;
	
	/**
	 * Written on the like task's background thread with the new state after a successful toggle.
	 */
	private boolean liked = false;
	/**
	 * Scroll position of whichever tab's ListView scrolled last; the timer uses both values to
	 * pick the rows whose counts it refreshes.
	 */
	private static int m_listView_firstVisibleItem = 0;
	private static int m_listView_visibleItemCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a new fragment at the top row; PushManager gets the activity context before
		// onCreateView runs any database query.
		iResumeListPos = 0;
		PushManager.getInstance().setContextForSQLite(this.getActivity());
	}
	
	/**
	 * Non-null only while the refresh timer runs; StartTimer and StopTimer rely on this to avoid a
	 * second timer.
	 */
	private Timer m_Timer = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	MainActivity.hideKeyboard((MainActivity)getActivity());    	
    	// Forgets the ids recorded as deleted, so rows listed again after this point respond to
    	// clicks.
    	clearCacheIconBitmap();
	    Log.d(TAG,"******** onCreateViewPage begin");			    	
	    View view = inflater.inflate(R.layout.dorbeza_app_push_msg_list, container, false);
	    
		/* init Header */
		ImageButton btn_back_fragment = (ImageButton)view.findViewById(R.id.customHeader_ibtn_back);
		// Makes the back button exactly as tall as the action bar.
		ViewGroup.LayoutParams btn_back_fragment$Params = btn_back_fragment.getLayoutParams();
		btn_back_fragment$Params.height = m_ActionBar.getHeight();
		btn_back_fragment.setLayoutParams(btn_back_fragment$Params);
		btn_back_fragment.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {			
				customHeaderBackAction();					        				
			}
		});
		((MainActivity)this.getActivity()).m_btn_back_fragment = btn_back_fragment;
		
		ImageButton ibtn_delete_record_right = (ImageButton)view.findViewById(R.id.customHeader_ibtn_delete_right);
		ibtn_delete_record_right.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				showDownloadAlertDialog();
			}
		});

    	// Builds the pager and all tabs; the header above must exist before this.
    	onCreateViewPage(view);
        
        Log.d(TAG,"******** onCreateViewPage end");		
        return view;
    }

	/**
	 * Asks the server to delete either the last DeleteMessageCount rows of the current tab or,
	 * when the count is 0, all of them. Each chosen row's message id is recorded in the deleted-id
	 * map at once, so its buttons are ignored while the deletion is pending; the list itself
	 * changes only when the listener's removePushMessageFromDBFinished posts a refresh.
	 */
	public void DeletePushMessage50(int DeleteMessageCount)
	{
        if (!NetworkUtility.bIsNetworkAvailable(this.getActivity())) {
        	Toast.makeText(this.getActivity(), this.getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
        	return;
        }

        // The list must hold strictly more rows than the count; with a count of 0 an empty list
        // stops here.
        if( m_pushMessageItems.size() <= DeleteMessageCount )
        {
        	Toast.makeText(this.getActivity(), "刪除訊息筆數不足", Toast.LENGTH_LONG).show();
        	return;
        }
        
        // Start index: with count 50 and 120 rows, 120 > 100 so it starts at 70 and deletes rows
        // 70 to 119; with 80 rows, 80 is not above 100, so it starts at 50 and deletes only 30
        // rows. A count of 0 starts at 0 and deletes every row.
        int iTmpBegin = DeleteMessageCount;
        if ( DeleteMessageCount > 0 )
        {
            if (m_pushMessageItems.size()  >  DeleteMessageCount*2 )
            {
            	iTmpBegin =m_pushMessageItems.size()  - DeleteMessageCount ;
            }          	 
        	
        }
        
        ArrayList<Integer> tarMessageList = new ArrayList<Integer>();
        for ( int i = iTmpBegin; i < m_pushMessageItems.size(); i++) 
        {
        	addCacheIconBitmap(m_pushMessageItems.get(i).m_strMessageId,m_pushMessageItems.get(i).m_strMessageId);
        	// The server is sent the extra id, parsed as an integer, not the message id.
        	tarMessageList.add(Integer.parseInt( m_pushMessageItems.get(i).m_strExtraId));	        	
        }
        
        WebServiceApi.GetApi().DeletePushMessage(PushMsgListFragment.this.getActivity(), tarMessageList, false);
        
	}
	
	private AlertDialog mDialog;

	/**
	 * Offers three choices: negative deletes the last 50, neutral deletes every message, positive
	 * only closes the dialog.
	 */
	public void showDownloadAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("訊息列刪除最後50筆或全部");

		builder.setNegativeButton("僅刪除最後50筆", listener);
		builder.setNeutralButton("刪除全部訊息", listener);
		builder.setPositiveButton("取消", listener);
		mDialog = builder.create();
		mDialog.show();
		// The buttons are looked up after show(), since the dialog creates them only then.
		Button buttonNegative = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button buttonNeutral = mDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		Button buttonPositive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		
		buttonNeutral.setEnabled(true);
		buttonPositive.setEnabled(true);
		buttonNegative.setEnabled(true);

	}

	// 訊息列刪除最後50筆或全部
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE: {
				DeletePushMessage50( 50 );
				mDialog.dismiss();
				break;
			}
			case DialogInterface.BUTTON_NEUTRAL: {
				// A count of 0 makes DeletePushMessage50 start at row 0, so every row of the
				// current tab is sent.
				DeletePushMessage50( 0 );
				mDialog.dismiss();
				break;
			}
			case DialogInterface.BUTTON_POSITIVE:
				mDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Runs in a set order: firstViewPage makes the reload refresh every tab, the listener is
	 * registered before reloading so saves are not missed, then the saved row is restored and the
	 * timer started.
	 */
	@Override
	public void onResume() {
		super.onResume();
		firstViewPage=true;
    	// 查看"push message"事件
    	WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", 
    			"app", "Message List", 
    		AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
            AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),                
            AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
            GlobalValue.getStrIdSelected(), "");
		
    	WebServiceApi.GetApi().SetGetPushMessageListener(m_onPushMessageListener);					
    	
		reloadPushList();
		
	    Log.d(TAG,"******** onResume iResumeListPos=" + iResumeListPos);
		// Restores the row only when the tab index and position are still inside the reloaded
		// data, e.g. a saved row 30 is skipped if the tab now holds 20 items.
		if ( (iSetGroupTabPos < m_TabsListView.length) && (m_TabsListView[iSetGroupTabPos] != null) && 
			 (iResumeListPos < m_GroupPushMessageItems[iSetGroupTabPos].size() ) ){
		  	m_TabsListView[iSetGroupTabPos].setSelection(iResumeListPos);
	  	}

    	Log.i(TAG, "onResume() --> m_pushMessageItems.size() = " + m_pushMessageItems.size());
    	Log.i(TAG, "onResume() --> m_listView_firstVisibleItem = " + m_listView_firstVisibleItem + ", m_listView_visibleItemCount = " + m_listView_visibleItemCount);
		StartTimer();
	}
	
	/**
	 * Unregisters the listener first so no more refreshes are posted, cancels running tasks, stops
	 * the timer and remembers the first visible row for onResume.
	 */
	@Override
	public void onPause() {
    	WebServiceApi.GetApi().SetGetPushMessageListener(null);
    	super.onPause();
    	
		if (m_AsyncTaskGetMsgDetail != null) {
			m_AsyncTaskGetMsgDetail.cancel(true);
		}
		
		if (m_AsyncTaskSendingLike != null) {
			m_AsyncTaskSendingLike.cancel(true);
		}
		StopTimer();
	    if(iSetGroupTabPos < m_TabsListView.length && m_TabsListView[iSetGroupTabPos] != null) {
	    	iResumeListPos = m_TabsListView[iSetGroupTabPos].getFirstVisiblePosition();
	    }
	}	
	
	@Override
	public void onDestroyView() {
		// Drops refreshes still queued for the handler before the arrays are nulled.
		m_Handler.removeMessages(204);
		m_TabsListView = null;
		m_GroupPushMsgListAdapter = null;
		m_pushMsgListAdapter = null;
		super.onDestroyView();
	}
	
	/**
	 * Creates a timer only when none is running; the first run starts at once (delay 0) and then
	 * repeats every 10,000 ms on the timer's own thread.
	 */
	public void StartTimer()
	{ 
		if ( m_Timer ==null)
		{
		   	Log.d(TAG, "PushMsgList StartTimer");		
		   	//記得每次new時，把前一次的m_Timer Cancel 還有m_Timer = null,否則會造成instance的數量
		   	m_Timer = new Timer();
		   	m_Timer.schedule(new PushListSchedule(), 0, 10 * 1000);  //每10秒	
		}
	}
    
	@Override
	public void StopTimer()
	{
		if ( m_Timer != null )            	
		{ 
			// Cancelling and nulling the timer lets the next StartTimer create a fresh one.
			m_Timer.purge();
	   		m_Timer.cancel();
			m_Timer = null;
		} 
	}
	
    /**
     * Fills the URL placeholders and hands the URL to an external viewer through ACTION_VIEW; a
     * URL that fails checkURL only shows a toast.
     */
    public void openBrowser(String strURL) {
 	   // ---------------------------------------------------------------------------------- 
 	   // 1.將參數取代成實際資料
 	   SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
 	   
 	   // Only an address on the app's own servers gets the account and password.
 	   if (URLDefine.bIsAppServer(strURL)) {
 	   	// Matcher.quoteReplacement keeps any "$" or "\" in the stored values from being read as
 	   	// group references.
 	   	strURL = strURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sharedPreferences.getString("IMAccount", "")));
 	   	strURL = strURL.replaceAll("#\\{hash\\}",  Matcher.quoteReplacement(sharedPreferences.getString("IMPassword", "")));
 	   }
 	   // #{lan} is filled for every URL, app server or not.
 	   strURL = strURL.replaceAll("#\\{lan\\}",  GlobalValue.getStrLanguageCountry());

 	   // ---------------------------------------------------------------------------------- 	   
 	   // 2.檢查及開啟url
 	   if (!checkURL( strURL )) {
			Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_web_url_error), Toast.LENGTH_LONG).show();
			return;
 	   }
 	   
 	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( strURL ));
 	   startActivity(intent);        	   
    }             
    
  	/**
  	 * Returns false for null or empty input, true when Patterns.WEB_URL matches the whole string,
  	 * and otherwise true only if URLUtil sees an http or https URL that java.net.URL can also
  	 * parse.
  	 */
  	public static boolean checkURL(String url) {
  		if (TextUtils.isEmpty(url)) {
  			return false;
  		}
  		boolean b = false;
  		b = Patterns.WEB_URL.matcher(url).matches();
  		if (!b) {
  			String newUrl = "" + url;
  			if (URLUtil.isNetworkUrl(newUrl)) {
  				try {
  					new URL(newUrl);
  					b = true;
  				} catch (Exception exception) {
  				}
  			}
  		}
  		return b;
  	}

    /**
     * When true, the next reloadPushList re-queries every tab; onResume and the list-saved and
     * message-removed callbacks set it, and reloadPushList clears it.
     */
    public Boolean firstViewPage=true;
    /**
     * Re-queries the database with each tab's saved criteria and gives the result to that tab's
     * adapter, replacing the stored list.
     */
    public void reloadPushList() {        
    	Log.i(TAG, "Execute reloadPushList Function");
    	// Returns when no view is built (adapters nulled in onDestroyView) or the current index is
    	// past the groups, e.g. with zero groups.
    	if (m_GroupPushMsgListAdapter == null || m_GroupPushMessageItems.length <= iSetGroupTabPos) {
    		return;
    	}
    	if(firstViewPage){
    		for(int i1=0;i1<m_GroupPushMessageItems.length;i1++){
	    		// m_pushMessageItems is used as a scratch variable for each tab's fresh list.
	    		m_pushMessageItems = PushManager.getInstance().selectArPushMessageItemsByCriteria(m_GropuQueryCriteria[i1]);        
	            // The adapter gets the new list before the old one is cleared and dropped.
	            m_GroupPushMsgListAdapter[i1].dataChanged(m_pushMessageItems);  
        		if ( m_GroupPushMessageItems[i1] != null ) {
                	m_GroupPushMessageItems[i1].clear();
                	m_GroupPushMessageItems[i1] = null;
        		}  
    			m_GroupPushMessageItems[i1] = m_pushMessageItems;			
    			
        		Log.i(TAG, "reloadPushList() --> m_pushMessageItems.size() = " + m_pushMessageItems.size());
        		Log.i(TAG, "reloadPushList() --> m_listView_firstVisibleItem = " + m_listView_firstVisibleItem);
        		Log.i(TAG, "reloadPushList() --> m_listView_visibleItemCount = " + m_listView_visibleItemCount);				
    		}
    		// The loop left the last tab's list here, so the current tab's list is put back.
    		m_pushMessageItems = m_GroupPushMessageItems[iSetGroupTabPos];        
    	}else{
    		// Otherwise only the current tab is re-queried.
    		m_pushMessageItems = PushManager.getInstance().selectArPushMessageItemsByCriteria(m_GropuQueryCriteria[iSetGroupTabPos]);        
            m_GroupPushMsgListAdapter[iSetGroupTabPos].dataChanged(m_pushMessageItems);  
    		if ( m_GroupPushMessageItems[iSetGroupTabPos] != null ) {
            	m_GroupPushMessageItems[iSetGroupTabPos].clear();
            	m_GroupPushMessageItems[iSetGroupTabPos] = null;
    		}  
    		m_GroupPushMessageItems[iSetGroupTabPos] = m_pushMessageItems;
    	}
    	firstViewPage = false;
    }        
    
    /**
     * Bound to the looper of the thread that constructs the fragment; callbacks post here so
     * refreshes and toasts run on that thread. 204 reloads the lists and 106 shows the
     * delete-success toast.
     */
    private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
    	    	case 204: {  // 推播列表已更新
    	    		Log.i(TAG, "reLoadPushList by Handler");
    	    		reloadPushList();
    	    	}break;
    	    	case 106: {  // 推播訊息刪除成功
    	    		Toast.makeText(getActivity(), "刪除成功！", Toast.LENGTH_LONG).show();
    	    	}break;
    	    	default:
    	    		break;
            }
        }
    };

	/**
	 * Requires a network, then starts the like task for the row; the task copies the current list
	 * when it is constructed, before execute.
	 */
	private void onLikeClick(int position) {
		if (!NetworkUtility.bIsNetworkAvailable(this.getActivity())) {
        	Toast.makeText(this.getActivity(), this.getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
        	return;
        }
		if (VersionControlManager.getInstance().bIsDebug())
			Toast.makeText(this.getActivity(), "Touch Like ImageButton", Toast.LENGTH_SHORT).show();
    		
    	Log.i(TAG, "action = " + m_pushMessageItems.get(position).m_strExtraType + ", feedback = " + m_pushMessageItems.get(position).m_strFeedback);
    	m_AsyncTaskSendingLike = new AsyncTaskSendingLike();
		m_AsyncTaskSendingLike.execute( position);
	}

    /**
     * Opens the gift-sending web page for the row in an embedded BaseWebViewFragment on the back
     * stack, with the configured URL's placeholders filled from the stored account, language and
     * the receiver id.
     */
    private void onGiftClick(int position, String strGiftReceiverId) {
        if (!NetworkUtility.bIsNetworkAvailable(PushMsgListFragment.this.getActivity())) {
        	Toast.makeText(this.getActivity(), this.getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
        	return;
        }
    	
		String strSendListURL = "";
		SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
 	    strSendListURL = MainActivity.getConfigs().getString("APP_URL_GIFT_SENDLIST", "");
 	    strSendListURL = strSendListURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sharedPreferences.getString("IMAccount", "")));
 	    strSendListURL = strSendListURL.replaceAll("#\\{hash\\}",  Matcher.quoteReplacement(sharedPreferences.getString("IMPassword", "")));
 	    strSendListURL = strSendListURL.replaceAll("#\\{lan\\}",  GlobalValue.getStrLanguageCountry());
 	    strSendListURL = strSendListURL.replaceAll("#\\{go\\}",  "alert");
 	    strSendListURL = strSendListURL.replaceAll("#\\{receiver\\}",  strGiftReceiverId);

 		FragmentTransaction ft = getFragmentManager().beginTransaction();
 		getActivity().setTitle("送禮");
        boolean bLastWebView = false;
        // Makes the web view load the page again instead of reusing an earlier one.
        GlobalValue.setbReloadWebview(true);  // 強制載入網頁
        BaseWebViewFragment m_newFragment = new BaseWebViewFragment();
 		Bundle bundle = new Bundle();
 		bundle.putBoolean("SHOW_HEADER", true);
 		bundle.putBoolean("LAST_WEBVIEW", bLastWebView);
 		bundle.putString("PROTOCOL", "http");
 		bundle.putString("WEBVIEW_URL", strSendListURL);
 		bundle.putInt("MESSAGE_POSITION", position);
 		bundle.putString("MESSAGE_ID", m_pushMessageItems.get(position).m_strMessageId);
 		// Tells the gift page which group's list it came from, e.g. "MESSAGE_LIST." followed by
 		// the current group's action.
 		bundle.putString("SEND_GIFT_FROM", "MESSAGE_LIST." + messageGroups.get(iSetGroupTabPos).getAction());
 		m_newFragment.setArguments(bundle);
 		ft.replace(R.id.content_frame, m_newFragment , "sendGift");
 		ft.addToBackStack("sendGift");
 		ft.commit();
    }

    /**
     * Sends a single-row delete to the server and records the message id as deleted right away, so
     * further clicks on that row are ignored until the list refreshes.
     */
    private void onDeleteClick(int position) {
    	if (!NetworkUtility.bIsNetworkAvailable(this.getActivity())) {
    		Toast.makeText(this.getActivity(), this.getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
    		return;
    	}
    	if (VersionControlManager.getInstance().bIsDebug())
    		Toast.makeText(this.getActivity(), "Touch Delete ImageButton", Toast.LENGTH_SHORT).show();
    	
    	ArrayList<Integer> arrayList = new ArrayList<Integer>();
    	addCacheIconBitmap(m_pushMessageItems.get(position).m_strMessageId,m_pushMessageItems.get(position).m_strMessageId);
        arrayList.add(Integer.parseInt(m_pushMessageItems.get(position).m_strExtraId));
        WebServiceApi.GetApi().DeletePushMessage(this.getActivity(), arrayList, false);
    }

    /**
     * Opens the reply page only if PushManager still has a message with that id; otherwise nothing
     * happens.
     */
    private void onReplyClick(int position) {
    	if (!NetworkUtility.bIsNetworkAvailable(this.getActivity())) {
    		Toast.makeText(this.getActivity(), this.getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
        	return;
    	}
    	
        if (VersionControlManager.getInstance().bIsDebug())
        	Toast.makeText(this.getActivity(), AppConfig.GetInfo().getString(R.string.touch_xx_xx_response), Toast.LENGTH_SHORT).show();

		Bundle bundle = new Bundle();
		if (PushManager.getInstance().checkPushMessageItemById(m_pushMessageItems.get(position).m_strMessageId) != null) {
				bundle.putString("messageId", m_pushMessageItems.get(position).m_strMessageId);
				bundle.putString("backTo", "");
				Fragment newFragment = new PushMsgReplyFragment();
				FragmentManager fm = this.getFragmentManager();
				newFragment.setArguments(bundle);
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, newFragment , "messageReply");
				ft.addToBackStack("messageReply");
				ft.commit();
		}
    } 
    
    /**
     * Receives completion callbacks from WebServiceApi while the fragment is resumed; the ones
     * that change stored data post 204 so the lists reload on the handler's thread.
     */
    OnPushMessageListener m_onPushMessageListener = new OnPushMessageListener()
	{
		
		@Override
		public void onGetInvalidHashCode() {
			Log.i(TAG, "apps 回應Hash驗證失敗，必需重新登入!");
		}	  

		@Override
		public void savePushMessageDetailToDBFinished() {
 	    	Log.i(TAG, "PushMsgContent 已寫入DB!");
		}

		@Override
		public void savePushMessageListToDBFinished() {
 	    	Log.i(TAG, "PushMsgList 已寫入DB!");           	
 	    	// New messages were saved, so all tabs are reloaded, not just the current one.
 	    	firstViewPage = true;
 	    	Message msg = new Message();
 	    	msg.what = 204;
 	    	m_Handler.sendMessage(msg);
		}	  	
		
		@Override
		public void saveLikeAndReplyCountsToDBFinished(String strMessageIds) {
            // Only counts changed, so firstViewPage is left alone and normally only the current
            // tab reloads.
            Message msg = m_Handler.obtainMessage();
            msg.what = 204;
            m_Handler.sendMessage(msg);
         	
		}
		
		@Override
		public void removePushMessageFromDBFinished(
				List<Integer> tarMessageList) {

			// Posts the reload first and the toast second; the handler processes them in that
			// order.
			firstViewPage = true;
 			Message msg = new Message();
 	    	msg.what = 204;
 	    	m_Handler.sendMessage(msg);
 	       	
	    	Message TmpMsg = new Message();
	    	TmpMsg.what = 106;
	    	m_Handler.sendMessage(TmpMsg);
         	
		}

		@Override
		public void saveCollectedStatusToDBFinished(String StrMessageId)
		{
		}
	};
	
	/**
	 * Builds one tab: chooses the SQL criteria for the category, loads its items, creates the
	 * adapter with the row-button handler, stores items, criteria and adapter at index piPos, and
	 * returns a layout holding the ListView and an empty-state text.
	 */
	private LinearLayout initViewPageListView(View view, final int piPos, String m_pushCategory, final IndexMenuItem s_messageGroup) {
		String messageTypes = s_messageGroup.getAction();
		String strCriteria = null;
		
		this.m_pushCategory = m_pushCategory;

		Log.i(TAG, "m_pushCategory = " + this.m_pushCategory);
		
	   	if ("all".equals( this.m_pushCategory )) {
	   		// Every message, newest first by numeric MessageId.
	   		strCriteria = " ORDER BY CAST(MessageId AS INTEGER) DESC ";
	   		m_pushMessageItems = PushManager.getInstance().selectArPushMessageItemsByCriteria(strCriteria);        	   	
	   	}  else if ("collection".equals( this.m_pushCategory )) {
	   		strCriteria = "WHERE CollectedStatus='true' ORDER BY CAST(MessageId AS INTEGER) DESC ";
	   		m_pushMessageItems = PushManager.getInstance().selectArPushMessageItemsByCriteria(strCriteria);
		} else if ("dynamic".equals( this.m_pushCategory )) {
    		Log.i(TAG, "messageTypes = " + messageTypes);
    		String[] messageType = messageTypes.split(",");
    		String strMessageTypes = "";
    		for (String messType : messageType) {
    			strMessageTypes = strMessageTypes + ",'" + messType+"'";
    		}
    		if (strMessageTypes.length() > 0) {
        		strCriteria = "WHERE MessageType in (" + strMessageTypes.substring(1) + ") ORDER BY CAST(MessageId AS INTEGER) DESC ";
    		} else {
    			strCriteria = "WHERE MessageType in (" + strMessageTypes + ") ORDER BY CAST(MessageId AS INTEGER) DESC ";
    		}
    		
    		m_pushMessageItems = PushManager.getInstance().selectArPushMessageItemsByCriteria(strCriteria);
		}
	   	
	   	ListView m_TabListView = new ListView(this.getActivity());
		m_pushMsgListAdapter = new PushMsgListAdapter(this.getActivity(), m_pushMessageItems, s_messageGroup.getName(),  
				 	new View.OnClickListener() {
	            
            @Override
            public void onClick(View v) {            	
            	// The clicked button's tag holds its row position as an Integer.
            	Integer position = (Integer)v.getTag();
	            // 避免產生Exception
	            if ((position < m_pushMessageItems.size())) {
	            } else {
	            	Log.e(TAG, " position = " + position + ", m_pushMessageItems.size()=" + m_pushMessageItems.size());
	            	return;
	            }
	            PushMessageItem pushMessageItem = m_pushMessageItems.get(position);
            	// Rows whose message id was recorded as deleted ignore every button.
            	if(PushMsgListFragment.getCacheIconBitmap(pushMessageItem.m_strMessageId)!=null){
            		Log.e(TAG, "sam modify 2015/04/16 加入cacheDelectMsgId 預防當機  m_strMessageId="+pushMessageItem.m_strMessageId);
	            	return;
            	}
				switch (v.getId()) {
				
				case R.id.tv_reply:
					onReplyClick(position);
					break;
   	    		case R.id.ib_like:
   	    			onLikeClick(position);
   	    			break;
   	    		case R.id.tv_like:
   	    			onLikeClick(position);
   	    			break;
   	    			// 送禮
   	    		case R.id.ib_gift:
   	        		// Reads the receiver id from the message text: "#{A" must be followed by 'B'
   	        		// and a closing brace, since indexOf returns -1 when no '}' exists. The id is
   	        		// the seven characters starting five after '#', e.g. "#{ABx1234567}" gives
   	        		// "1234567".
   	        		int index = pushMessageItem.m_strMessageText.indexOf("#{A");
   	        		if ((index<0) || (pushMessageItem.m_strMessageText.charAt(index+3)!='B') || (pushMessageItem.m_strMessageText.indexOf("}",index)<=index)) {
   	        			break;
   	        		}
   	        		
   	        		String strGiftReceiverId = pushMessageItem.m_strMessageText.substring(index+5, index+12);        		        			
   	    			onGiftClick(position, strGiftReceiverId);
   	    			break;
   	    			// 訊息刪除
   	    		case R.id.ib_delete:
   	    			onDeleteClick(position);
   	    			break;
   	    		case R.id.ib_reply:
   	    			onReplyClick(position);
   	    			break;
				}				
            }
        });
		// The adapter gets a reference to this fragment.
		m_pushMsgListAdapter.baseFragment=this;
		
		// Stored at the tab's index so reloadPushList and setTab find this tab's data.
		m_GroupPushMessageItems[piPos]= m_pushMessageItems;
		m_GropuQueryCriteria[piPos] = strCriteria;
        m_GroupPushMsgListAdapter[piPos] = m_pushMsgListAdapter;
        
		m_TabListView.setAdapter( m_pushMsgListAdapter );
		m_TabListView.setDivider(new ColorDrawable(getResources().getColor(R.color.PushTabBarBg)));	
		m_TabListView.setDividerHeight(25);
        
		// Every tab writes into the same static fields, so they describe whichever list scrolled
		// last.
		m_TabListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 狀態改變
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0)
				{
		    		Log.e(TAG, "scrollState = " + scrollState + ", 更新ListView可視範圍內的View");
    	    		Log.e(TAG, "m_listView_firstVisibleItem = " + m_listView_firstVisibleItem);
    	    		Log.e(TAG, "m_listView_visibleItemCount = " + m_listView_visibleItemCount);        			
				}
			}

			// 正在滑动
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
   	    		m_listView_firstVisibleItem = firstVisibleItem;
   	    		m_listView_visibleItemCount = visibleItemCount;
			}
		});		
        
		// Type "6" messages need a network: a non-empty extra data string is opened as a URL,
		// otherwise the detail is fetched first and its URL opened. Other messages read
		// m_strExtraMsg as JSON with "type" and "data": "URL" or "Report" opens the detail page,
		// "YouTube" opens a watch URL with data as the video id, other types do nothing. Empty or
		// "null" text opens the detail page.
		m_TabListView.setOnItemClickListener(new ListView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> arg0, View view, int position, long row) {
		        	
    				if (m_pushMessageItems.get(position).m_strExtraType.equals("6")){
    					if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
    		            	Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
    		            	return;
    		            }
    					
    					if ( !"".equals( m_pushMessageItems.get(position).m_strExtraData ) )
    					{
    						// 查看"push message"事件-webview事件
    				    	WebServiceApi.GetApi().addAppAnalytics(getActivity(), "event", "msg", 
    				    			m_pushMessageItems.get(position).m_strMessageType, 
    				    			AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
    				                AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),                
    				                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
    				                "Browser", "Message Detail");  					
    						openBrowser( m_pushMessageItems.get(position).m_strExtraData );
    					}else {
    						m_AsyncTaskGetMsgDetail = new AsyncTaskGetMsgDetail();
    						m_AsyncTaskGetMsgDetail.execute(position);
    					}
    								
    				} else {
    	            	Bundle bundle = new Bundle();
    	            	bundle.putBoolean("SHOW_HEADER", true);
    	            	bundle.putBoolean("LAST_WEBVIEW", false);
    	            	
    	            	// The clicked position is recorded before any page is opened.
    	            	iPushListViewPos = position;
    	            	
    	            	try {

    	                	if (m_pushMessageItems.get(position).m_strExtraMsg.length() > 0 &&
    	                			!m_pushMessageItems.get(position).m_strExtraMsg.equals("null")){
    	                		// getString throws JSONException when "type" or "data" is absent;
    	                		// the catch below only logs it, so nothing opens.
    	                		JSONObject jsonObject = new JSONObject(m_pushMessageItems.get(position).m_strExtraMsg);
						        String type = jsonObject.getString("type");
						        String responseData = jsonObject.getString("data");

						        if(type.equals("URL") || type.equals("Report")){
						        	try{
    	            				bundle.putString("messageId", m_pushMessageItems.get(position).m_strMessageId);	            	    	            		
    	            				bundle.putString("MESSAGE_GROUP_NAME", s_messageGroup.getName());
                	        		Fragment newFragment = new PushMsgDetailFragment();
                	        		newFragment.setArguments(bundle);
                	        		FragmentTransaction ft = PushMsgListFragment.this.getFragmentManager().beginTransaction();
                	        		ft.replace(R.id.content_frame, newFragment, "messageDetail");
                	        		ft.addToBackStack("messageDetail");
    	            	    		// commitAllowingStateLoss lets the transaction proceed even if
    	            	    		// the activity state was already saved.
    	            	    		ft.commitAllowingStateLoss();
						        	}catch(Exception e){
						        	}
								}else if(type.equals("YouTube")){									
									try{
			                           String url = "https://www.youtube.com/watch?v="+ responseData;

			                           // Turns off the web view reload before leaving for the
			                           // external viewer.
			                           GlobalValue.setbReloadWebview(false);
			                          Intent intent = new Intent(Intent.ACTION_VIEW, Uri
			                                 .parse(url));
						        	   startActivity(intent);
						        	}catch(Exception e){
						        	}
								}
	            			} else {
	            				bundle.putString("messageId", m_pushMessageItems.get(position).m_strMessageId);	            	    	            		
	            				bundle.putString("MESSAGE_GROUP_NAME", s_messageGroup.getName());
            	        		Fragment newFragment = new PushMsgDetailFragment();
            	        		newFragment.setArguments(bundle);
            	        		FragmentTransaction ft = PushMsgListFragment.this.getFragmentManager().beginTransaction();
            	        		ft.replace(R.id.content_frame, newFragment, "messageDetail");
            	        		ft.addToBackStack("messageDetail");
	            	    		ft.commitAllowingStateLoss();
	            				
	            			}								
						} catch (JSONException e) {				
							e.printStackTrace();
						
					}
    	            }
		        }
		    }
		);
		
		m_TabsListView[piPos] = m_TabListView;
		
		// The empty text is added to the layout first and registered as the list's empty view, so
		// the ListView hides itself and shows the text while its adapter holds no items.
		LinearLayout linear = new LinearLayout(this.getActivity());
		linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linear.setBackgroundResource(R.color.PushTabBarBg);
        TextView  emptyView = new TextView(this.getActivity());
        emptyView.setText( this.getResources().getText(R.string.push_msg_list_label_no_item) );        
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(30);
        emptyView.setTextColor( this.getResources().getColor(R.color.PushItemContent) );
        emptyView.setBackgroundResource(R.color.PushItemBg);
        emptyView.setPadding(30, 30, 30, 30);
        emptyView.setVisibility(View.INVISIBLE);
        linear.addView(emptyView);
        
        m_TabListView.setEmptyView(emptyView);
        linear.addView(m_TabListView);
		
		return linear;
	}

	/**
	 * Finds the first "BLOCK_MESSAGE" block, builds one tab per child group, then selects the
	 * group named by the "pushCategoryMapping" argument. With no such block there are zero groups,
	 * every array has length 0 and setTab(0) returns early.
	 */
	protected void onCreateViewPage(View view) {
	      mViewPager = (ViewPager)view.findViewById(R.id.ViewPager);
	      PagerTab = (PagerTabStrip)view.findViewById(R.id.PagerTab);
	      PagerTab.setTabIndicatorColorResource(R.color.PushTabBarText); // 修改選項顏色
	      PagerTab.setDrawFullUnderline (true); // 修改文字兩旁的隔線
	      PagerTab.setBackgroundResource(R.color.PushTabBarBg); // 修改背景色
	      PagerTab.setTextSpacing(30); // 修改文字間隔
	      // Swiping to a page runs the same bookkeeping as choosing a tab in code.
	      mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	          @Override
	          public void onPageSelected(int position) {
	          	setTab(position);
	          }

	          @Override
	          public void onPageScrolled(int arg0, float arg1, int arg2) {
	          }

	          @Override
	          public void onPageScrollStateChanged(int arg0) {
	          }

	      });
	        		
	         // 整理群組資料及放到畫面
	         messageGroupLinearLayouts = new ArrayList<View>();
	         messageGroupNames = new ArrayList<String>();
			  int onlineFinanceIndex = 0;
			  for (IndexMenuItem block : MainActivity.getBlockList()) {
				if ("BLOCK_MESSAGE".equals(block.getAction())) {
					messageGroups = block.getChilds();
					break;
				}
			}
			if (messageGroups == null) {
				messageGroups = new ArrayList<IndexMenuItem>();
			}
			int messageGroupCount = messageGroups.size();
			// Arrays are sized before the loop because initViewPageListView writes into them by
			// index.
			m_GroupPushMessageItems = new ArrayList[messageGroupCount];
			m_GroupPushMsgListAdapter = new PushMsgListAdapter[messageGroupCount];
			m_TabsListView = new ListView[messageGroupCount];	
			m_GropuQueryCriteria = new String[messageGroupCount];
			
			  for(int i1=0;i1<messageGroupCount;i1++){
			  	IndexMenuItem s_messageGroup = messageGroups.get(i1);
				messageGroupLinearLayouts.add(initViewPageListView(view, i1, "dynamic", s_messageGroup));
				// The last group whose action matches the argument wins; with no match the first
				// tab is shown.
				if(s_messageGroup.getAction().equals(getArguments().getString("pushCategoryMapping"))){
					onlineFinanceIndex=i1;
				}
				
				String name = s_messageGroup.getName();
       			// Short titles are padded to at least 8 characters.
       			if(name.length()<8){
       				name = stringAddSpaceRightLeft(name,8," ");
       			}
				messageGroupNames.add(name);	      	
			  }

	          // 放入adapter
	          mAdapter = new ViewPagerAdapter(messageGroupLinearLayouts, messageGroupNames, this.getResources().getColor(R.color.PushTabBarText));
	          mViewPager.setAdapter(mAdapter);
	           setTab( onlineFinanceIndex );
	}

	/**
	 * Adds col to both sides at each pass until S reaches sum, so the length grows by two each
	 * time: "News" (4) becomes 8 characters, while "Abc" (3) passes 7 and ends at 9.
	 */
	public static String stringAddSpaceRightLeft(String S,int sum,String col){
		while(S.length()<sum){
			S=col+S+col;
		}
		return S;
	}
	
	// change to the pager
	  // 換tab
	  public void setTab(int i) // String tab
	  {
	      // Shows page i, records it as the current tab and, if it exists, makes its list the
	      // shared m_pushMessageItems.
	      mViewPager.setCurrentItem(i);
	      // 把現在tab的群組記起來
	      iSetGroupTabPos = i;
	      // Stops when i has no group, e.g. when there are zero groups.
	      if ( m_GroupPushMessageItems.length <= i)
	    	  return ;
	      // 把現在顯示的資料的list記起來
	      m_pushMessageItems = m_GroupPushMessageItems[i];
	      
	      TextView tvPersonalMsgCount = ((MainActivity) this.getActivity()).tvPersonalMsgCount;
	     
	      IndexMessageItem tarIndex = MainActivity.getTopMessage();      
	      Log.i("CHANGE MSGTYPE",this.messageGroups.get(iSetGroupTabPos).getId() + ":" + tarIndex.getId() );
	      // When the personal-message badge is visible and the current group's id equals the top
	      // message's id, the badge is hidden and the time of this visit is saved.
	      if(tvPersonalMsgCount.getVisibility()==View.VISIBLE){
	    	  if(this.messageGroups.get(iSetGroupTabPos).getId() == tarIndex.getId() ){
	    		  tvPersonalMsgCount.setVisibility(View.GONE);
	    		    		  
	    		  Date date = new Date();
	    		  String clickTime = sdf.format( date );
	    		  Log.i(TAG, "onClick reset clickTime=" + clickTime);
	    		  SharedPreferences.Editor editor = AppConfig.GetInfo().getSharedPreferences()
	    				  .edit();
	    		  editor.putString("PERSONAL_MSG_LAST_CLICK_TIME", clickTime);
	    		  editor.commit();
	    	  }
	      }
	  } // end setTab
	  

	  /**
	   * Message ids recorded as deleted, mapped to the value given when first added; created
	   * lazily, emptied by clearCacheIconBitmap, and consulted by the row-button handler.
	   */
	  private static HashMap<String,String> cacheDelectMsgId = null;
	  public static void addCacheIconBitmap(String key, String selectfile) {
		  if (cacheDelectMsgId == null) { 
			  cacheDelectMsgId = new HashMap<String,String>(); 
			  } 
		  // An id already present keeps its first value.
		  if(getCacheIconBitmap(key)==null) 
			  cacheDelectMsgId.put(key, selectfile); 
		  } 
		  /**
		   * Returns null for an id never recorded.
		   */
		  public static String getCacheIconBitmap(String key) {
			  if (cacheDelectMsgId == null) 
				  cacheDelectMsgId = new  HashMap<String,String>();
				  return cacheDelectMsgId.get(key);
	  }
	  
	  public static void clearCacheIconBitmap() {
		  if (cacheDelectMsgId == null)
			  cacheDelectMsgId = new  HashMap<String,String>();
			  cacheDelectMsgId.clear();
	  }	
  	
	/**
	 * Fetches a message's detail on a background thread, saves the returned counts, like status
	 * and item through PushManager, and on success opens the returned extra data as a URL. It
	 * reads the shared m_pushMessageItems directly rather than a copy.
	 */
	class AsyncTaskGetMsgDetail extends AsyncTask<Integer, Integer, Boolean> {
		
		private String strTargetUrl = "";
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean b_return = false;  // 回傳值(狀態)					
			Log.d(TAG, "b_Update PushMsgContent: MsgId = " + m_pushMessageItems.get(params[0]).m_strMessageId);
			Log.d(TAG, "b_Update PushMsgContent: ChatId = " + m_pushMessageItems.get(params[0]).m_strExtraId);
			Log.d(TAG, "b_Update PushMsgContent: LikeCounts = " + m_pushMessageItems.get(params[0]).m_iLikeCounts);
			Log.d(TAG, "b_Update PushMsgContent: LikeStatus = " + m_pushMessageItems.get(params[0]).m_strLikeStatus);
			Log.d(TAG, "b_Update PushMsgContent: ReplyCounts = " + m_pushMessageItems.get(params[0]).m_iReplyCounts);
			PushMsgGetDetail pushMsgGetDetail = new PushMsgGetDetail( m_pushMessageItems.get(params[0]) );
				
				JSONObject JSONObject_RequestObject = pushMsgGetDetail.PackageBody( getActivity() );
				String strApiUrl = URLDefine.getUrlGetBroadcastContent();
				
			    // Success means DecodeJSON returned the push-content success code; any other code
			    // returns false and shows an error toast.
			    if (pushMsgGetDetail.DecodeJSON( HttpRequest.sendSSLRequest(strApiUrl, JSONObject_RequestObject) ) == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS) {

			    	b_return = true;
					
					Log.d(TAG, "a_Update PushMsgContent: MsgId = " + pushMsgGetDetail.GetPushMessageItem().m_strMessageId);
					Log.d(TAG, "a_Update PushMsgContent: ChatId = " + pushMsgGetDetail.GetPushMessageItem().m_strExtraId);
					Log.d(TAG, "a_Update PushMsgContent: LikeCountsId = " + pushMsgGetDetail.GetPushMessageItem().m_iLikeCounts);
					Log.d(TAG, "a_Update PushMsgContent: LikeStatus = " + pushMsgGetDetail.GetPushMessageItem().m_strLikeStatus);
					Log.d(TAG, "a_Update PushMsgContent: ReplyCounts = " + pushMsgGetDetail.GetPushMessageItem().m_iReplyCounts);
					PushManager.getInstance().updatePushMessageItemLikeAndReplyCounts(pushMsgGetDetail.GetPushMessageItem().m_strMessageId,
																					  pushMsgGetDetail.GetPushMessageItem().m_iLikeCounts,
																					  pushMsgGetDetail.GetPushMessageItem().m_iReplyCounts);
					PushManager.getInstance().updatePushMessageItemLikeStatus(pushMsgGetDetail.GetPushMessageItem().m_strMessageId,
							pushMsgGetDetail.GetPushMessageItem().m_strLikeStatus);    		
					Log.d(TAG, "GetLikeAndReplyCount: updatePushMessageItem");
					PushManager.getInstance().updatePushMessageItem(pushMsgGetDetail.GetPushMessageItem());
					
					// The URL to open comes from the server's copy of the item, not from the row
					// in the list.
					strTargetUrl = pushMsgGetDetail.GetPushMessageItem().m_strExtraData;
					
			    } else {
			    	b_return = false;
			    }				
			return b_return;
		} // end doInBackground
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result == true) {
				openBrowser( strTargetUrl ); 
			} else {
				Toast.makeText(PushMsgListFragment.this.getActivity(), getResources().getString(R.string.alert_msg_error_occured), Toast.LENGTH_SHORT).show();
			}
		}			
	} // AsyncTaskGetMsgDetail
	
	
	/**
	 * Toggles the row's like on the server, saves the new status and counts through PushManager,
	 * and on success requests fresh counts for that message.
	 */
	class AsyncTaskSendingLike extends AsyncTask<Integer, Integer, Boolean> {
		private String str_messageId = "";
		private String str_chatId = "";
		// snapshot of the list taken on the UI thread when the task is created
		private final List<PushMessageItem> m_pushMessageItems = new ArrayList<PushMessageItem>(PushMsgListFragment.m_pushMessageItems);
						
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean b_return = false;  // 回傳值(狀態)					
			// **********************************************************************************
			// 1.Like or Unlike 同一個按鈕，故傳入mPushMessageItem.m_strLikeStatus判斷
			// **********************************************************************************						
			final int i_like = (m_pushMessageItems.get(params[0]).m_strLikeStatus.equalsIgnoreCase("true")?1:0);
			String strURL = URLDefine.getUrlLikeMessage();				
			if (i_like == 1) {
		    	WebServiceApi.GetApi().addAppAnalytics(getActivity(), "event", "msg", 
		    			m_pushMessageItems.get(params[0]).m_strMessageType, 
		    			AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
		                AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),                
		                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
		                "Remove Like", "Message Detail");  						
			} else {
		    	WebServiceApi.GetApi().addAppAnalytics(getActivity(), "event", "msg", 
		    			m_pushMessageItems.get(params[0]).m_strMessageType, 
		    			AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
		                AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),                
		                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
		                "Like", "Message Detail");  		
			}

			str_messageId = m_pushMessageItems.get(params[0]).m_strMessageId;
			str_chatId = m_pushMessageItems.get(params[0]).m_strExtraId;
			Log.d(TAG, "b_Update PushMsgContent(like): MsgId = " + m_pushMessageItems.get(params[0]).m_strMessageId);
			Log.d(TAG, "b_Update PushMsgContent(like): ChatId = " + m_pushMessageItems.get(params[0]).m_strExtraId);
			Log.d(TAG, "b_Update PushMsgContent(like): LikeCounts = " + m_pushMessageItems.get(params[0]).m_iLikeCounts);
			Log.d(TAG, "b_Update PushMsgContent(like): LikeStatus = " + m_pushMessageItems.get(params[0]).m_strLikeStatus);
			Log.d(TAG, "b_Update PushMsgContent(like): ReplyCounts = " + m_pushMessageItems.get(params[0]).m_iReplyCounts);
			SnSetLike snSetLike = new SnSetLike( m_pushMessageItems.get(params[0]) );															

            JSONObject JSONObject_RequestObject = snSetLike.PackageBody( 
            																getActivity(),
            																AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""),
            																str_messageId,
            																i_like );

			if (snSetLike.DecodeJSON( HttpRequest.sendSSLRequest( strURL, JSONObject_RequestObject ) ) == ServerRespDefine.RESP_SET_SN_LIKE_SUCCESS) {
            	b_return = true;   
        		
					Log.d(TAG, "a_Update PushMsgContent(like): MsgId = " + snSetLike.GetPushMessageItem().m_strMessageId);
					Log.d(TAG, "a_Update PushMsgContent(like): ChatId = " + snSetLike.GetPushMessageItem().m_strExtraId);
					Log.d(TAG, "a_Update PushMsgContent(like): LikeCounts = " + snSetLike.GetPushMessageItem().m_iLikeCounts);
					Log.d(TAG, "a_Update PushMsgContent(like): LikeStatus = " + snSetLike.GetPushMessageItem().m_strLikeStatus);
					Log.d(TAG, "a_Update PushMsgContent(like): ReplyCounts = " + snSetLike.GetPushMessageItem().m_iReplyCounts);
					// The new state is the opposite of the one sent, e.g. i_like 1 leaves liked
					// false.
					liked = !(i_like==1);
					Log.i(TAG, ((liked == true) ? "like " : "unlike ") + "messageId " + m_pushMessageItems.get(params[0]).m_strMessageId);
					String strLike = (liked==true?"true":"false");
					PushManager.getInstance().updatePushMessageItemLikeStatus(m_pushMessageItems.get(params[0]).m_strMessageId,
							strLike);
					PushManager.getInstance().updatePushMessageItemLikeAndReplyCounts(m_pushMessageItems.get(params[0]).m_strMessageId,
																					  snSetLike.GetPushMessageItem().m_iLikeCounts,
																					  snSetLike.GetPushMessageItem().m_iReplyCounts);
            		m_pushMessageItems.get(params[0]).m_strLikeStatus = strLike;
            } 
			return b_return;
		} // end doInBackground
		
		@Override
		protected void onPostExecute(Boolean result) {
					if (result == true) {																							
						// Asks for fresh counts of this message; the counts-saved callback then
						// posts a refresh.
						WebServiceApi.GetApi().GetLikeAndReplyCount( PushMsgListFragment.this.getActivity(), str_chatId );
					} 

		}			
	} // AsyncTaskSendingLike
	
	/**
	 * Runs on the timer thread every 10 seconds: requests messages newer than the highest stored
	 * chat id, then asks for like and reply counts of the rows currently on screen.
	 */
	private class PushListSchedule extends TimerTask {

		public void run() {

    		Log.d(TAG, "PushListSchedule Timer Run");
			WebServiceApi.GetApi().GetPushMsgList(PushMsgListFragment.this.getActivity(), PushManager.getInstance().getMaxChatID(),"","");
    		
	    	int iMsgSize = m_pushMessageItems.size();	    		    			    	
	    	if (iMsgSize > 0) {
		    	// Before any scroll the visible count is 0; a list under 5 items then uses its
		    	// whole size, while 5 or more leaves 0 and nothing is requested.
		    	int iCount = m_listView_visibleItemCount;
		    	if (iCount == 0) {
		    		if (m_pushMessageItems.size()<5)
		    			iCount = m_pushMessageItems.size();
		    	}
		    	String strMessageIds = "";	    				

	    		// Takes rows from the first visible one onward, e.g. first 3 and count 4 gives
	    		// rows 3 to 6; a row missing from a shorter list is caught and skipped.
	    		for (int i1 = 0; i1 < iCount; i1++) {	    			
	    	    	try {
    					 strMessageIds = strMessageIds + ","  + 
    					 					 m_pushMessageItems.get( (m_listView_firstVisibleItem + i1) ).m_strExtraId;
	    	    	} catch (Exception e) {
	    	    		e.printStackTrace();
					}
	    		}
	    		
	    		if (!"".equals( strMessageIds )) {
	    			strMessageIds = strMessageIds.substring(1); // 去掉第一個 "," 			
	    			Log.d(TAG, "strMessageIds pass to check Like and reply count = " + strMessageIds);
	    			WebServiceApi.GetApi().GetLikeAndReplyCount(PushMsgListFragment.this.getActivity(), strMessageIds);
	    		}
	    	}
	    		
		}
	} // PushListSchedule	
}
