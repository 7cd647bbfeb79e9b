/*
 * Hosts the app's main screen: a bottom tab view of home, search, an optional browse tab and a
 * personal tab, plus action-bar badges for IM, personal messages and gifts. On resume it registers
 * web-service listeners, waits for the index-menu JSON saved in shared preferences, and parses it
 * into a static top message, main message, block list and config bundle. It then builds the tabs
 * once and starts a timer. The timer tasks and service callbacks shown post messages to m_Handler
 * instead of touching views, and the handler updates badges, opens instant-message dialogs,
 * prompts upgrades or restarts the start activity. onPause clears the listeners and stops the
 * timer.
 */
package com.dorbeza.srmApp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.TabViewLib.TabView;
import com.dorbeza.srmApp.TabViewLib.TabViewChild;
import com.dorbeza.srmApp.fragment.AppHomeFragment;
import com.dorbeza.srmApp.fragment.AppMyFragment;
import com.dorbeza.srmApp.fragment.BaseWebViewFragment;
import com.dorbeza.srmApp.fragment.PushMsgDetailDialogFragment;
import com.dorbeza.srmApp.fragment.PushMsgListFragment;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.IndexMenuItem;
import com.dorbeza.srmApp.utility.define.IndexMessageItem;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.listener.OnSystemServiceListener;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the action-bar badge buttons, and onClick dispatches on the view
 * id. Much of the parsed state is static, so it outlives a single instance and other classes read
 * it through the static getters at the end.
 */
public class MainActivity extends DorbezaAppBaseActivity implements View.OnClickListener {

	private final static String TAG = "MainActivity";
    /**
     * Set to the newest instance in onCreate. The settings dialog, analytics calls and the
     * instant-message handler use it as a Context, and it keeps pointing at the last created
     * instance.
     */
    public static MainActivity mMainActivity;

	public ActionBar actionBar;
    public CharSequence title;

    private ImageButton ibIM, ibGift, ibPersonalMsg, ibCard;
    public TextView tvIMCount, tvPersonalMsgCount, tvCardCount;
    /**
     * Static, unlike the other badge views, and assigned again each time the options menu is
     * created.
     */
    private static TextView tvGiftCount;
    /**
     * Parsed index-menu state. The set* methods replace each value wholesale, so a failed parse
     * leaves the previous value in place. It is shared by every instance and exposed through the
     * static getters.
     */
    private static List<IndexMenuItem> blockList = new ArrayList<IndexMenuItem>();
    private static IndexMessageItem topMessage;
    private static IndexMessageItem mainMessage;
    private static Bundle configs;
    
    private TabView tabView;
	List<TabViewChild> tabViewChildList;
    /**
     * Formats the click times that UpdatePersonalMsgCount compares as text against stored message
     * dates. SimpleDateFormat is not thread-safe, and this one is used from both the UI thread and
     * the timer thread, so every format call here synchronizes on it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",java.util.Locale.TAIWAN);
    
    /**
     * When set, the back key clicks this button instead of popping fragments, so the visible
     * screen handles its own back navigation.
     */
    public ImageButton m_btn_back_fragment = null;
   
    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * detached View is created so there is still a view to take a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
	    if (view == null) 
	        view = new View(activity);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	@Override
	public void onBackPressed() {
		if(m_btn_back_fragment!=null){
			Log.d(TAG, "m_btn_back_fragment.performClick();");
			
			m_btn_back_fragment.performClick();
		}
		else{
			Log.d(TAG, "super.onBackPressed();");
			FragmentManager fragmentManager=getFragmentManager();
			if(fragmentManager.getBackStackEntryCount()>0){
				fragmentManager.popBackStackImmediate();
			}
			else{
				super.onBackPressed();
			}
		}
	}
	
    /**
     * Shows a dialog of six notification switches, covering sound, vibration and lights for
     * general pushes and for IM, each prefilled from GCMIntentService. OK copies all six back and
     * writes them to setting.txt. Cancel changes nothing, because the checkboxes are only read
     * inside the OK handler.
     */
    public void settingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View vSetting = inflater.inflate(R.layout.layout_setting, null);
        //setting
        final CheckBox cbSound = (CheckBox) vSetting.findViewById(R.id.cbSound);
        cbSound.setChecked(GCMIntentService.isSound());
        final CheckBox cbVibrate = (CheckBox) vSetting.findViewById(R.id.cbVibrate);
        cbVibrate.setChecked(GCMIntentService.isVibration());
        final CheckBox cbLights = (CheckBox) vSetting.findViewById(R.id.cbLights);
        cbLights.setChecked(GCMIntentService.isLights());

        final CheckBox cbSoundIm = (CheckBox) vSetting.findViewById(R.id.cbSoundIm);
        cbSoundIm.setChecked(GCMIntentService.isSoundIm());
        final CheckBox cbVibrateIm = (CheckBox) vSetting.findViewById(R.id.cbVibrateIm);
        cbVibrateIm.setChecked(GCMIntentService.isVibrationIm());
        final CheckBox cbLightsIm = (CheckBox) vSetting.findViewById(R.id.cbLightsIm);
        cbLightsIm.setChecked(GCMIntentService.isLightsIm());

        LinearLayout llTitleView = (LinearLayout) inflater.inflate(R.layout.layout_setting_title, null);

        AlertDialog.Builder dialogSetting = new AlertDialog.Builder(this);
        dialogSetting.setCustomTitle(llTitleView);
        dialogSetting.setView(vSetting)
            .setPositiveButton(R.string.button_label_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        GCMIntentService.setSound(cbSound.isChecked());
                        GCMIntentService.setVibration(cbVibrate.isChecked());
                        GCMIntentService.setLights(cbLights.isChecked());

                        GCMIntentService.setSoundIm(cbSoundIm.isChecked());
                        GCMIntentService.setVibrationIm(cbVibrateIm.isChecked());
                        GCMIntentService.setLightsIm(cbLightsIm.isChecked());

                        // Writing right after the setters keeps setting.txt in step with the
                        // in-memory flags that onCreate reloads on the next launch.
                        GCMIntentService.writeSettingData(mMainActivity, "setting.txt");
                    }
                })
            .setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
            .create().show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate(Bundle savedInstanceState)");
		
		// Assigned first so that the code below, and later the handler and dialogs, can use the
		// static reference.
		mMainActivity = this;

        // On first launch there is no setting file, so the current in-memory flags are written out
        // first. That way readSettingData below always finds a file to read.
        File fSetting = new File(mMainActivity.getFilesDir(), "setting.txt");
        if(!fSetting.exists())
        {
            GCMIntentService.writeSettingData(mMainActivity, "setting.txt");
        }

		// Both managers get the inherited context here, before onStart or any timer task uses
		// their stores.
		PushManager.getInstance().setContextForSQLite(m_Context);
		DownloadManager.getInstance().setContextForSQLite(m_Context);
		
		// The layout is set before the action bar is configured and before onResume looks up
		// R.id.tabView.
		setContentView(R.layout.activity_main);

        //setting
        GCMIntentService.readSettingData(mMainActivity, "setting.txt");
		
		getActionBar().setDisplayUseLogoEnabled(true); 
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setLogo(R.drawable.logo);
		
		// Get the action bar 
		actionBar = getActionBar();
		
		title = getTitle();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent(Intent intent)");
		super.onNewIntent(intent);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		// Listeners are registered on every resume and cleared in onPause, so web-service
		// callbacks reach this activity only while it is in the foreground.
		WebServiceApi.GetApi().SetHttpPostRequestListener(m_onHttpPostRequestListener);
		WebServiceApi.GetApi().SetSystemServiceListener(m_onSystemServiceListener);
		
		// The stored IM account goes with the version request, or an empty string when none is
		// saved. An upgrade answer comes back later through onGetVersionInfo.
		String strIMAccount = AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "");
		WebServiceApi.GetApi().GetVersionInfo(m_Context, strIMAccount);

		// Requests a fresh index menu. loadIndexMenu below then reads whatever JSON preferences
		// hold under INDEX_MENU_STRING, waiting about ten seconds at most for it to be non-empty.
		WebServiceApi.GetApi().getIndexMenu(m_Context);
		if(loadIndexMenu()){
			FragmentManager fragmentManager = getFragmentManager();
			Log.i(TAG, "onResume --> getBackStackEntryCount = " + fragmentManager.getBackStackEntryCount());
			
				// The tabs are built once per instance, and later resumes reuse the existing
				// TabView and its fragments.
				if(tabView == null) {
					tabView = (TabView) findViewById(R.id.tabView);
					
					SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
					Bundle bundle = getConfigs();
					String strSearchURL = bundle.getString("APP_URL_SEARCH", "");
					// Fills the #{empid}, #{hash} and #{lan} placeholders in the configured URL.
					// quoteReplacement stops a $ or backslash in the stored account or hash from
					// being read as a group reference by replaceAll, while the language value is
					// inserted unquoted. Example: a URL ending in ?id=#{empid} with account A1
					// becomes ?id=A1.
					strSearchURL = strSearchURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(pref.getString("IMAccount", "")));
					strSearchURL = strSearchURL.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(pref.getString("IMPassword", "")));
					strSearchURL = strSearchURL.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
					
					Fragment newFragment = new BaseWebViewFragment();
					Bundle args = new Bundle();
					args.putString("pushCategory", "dynamic");
					args.putBoolean("SHOW_HEADER", false);
					args.putBoolean("LAST_WEBVIEW", false);
					args.putString("PROTOCOL", "http");
					args.putString("WEBVIEW_URL", strSearchURL);
					newFragment.setArguments(args);	
									
					// Tab order is home at 0 and search at 1. The browse tab sits at 2 only when
					// APP_URL_BROWSE is set, and the personal tab comes last, at 3 or 2.
					tabViewChildList = new ArrayList<TabViewChild>();	
					TabViewChild tabViewChild0 = new TabViewChild(R.drawable.icon_home_r, R.drawable.icon_home, "首頁", new AppHomeFragment());
					TabViewChild tabViewChild1 = new TabViewChild(R.drawable.icon_search_r, R.drawable.icon_search_g, "搜尋", newFragment);
					TabViewChild tabViewChild3 = new TabViewChild(R.drawable.icon_mine_r, R.drawable.icon_mine, m_Context.getString(R.string.my),  new AppMyFragment());
					tabViewChildList.add(tabViewChild0);
				
					String strBrowseURL = bundle.getString("APP_URL_BROWSE", "");
					// An empty or missing browse URL drops that tab entirely, which moves the
					// personal tab to index 2.
					if(!"".equals(strBrowseURL)){
						strBrowseURL = strBrowseURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(pref.getString("IMAccount", "")));
						strBrowseURL = strBrowseURL.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(pref.getString("IMPassword", "")));
						strBrowseURL = strBrowseURL.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
						
						Fragment newFragment2 = new BaseWebViewFragment();
						Bundle args2 = new Bundle();
						args2.putString("pushCategory", "dynamic");
						args2.putBoolean("SHOW_HEADER", false);
						args2.putBoolean("LAST_WEBVIEW", false);
						args2.putString("PROTOCOL", "http");
						args2.putString("WEBVIEW_URL", strBrowseURL);
						newFragment2.setArguments(args2);
						
						TabViewChild tabViewChild2 = new TabViewChild(R.drawable.icon_review_r, R.drawable.icon_review, "績效", newFragment2);
						tabViewChildList.add(tabViewChild2);
					}
					
					tabViewChildList.add(tabViewChild3);
					
					// Home is the tab selected at start.
					tabView.setTabViewDefaultPosition(0);
					tabView.setTabViewChild(tabViewChildList, getFragmentManager());
					tabView.setOnTabChildClickListener(new TabView.OnTabChildClickListener() {

						@Override
						public void onTabChildClick(int nSelect, ImageView imageview,
								TextView text) {
							
							// Indexes 1 and 2 require a network. These are search and browse, or
							// search and the personal tab when there is no browse tab. Without a
							// connection the tap only shows a toast and sends no analytics.
							if(nSelect == 1 || nSelect == 2) {
								if(!NetworkUtility.bIsNetworkAvailable(m_Context)){					
									Toast.makeText(m_Context, getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
									return;
								}
							}
								
							String viewName = null;
							// Only home and index 3 get a screen name from this switch. The
							// instanceof check below also names the personal tab Config when it
							// sits at index 2. Web-view tabs get no name, so they send no
							// analytics event.
							switch(nSelect) {
				            case 0:
				            	viewName = "Home";
				            	break;
				            case 3:
				            	viewName = "Config";
				            	break;
							}
							Fragment mFragment = tabViewChildList.get(nSelect).getmFragment();
							if( mFragment instanceof AppMyFragment) 
								viewName = "Config";
								
							if(viewName!=null)
								WebServiceApi.GetApi().addAppAnalytics(mMainActivity, "screenName", "app", viewName, AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserLOB",""), "", "");
						}
					});
				}
				
			}else{
				// No index menu arrived in time, so the user goes back to the start activity with
				// LOGIN_FORCED and this activity ends. Returning here skips ResetTimer, so no
				// polling starts.
				Toast.makeText(m_Context, getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("LOGIN_FORCED", true);
				intent.setClass(m_Context, DorbezaAppStartActivity.class);
		
				startActivity(intent);			
				finish();
				return;
			}		
		
		// Starts polling only if no timer exists yet; onPause cancels it.
		ResetTimer();
		
		if(tabView != null)
			tabView.showTitle();	
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: clearing the listeners and the timer stops callbacks and background
		// polls while the activity is paused.
		super.onPause();
		WebServiceApi.GetApi().SetHttpPostRequestListener(null);
		WebServiceApi.GetApi().SetSystemServiceListener(null);
		
		StopTimer();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        // Housekeeping runs on every start, before onResume: deletePhotoItem on the push store and
        // the service's DeletePushMessageAuto.
        PushManager.getInstance().deletePhotoItem();
		WebServiceApi.GetApi().DeletePushMessageAuto(m_Context);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_srm, menu);
		
		// Each badge is a custom action view. Both the icon and its count text are wired to
		// onClick, so either one opens the same target.
		View imActionView =  menu.findItem(R.id.main_activity_im_menu).getActionView();
		ibIM = (ImageButton) imActionView.findViewById(R.id.actionbar_im_image_button);
		ibIM.setOnClickListener(this);
		tvIMCount = (TextView) imActionView.findViewById(R.id.actionbar_im_notifcation_textview);
		tvIMCount.setOnClickListener(this);
		
		View ncActionView = menu.findItem(R.id.actionbar_i_personal_msg).getActionView();
		ibPersonalMsg = (ImageButton) ncActionView.findViewById(R.id.actionbar_ib_personal_msg);
		ibPersonalMsg.setOnClickListener(this);
		tvPersonalMsgCount = (TextView) ncActionView.findViewById(R.id.actionbar_tv_personal_msg);
		tvPersonalMsgCount.setOnClickListener(this);
		
		View giftActionView = menu.findItem(R.id.actionbar_i_gift).getActionView();
		ibGift = (ImageButton) giftActionView.findViewById(R.id.actionbar_ib_gift);
		ibGift.setOnClickListener(this);
		tvGiftCount = (TextView) giftActionView.findViewById(R.id.actionbar_tv_gift);
		tvGiftCount.setOnClickListener(this);
		
		// Fills the personal-message badge now instead of waiting for the timer's next pass.
		updateCount();
        
		return true;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		getActionBar().setTitle(title);
	}
	
	@Override
	public void onClick(View v) {
		String strURL;
		SharedPreferences pref;
		Bundle bundle;
		FragmentTransaction fragmentTransaction;
		// Both the icon and the count text of a badge share one case, so the two targets behave
		// the same.
		switch(v.getId()){
		case R.id.actionbar_card_image_button:
		case R.id.actionbar_card_notifcation_textview:
			Intent intent = new Intent();                        
  		  	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);               
  		  	intent.setClassName(this, getPackageName()+".card.OcrResultEditAcitvity");    
  		  	startActivity(intent);

			break;
			
		case R.id.actionbar_ib_gift:
		case R.id.actionbar_tv_gift:
			// The gift list is a web page and needs a connection; without one only a toast is
			// shown.
			if(!NetworkUtility.bIsNetworkAvailable(m_Context)){					
				Toast.makeText(m_Context, getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
				return;
			}
			pref = AppConfig.GetInfo().getSharedPreferences();
			bundle = getConfigs();
			strURL = bundle.getString("APP_URL_GIFT_RECEIVELIST", "");

			strURL = strURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(pref.getString("IMAccount", "")));
			strURL = strURL.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(pref.getString("IMPassword", "")));
			strURL = strURL.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
			

			// The gift page replaces the content frame and goes on the back stack under
			// configStarred, so onBackPressed can pop it. setbReloadWebview(true) is set before
			// the fragment is created.
			fragmentTransaction = getFragmentManager().beginTransaction();
    		setTitle("禮物盒");
    		GlobalValue.setbReloadWebview(true);

    		Fragment newFragment = new BaseWebViewFragment();
    		Bundle args = new Bundle();            
    		args.putBoolean("SHOW_HEADER", true);
    		args.putBoolean("LAST_WEBVIEW", false);
    		args.putString("PROTOCOL", "http");
    		args.putString("WEBVIEW_URL", strURL);
    		newFragment.setArguments(args);        
    		    		    		
    		fragmentTransaction.replace(R.id.content_frame, newFragment, "configStarred");
    		fragmentTransaction.addToBackStack("configStarred");
    		fragmentTransaction.commit();

			break;
		case R.id.actionbar_ib_personal_msg:
		case R.id.actionbar_tv_personal_msg:	
			WebServiceApi.GetApi().addAppAnalytics(mMainActivity, "screenName", "app", "Personal Msg", AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserLOB",""), "", "");

			// Opening the list clears the badge and stores the current time as the last click.
			// After that, UpdatePersonalMsgCount counts only messages created after this moment.
			tvPersonalMsgCount.setVisibility(View.GONE);
		
			Date date = new Date();			
			String clickTime;
			synchronized (sdf) { clickTime = sdf.format(date); }
			Log.i(TAG, "onClick reset clickTime="+clickTime);
			SharedPreferences pref1 = AppConfig.GetInfo().getSharedPreferences();
			SharedPreferences.Editor e = pref1.edit();
			e.putString("PERSONAL_MSG_LAST_CLICK_TIME", clickTime);
			e.commit();
			
			fragmentTransaction = getFragmentManager().beginTransaction();
		    
			// The top message drives the list: its types and id go into GlobalValue and into the
			// fragment arguments. loadIndexMenu sets topMessage during onResume.
			GlobalValue.setStrMessageTypeChosen(topMessage.getMessageTypes());
			GlobalValue.setStrIdSelected(topMessage.getId() + "");
		    
		    Bundle args1 = new Bundle();	
		    args1.putBoolean("SHOW_HEADER", true);	
		    args1.putBoolean("LAST_WEBVIEW", false);	

			args1.putString("pushCategory", "dynamic");
			args1.putString("pushCategoryMapping", topMessage.getMessageTypes());

		    Fragment newFragment1 = new PushMsgListFragment();   
		    newFragment1.setArguments(args1);
		    
			fragmentTransaction.replace(R.id.content_frame, newFragment1, "pushList");		    	
			fragmentTransaction.addToBackStack("pushList");
			fragmentTransaction.commit();
			
			break;
		case R.id.actionbar_im_image_button:
		case R.id.actionbar_im_notifcation_textview:
		    // IM is not opened from here; the icon only shows an information dialog.
		    new AlertDialog.Builder(this)
		    .setTitle(getResources().getString(R.string.alert_label_attention))
		    .setMessage(getResources().getString(R.string.close_IM_Next))
		    .setNeutralButton(getResources().getString(R.string.button_label_ok), null)
		    .show();
			
			break;	
		}
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main thread's looper. Timer tasks and service callbacks post here to get their results onto
	 * the UI.
	 */
	protected Handler m_Handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case GlobalValue.UPDATE_IM_NOTIFICATION_COUNT:	// IM unread count shown on the action bar
				// A badge is shown and updated only for counts above zero. A zero count leaves the
				// badge as it was, and a null view skips the update because the menu is not
				// created yet.
				int nImCount = msg.getData().getInt("NOTIFICATION_COUNT");
				
				if(nImCount>0 && tvIMCount!=null){ 
					tvIMCount.setVisibility(View.VISIBLE);
					tvIMCount.setText(nImCount+"");
				}
				break;
			case GlobalValue.INSTAND_MSG_NOTIFICATION_COUNT:
				// IS_INSTAND_MSG_NOTIFICATION works as a gate. While it is true, further instant
				// messages are ignored, so only one detail dialog opens until something clears the
				// flag.
				if(!GlobalValue.IS_INSTAND_MSG_NOTIFICATION){
					// Despite the key name, the value is the instant message's id, as
					// onInstandMsgNotification stores it. If the message is not in the local push
					// store, the service is told through ChangelInstandMessage and no dialog is
					// shown.
					int nCount = msg.getData().getInt("NOTIFICATION_COUNT");
				    String strMessageId = String.valueOf(nCount);
				    PushMessageItem pmi = PushManager.getInstance().checkPushMessageItemById(strMessageId);
				    if(pmi == null) {
				    	WebServiceApi.GetApi().ChangelInstandMessage(MainActivity.mMainActivity, strMessageId, false, "");
				    } else {
						GlobalValue.IS_INSTAND_MSG_NOTIFICATION = true;
				    	PushMsgDetailDialogFragment pushMsgDetailDialogFragment = new PushMsgDetailDialogFragment();
				    	// m_strMessageId is static on the dialog class, so it is assigned on the
				    	// class. The other fields are set on this instance before show.
				    	pushMsgDetailDialogFragment.m_showHeader = false;
				    	PushMsgDetailDialogFragment.m_strMessageId = strMessageId;
				    	pushMsgDetailDialogFragment.m_strProtocol = "";
				    	pushMsgDetailDialogFragment.m_strURL = "";
						pushMsgDetailDialogFragment.m_lastWebView =false;
						pushMsgDetailDialogFragment.show(getFragmentManager(), "PushMsgDetailDialogFragment");
					}
				}
				break;
			case GlobalValue.LOGIN_RELOGIN:
				// The hash check failed, so the app restarts at the start activity with
				// LOGIN_FORCED true and this activity finishes.
				Intent intent = new Intent();
				intent.putExtra("LOGIN_FORCED", true);
				intent.setClass(MainActivity.this, DorbezaAppStartActivity.class);
		
				startActivity(intent);
				
				finish();
				break;
			// Uses the same rule as the other badges: shown only above zero, never hidden here.
			case GlobalValue.UPDATE_PERSONAL_MSG_COUNT:
                final int nCount = msg.getData().getInt("PERSONAL_MSG_COUNT");
                
                if(nCount>0 && tvPersonalMsgCount!=null){ 
                	tvPersonalMsgCount.setVisibility(View.VISIBLE);
                	tvPersonalMsgCount.setText(nCount+"");
                }
				break;
				
			case GlobalValue.UPDATE_GIFT_COUNT:
				int nGiftCount = msg.getData().getInt("REC_GIFT_COUNT");

				if(nGiftCount>0 && tvGiftCount!=null){ 
					tvGiftCount.setVisibility(View.VISIBLE);
					tvGiftCount.setText(nGiftCount+"");
                }				
				break;
			case GlobalValue.UPGRADE_APP:	
				Log.i(TAG, "Upgrade APP --> LatestVersion = " + msg.getData().getString("LATEST_VERSION"));
				Log.i(TAG, "Upgrade APP --> ReleaseNotes = " + msg.getData().getString("RELEASE_NOTES"));
				
				upgradeApp(msg.getData().getString("LATEST_VERSION"), msg.getData().getString("RELEASE_NOTES"), msg.getData().getString("DOWNLOAD_URL"));
				
				break;	
			case GlobalValue.CHANGE_MEMU_JSON:	
				// The menu changed, so the app restarts through the start activity with
				// LOGIN_FORCED false, and a fresh MainActivity loads the new menu.
				intent = new Intent();
				intent.putExtra("LOGIN_FORCED", false);

				intent.setClass(MainActivity.this, DorbezaAppStartActivity.class);
		
				startActivity(intent);
				
				finish();
				break;	
			}
		}
	};

	/**
	 * Each callback only packs its values into a Bundle and posts a Message to m_Handler. The
	 * listener does no view work itself, and the handler decides what to show.
	 */
	OnSystemServiceListener m_onSystemServiceListener = new OnSystemServiceListener() {
		
    	@Override
    	public void onInstandMsgNotification(int nMessageId) {
    		Log.i(TAG, "即時通知訊息！ nMessageId = " + nMessageId);
    		
    		Bundle bundle = new Bundle();            				
			bundle.putInt("NOTIFICATION_COUNT", nMessageId);
			
			Message msg = m_Handler.obtainMessage();	
			msg.what = GlobalValue.INSTAND_MSG_NOTIFICATION_COUNT;
			msg.setData(bundle);
			
			m_Handler.sendMessage(msg);
    	}

    	@Override
    	public void onGetPushMsgSocailNetworkNotificationCount(int nSocailNetworkNotificaionCount) {
    		Log.i(TAG, "取得Social Network 未讀通知Counts! nCount = " + nSocailNetworkNotificaionCount);
    		
    		Bundle bundle = new Bundle();            				
			bundle.putInt("NOTIFICATION_COUNT", nSocailNetworkNotificaionCount);
			
			Message msg = m_Handler.obtainMessage();	
			msg.what = GlobalValue.UPDATE_PUSH_MSG_NOTIFICATION_COUNT;
			msg.setData(bundle);
			
			m_Handler.sendMessage(msg);
    	}

		@Override
		public void onGetImNotificationCount(int nImNotificaionCount) {
			Log.i(TAG, "取得IM 未讀訊息! nCount = " + nImNotificaionCount);
    		
    		Bundle bundle = new Bundle();            				
			bundle.putInt("NOTIFICATION_COUNT", nImNotificaionCount);
			
			Message msg = m_Handler.obtainMessage();	
			msg.what = GlobalValue.UPDATE_IM_NOTIFICATION_COUNT;
			msg.setData(bundle);
			
			m_Handler.sendMessage(msg);
		}

		@Override
		public void onGetInvalidHashCode() {
			Log.i(TAG, "apps 回應Hash驗證失敗，必需重新登入!");
						
			Message msg = m_Handler.obtainMessage();	
			msg.what = GlobalValue.LOGIN_RELOGIN;
			
			m_Handler.sendMessage(msg);
		}

		@Override
		public void onChangeMenuJsno() {
			Log.i(TAG, "apps 回應Hash驗證失敗，必需重新登入!");
						
			Message msg = m_Handler.obtainMessage();	
			msg.what = GlobalValue.CHANGE_MEMU_JSON;
			
			m_Handler.sendMessage(msg);
		}

		@Override
		public void onGetVersionInfo(boolean bUpgrade, String strLatestVersion,
				String strReleaseNotes, String strDownloadUrl) {
			Log.i(TAG, "bUpgrade =" + bUpgrade);
			Log.i(TAG, "strLatestVersion = " + strLatestVersion);
			Log.i(TAG, "strReleaseNotes = " + strReleaseNotes);
			Log.i(TAG, "strDownloadUrl = " + strDownloadUrl);
			
			// Only an upgrade answer is forwarded to the handler; any other version info is just
			// logged.
			if(bUpgrade){ //需要升級
	    		Bundle bundle = new Bundle();            				
				bundle.putString("LATEST_VERSION", strLatestVersion);
				bundle.putString("RELEASE_NOTES", strReleaseNotes);
				bundle.putString("DOWNLOAD_URL", strDownloadUrl);
				
				Message msg = m_Handler.obtainMessage();	
				msg.what = GlobalValue.UPGRADE_APP;
				msg.setData(bundle);
				
				m_Handler.sendMessage(msg);
			}
		}
    	
    };
    
    /**
     * Schedules four repeating tasks on one Timer, all starting immediately. Web-service polling
     * and the main-message rebuild run every 2 s, and the personal-message and gift counts run
     * every 10 s. Timer runs its tasks one after another on a single background thread, so a slow
     * task delays the others. A call while a timer exists does nothing.
     */
    public  void ResetTimer(){
    	if(timer == null){
    		timer = new Timer();
    		
    		timer.schedule(new GetDataFromWS(), 0,2000);
    		timer.schedule(new UpdatePersonalMsgCountTask(), 0,10000);
    		timer.schedule(new UpdateGiftCountTask(), 0,10000);
    		timer.schedule(new UpdateMainMessageTask(), 0,2000);
    		Log.d("checknotification", "MainActivity Timer scheduled!"); 
    	}
    }
    
    public void updateCount(){
    	UpdatePersonalMsgCount();
    }
    private Timer timer = null;
    /**
     * A cancelled Timer cannot take new tasks, so the field is set to null to let ResetTimer
     * create a fresh one on the next resume.
     */
    public void StopTimer(){
    	
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    		Log.d("checknotification", "MainActivity Timer stopped!"); 
    	}
    }
    /**
     * Asks the service for the instant-notification count and the IM message list; results come
     * back through the registered listener.
     */
    public class GetDataFromWS extends TimerTask{

		@Override
		public void run() {
			WebServiceApi.GetApi().GetInstandNotificationCount(MainActivity.this);
			WebServiceApi.GetApi().GetImMessageListFromWS(MainActivity.this);
		}
    	
    }
    /**
     * Rebuilds the static main message from the stored index-menu JSON every 2 s, which picks up
     * newly stored push messages. It runs on the timer thread and swaps mainMessage in one
     * assignment.
     */
    public class UpdateMainMessageTask extends TimerTask{
		@Override
		public void run() {
			String strJson = AppConfig.GetInfo().getSharedPreferences().getString("INDEX_MENU_STRING", "");
			if(!"".equals(strJson)) {
				setMainMessage(strJson);
			}
		}
    }
    public class UpdateGiftCountTask extends TimerTask{
		@Override
		public void run() {
			UpdateGiftCount();
		}
    	
    }
    public class UpdatePersonalMsgCountTask extends TimerTask{
		@Override
		public void run() {
			UpdatePersonalMsgCount();
		}
    }
    

	/**
	 * Counts stored push messages of the top message's types that were created after the last
	 * badge click, then posts the count to m_Handler. It is called from the timer thread and from
	 * onCreateOptionsMenu, and any exception is only logged.
	 */
	public void UpdatePersonalMsgCount(){
		try{
			Date date = new Date();
			SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
			String clickTime = pref.getString("PERSONAL_MSG_LAST_CLICK_TIME", null);
			//沒點過:如果沒點過,則將現在時間設為最後點的時間
			if(clickTime == null){
				synchronized (sdf) { clickTime = sdf.format(date); }
				
				SharedPreferences.Editor e = pref.edit();
				e.putString("PERSONAL_MSG_LAST_CLICK_TIME", clickTime);
				e.commit();
			}
	    		
			Log.i(TAG, "UpdatePersonalMsgCountTask clickTime="+clickTime);
			
			IndexMessageItem mi =  getTopMessage();
			// Without a top message, because the index menu is not parsed yet, there is nothing to
			// count.
			if(mi == null) return;
			
			// Builds a quoted SQL IN list and doubles single quotes inside each type. Example:
			// types A,B'C give 'A','B''C', after substring(1) cuts off the leading comma the loop
			// adds.
			String[] msgTypes = mi.getMessageTypes().split(",");
			
			String str = "";
			for(String item : msgTypes)
			    str += ",'" + item.replace("'", "''") + "'";
			str = str.length() > 0 ? str.substring(1) : str;
			
			// The date filter compares text: CreateDate and CreateTime joined by a space, against
			// the yyyy/MM/dd HH:mm:ss click time. The order is right only when the stored values
			// use the same zero-padded layout.
			String m_queryCriteria = " WHERE MessageType in (" + str + ")"
					+ " AND (CreateDate || ' ' || CreateTime) > '" + clickTime + "'"
					+ " ORDER BY CAST(MessageId AS INTEGER) DESC";
			
			Log.i(TAG, "UpdatePersonalMsgCountTask m_queryCriteria="+m_queryCriteria);
			List<PushMessageItem>allPushMessageList = PushManager.getInstance().selectArPushMessageItemsByCriteria(m_queryCriteria);
			
			// With no matches nothing is posted, so the badge keeps whatever it showed before.
			if(allPushMessageList == null || allPushMessageList.size() <= 0 ) return;
			Log.i(TAG, "UpdatePersonalMsgCountTask count="+allPushMessageList.size());
			
			Bundle bundle = new Bundle();            				
			bundle.putInt("PERSONAL_MSG_COUNT", allPushMessageList.size());
	
			Message msg = m_Handler.obtainMessage();	
			msg.what = GlobalValue.UPDATE_PERSONAL_MSG_COUNT;
			msg.setData(bundle);
			
			m_Handler.sendMessage(msg);
			
		}catch(Exception e)
		{
			Log.e(TAG, "exception", e);
		}
	}
	/**
	 * Refreshes the config bundle from the stored JSON and fills #{empid} and #{hash} in
	 * APP_URL_GIFT_COUNT. It then asks the service for gift counts and posts the REC_GIFT_COUNT
	 * value currently in preferences. Without that config key nothing is requested or posted.
	 */
	public void UpdateGiftCount(){
		try{
			String str = AppConfig.GetInfo().getSharedPreferences().getString("INDEX_MENU_STRING", "");
			if(!"".equals(str)) {
				setConfigs(str);
			}
			Bundle bundle = getConfigs();
			String strURL = bundle.getString("APP_URL_GIFT_COUNT");
			if(strURL != null){
				
				SharedPreferences app_preferences = AppConfig.GetInfo().getSharedPreferences();
				
				strURL = strURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(app_preferences.getString("IMAccount", "")));
				strURL = strURL.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(app_preferences.getString("IMPassword", "")));
	    		
				WebServiceApi.GetApi().getGiftCounts(m_Context, strURL);
			
				// Reads whatever REC_GIFT_COUNT holds at this moment; the handler shows it only if
				// it is above zero.
				int nCount = app_preferences.getInt("REC_GIFT_COUNT", 0);				
				
					Bundle bundle2 = new Bundle();            				
					bundle2.putInt("REC_GIFT_COUNT", nCount);
					
					Message msg = m_Handler.obtainMessage();	
					msg.what = GlobalValue.UPDATE_GIFT_COUNT;
					msg.setData(bundle2);
					
					m_Handler.sendMessage(msg);
			}
		}catch(Exception e)
		{
			Log.e(TAG, "exception", e);
		}
	}

	/**
	 * Shows a dialog that back or outside taps cannot dismiss, with the upgrade button as its only
	 * button. Every press finishes the activity, and only in production does it first open the
	 * store.
	 */
	public void upgradeApp(String strLatestVersion, String strReleaseNotes, String strDownloadUrl){
		new AlertDialog.Builder(this)
            .setTitle(R.string.upgrade_dialog_caption)
            .setMessage(getString(R.string.app_name) + "(" + strLatestVersion + ")\n" + strReleaseNotes)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.button_label_upgrade),
                    new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                            	if(VersionControlManager.getInstance().bIsProduction()){
	                            	Log.d(TAG, "Go to Gooplay and Upgrade App");
	                            	
	                            	// 取得Application Package Name
	                                final String appPackageName = getApplicationContext().getPackageName();
	                                Log.d(TAG, "Application Package Name = " + appPackageName);
	                                
	                                try {
	                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	                                } catch (ActivityNotFoundException anfe) {
	                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
	                                }
                            	}
                            	
                            	finish();
                            }
                    }).show();
	}


	/**
	 * Polls preferences for INDEX_MENU_STRING, sleeping 200 ms on each pass and giving up after 51
	 * empty reads, about 10.2 s. A found value still sleeps once before the loop ends. The sleeps
	 * run on the calling thread, which is the main thread when onResume calls it.
	 */
	private boolean loadIndexMenu(){
		Log.d(TAG, "********* loadIndexMenu()");
		int rooting = 0;
		SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
		String strIndexMenuJson = "";		
		while("".equals(strIndexMenuJson)) {
			strIndexMenuJson = pref.getString("INDEX_MENU_STRING", "");
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// rooting counts the passes. After the 51st empty read it is 51, which exceeds 50, and
			// the method returns false.
			rooting++;
			if(rooting > 50)
				return false;			
		}
		
		Log.i(TAG, "<-- loadIndexMenu --> " + strIndexMenuJson);

		if(!"".equals(strIndexMenuJson)) {
			// Parses the same JSON four times, once for each static value. Each setter catches its
			// own JSON errors, so one failing part does not stop the others.
			setTopMessage(strIndexMenuJson);
			setMainMessage(strIndexMenuJson);
			setBlockList(strIndexMenuJson);
			setConfigs(strIndexMenuJson);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Takes the first entry of responses and resolves tags.MESSAGE_TOP[0] to the menus entry keyed
	 * by that id as a string, for its name and action. If that lookup fails, the item keeps id 0,
	 * the default name and a null type. messageCount and duration are -1 and reload is empty. A
	 * failure in the outer parse leaves topMessage unchanged.
	 */
	private void setTopMessage(String strIndexMenuJson) {
		JSONObject menuObject;
		JSONArray responsesArray;
		
		try {
			menuObject = new JSONObject(strIndexMenuJson);
			responsesArray = menuObject.getJSONArray("responses");
			
				JSONObject responsObject = responsesArray.getJSONObject(0);
				
				JSONObject tagsObject = responsObject.getJSONObject("tags");
				JSONObject menusObject = responsObject.getJSONObject("menus");
				
				/** MESSAGE_TOP **/
				int nId = 0;
				String strName = "個人訊息";
				String strType = null;
				int messageCount = -1;
				int duration = -1;
				String reload = "";
				
				try {
					nId = tagsObject.getJSONArray("MESSAGE_TOP").getInt(0);

					JSONObject menuObject2 = menusObject.getJSONObject(String.valueOf(nId));
					strName = menuObject2.getString("name");
					strType = menuObject2.getString("action");
				} catch(JSONException e) {
					Log.e(TAG, "MESSAGE_TOP parse fail", e);
				}
				
				IndexMessageItem indexMessageItem = new IndexMessageItem(nId, strName, strType, messageCount, duration, reload);
				Log.i(TAG, "BLOCK " + indexMessageItem.getId() + " " + indexMessageItem.getName());
				topMessage  = indexMessageItem;
			
		}catch(JSONException e) {
			Log.e(TAG, "JSON exception", e);
		}
	}

	/**
	 * Builds the main message from the first response. Count, seconds and icon come from
	 * APP_MESSAGE_MAIN_COUNT, _SEC and _ICON when present, with defaults of 5, 5 and null. The
	 * menu entry named by tags.MESSAGE_MAIN[0] supplies the name and action. Stored push messages
	 * of those action types with a usable ExtraMsg are then attached, newest id first.
	 */
	private void setMainMessage(String strIndexMenuJson){
			JSONObject menuObject;
			JSONArray responsesArray;
			
			try {
				menuObject = new JSONObject(strIndexMenuJson);
				responsesArray = menuObject.getJSONArray("responses");
				
					JSONObject responsObject = responsesArray.getJSONObject(0);
					
					JSONObject tagsObject = responsObject.getJSONObject("tags");
					JSONObject menusObject = responsObject.getJSONObject("menus");
					JSONObject configObject = responsObject.getJSONObject("config");
					
					/** MESSAGE_MAIN **/
					int nId = 0;
					int duration = 5;
					int messageCount = 5;
					String strName = "主訊息";
					String strType = null;
					String reload = null;
					
					
					try {
						// Each key is read only if present, so a partial config keeps the defaults
						// for the rest. A type error in any of them jumps to the catch and skips
						// the later lookups.
						if(configObject.has("APP_MESSAGE_MAIN_COUNT"))
							messageCount = configObject.getInt("APP_MESSAGE_MAIN_COUNT");
						if(configObject.has("APP_MESSAGE_MAIN_SEC"))
							duration = configObject.getInt("APP_MESSAGE_MAIN_SEC");
						if(configObject.has("APP_MESSAGE_MAIN_ICON"))
							reload = configObject.getString("APP_MESSAGE_MAIN_ICON");
					
						if(tagsObject.has("MESSAGE_MAIN"))
							nId = tagsObject.getJSONArray("MESSAGE_MAIN").getInt(0);

						if(menusObject.has(String.valueOf(nId))) {
							JSONObject menuObject2 = menusObject.getJSONObject(String.valueOf(nId));
							strName = menuObject2.getString("name");
							strType = menuObject2.getString("action");
						}
					} catch(JSONException e) {
						Log.e(TAG, "MESSAGE_MAIN parse fail", e);
					}
					
					IndexMessageItem indexMessageItem = new IndexMessageItem(nId, strName, strType, messageCount, duration, reload);
					Log.i(TAG, "BLOCK " + indexMessageItem.getId() + " " + indexMessageItem.getName());
					int count = 0;
					
					String dataType = "";
					
					// The action string is a comma-separated type list, quoted the same way as in
					// UpdatePersonalMsgCount.
					if(strType != null){
						String[] types=strType.split(",");
						
						String str = "";
						for(String item : types)
						    str += ",'" + item.replace("'", "''") + "'";
						dataType = str.length() > 0 ? str.substring(1) : str;
					}
					
					// ExtraMsg is excluded when it is empty or the literal text null. CAST makes
					// the id order numeric, so 10 sorts above 9.
					String m_queryCriteria = "WHERE MessageType in (" + dataType + ")"
							+ " AND (ExtraMsg <> '' and ExtraMsg <> 'null' ) ORDER BY CAST(MessageId AS INTEGER) DESC";
					
					List<PushMessageItem> gr = PushManager.getInstance().selectArPushMessageItemsByCriteria(m_queryCriteria);
					// The limit is checked after adding, so with a count of 5 and eight matches,
					// the five highest ids are kept. A count of zero or less still keeps one
					// message when anything matches.
					for(PushMessageItem message : gr){
						indexMessageItem.addMessage(message);
						count++;
						if(count >= messageCount)
							break;
					}
					
					mainMessage = indexMessageItem;
				
			}catch(JSONException e) {
				Log.e(TAG, "JSON exception", e);
			}
	}

	/**
	 * Builds the home blocks as a tree of up to three levels. tags.BLOCKS lists the top ids, each
	 * looked up in menus, and tags.BLOCK_<id> lists its children. Only action type 4 blocks go a
	 * third level, by reading BLOCK_<childId>, and they also get a copy of themselves as first
	 * child. Example: BLOCKS [3], BLOCK_3 [7,8], BLOCK_7 [9] with type 4 gives block 3 the
	 * children copy-of-3, 7 and 8, and gives 7 the child 9.
	 */
	private void setBlockList(String strIndexMenuJson) {
		List<IndexMenuItem> list = new ArrayList<IndexMenuItem>();
		
		JSONObject menuObject;
		JSONArray responsesArray;
		
		try {
			menuObject = new JSONObject(strIndexMenuJson);
			responsesArray = menuObject.getJSONArray("responses");
			
				JSONObject responsObject = responsesArray.getJSONObject(0);
				JSONObject tagsObject = responsObject.getJSONObject("tags");
				JSONObject menusObject = responsObject.getJSONObject("menus");
				
				/** BLOCKS **/	
				JSONArray blockArray = tagsObject.getJSONArray("BLOCKS");
				for(int j = 0; j < blockArray.length(); j++) {
						int nId = blockArray.getInt(j);
						// Ids without a menu entry are skipped without a log.
						if(!menusObject.has(String.valueOf(nId)))
							continue;
						
							JSONObject menuObject2 = menusObject.getJSONObject(String.valueOf(nId));
							IndexMenuItem indexMenuItem;
							try {
								indexMenuItem = new IndexMenuItem(menuObject2);
								Log.i(TAG, "BLOCK " + indexMenuItem.getId() + " " + indexMenuItem.getName());

								// action type 4: the block itself is also added as its first child
								if(indexMenuItem.getActionType() == 4){
									IndexMenuItem indexMenuItemChild = new IndexMenuItem(menuObject2);
									indexMenuItem.addChild(indexMenuItemChild);
								}
							} catch(JSONException e) {
								// A block that cannot be built is left out. Failures at deeper
								// levels are logged but still keep the block.
								Log.e(TAG, "BLOCK parse fail (1)", e);
								continue;
							}
							
							try{
								// 第二層: 區塊下的流程或動作
								JSONArray blockArray2 = tagsObject.getJSONArray("BLOCK_" + nId);
								for(int k = 0; k < blockArray2.length(); k++) {
									int nId2 = blockArray2.getInt(k);
									try{
										JSONObject menuObject3 = menusObject.getJSONObject(String.valueOf(nId2));
										IndexMenuItem indexMenuItem2 = new IndexMenuItem(menuObject3);

										indexMenuItem.addChild(indexMenuItem2);
										
										// For type 4 the child is added before its own list is
										// read. A missing BLOCK_<childId>, caught at (3), keeps
										// the child without grandchildren and moves on to the next
										// child.
										if(indexMenuItem.getActionType() == 4){
												// 第三層: 流程下的動作
												JSONArray blockArray3 = tagsObject.getJSONArray("BLOCK_" + nId2);
												for(int l = 0; l < blockArray3.length(); l++) {
													int nId3 = blockArray3.getInt(l);
													try{
														JSONObject menuObject4 = menusObject.getJSONObject(String.valueOf(nId3));
														IndexMenuItem indexMenuItem3 = new IndexMenuItem(menuObject4);
						
														indexMenuItem2.addChild(indexMenuItem3);
													} catch(JSONException e) {
														Log.e(TAG, "BLOCK parse fail (4)", e);
													}
												}
										}
									} catch(JSONException e) {
										Log.e(TAG, "BLOCK parse fail (3)", e);
									}
								}
							} catch(JSONException e) {
								Log.e(TAG, "BLOCK parse fail (2)", e);
							}

							list.add(indexMenuItem);
				}
			
			// Assigned only after the whole loop, so a top-level parse error keeps the previous
			// list.
			blockList = list;
			
		}catch(JSONException e) {
			Log.e(TAG, "JSON exception", e);
		}
	}
	
	/**
	 * Copies every key of the first response's config object into a new Bundle as strings, which
	 * callers read with getString and a default. The bundle replaces configs only when the parse
	 * succeeds.
	 */
	private void setConfigs(String strIndexMenuJson){
		try {
			JSONObject menuObject = new JSONObject(strIndexMenuJson);
			JSONArray responsesArray = menuObject.getJSONArray("responses");
			
				JSONObject responsObject = responsesArray.getJSONObject(0);
				JSONObject configObject = responsObject.getJSONObject("config");
				
				Iterator<String> iter = configObject.keys();
			    Bundle bundle=new Bundle();
				while (iter.hasNext()) {
			        String key = iter.next();
			        bundle.putString(key, configObject.getString(key));
			    }
				
				configs = bundle;

		} catch (JSONException e) {
			Log.e(TAG, "JSON exception", e);
		}
	}
	 
	/**
	 * Static accessors for the state parsed in loadIndexMenu and by the timer tasks. Each returns
	 * the shared object itself. topMessage, mainMessage and configs are null until a successful
	 * parse, while blockList starts as an empty list.
	 */
	public static List<IndexMenuItem> getBlockList() {
		return blockList;
	}
	
	public static IndexMessageItem getTopMessage() {
		return topMessage;
	}
	
	public static IndexMessageItem getMainMessage() {
		return mainMessage;
	}
	
	public static Bundle getConfigs(){
		return configs;
	}
}
