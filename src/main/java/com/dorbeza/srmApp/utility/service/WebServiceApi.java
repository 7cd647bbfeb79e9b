/*
 * Sends requests to the app's server from background threads and stores the results in
 * SharedPreferences, the local push-message database (through PushManager) and the icon folder in
 * app storage. Screens register listeners on one shared instance from GetApi, and each public call
 * usually starts its own thread: it checks the network, builds a request body with a Sys*,
 * PushMsg* or Sn* helper, sends it through HttpRequest, decodes a Byte status and writes local
 * state before notifying listeners. Login stores account and GUID keys that later requests read
 * back, so the login calls must finish before analytics and the other session calls. Push-message
 * deletions go through one single-thread executor, so they run one at a time in the order they
 * were submitted.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.manager.SysManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.Version;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.listener.OnHttpPostRequestListener;
import com.dorbeza.srmApp.utility.listener.OnPushMessageListener;
import com.dorbeza.srmApp.utility.listener.OnSystemServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most callbacks here run on the worker thread or executor that made the request, not on the
 * caller's thread, so a listener that touches views has to hand the work to the main thread
 * itself.
 */
public class WebServiceApi 
{
	// Define
	private static final String TAG = "WebServiceApi";
	
	// Static variable
	private static WebServiceApi 	m_Api 		= null;
	/**
	 * Only stored and returned through setHandler and GetHandler; no method of this class posts to
	 * it.
	 */
	private Handler 				m_Handler 	= null;
	
	// Listener
	private OnHttpPostRequestListener 	m_HttpPostRequestListener 		= null;
	/**
	 * The list and detail push listeners receive the same save, like-count, collected and delete
	 * notifications, each only if it is set. Setting one again replaces the previous one, and null
	 * turns that callback off.
	 */
	private OnPushMessageListener 	  	m_GetPushMessageListener 		= null;
	private OnPushMessageListener 		m_GetPushMessageDetailListener 	= null;
	/**
	 * Receives version, menu-change, invalid-hash, instant-message and IM unread-count events.
	 * Every call site checks it for null first, so leaving it unset only drops those events.
	 */
	private OnSystemServiceListener		m_SystemServiceListener			= null;
	
	/**
	 * Used by DeletePushMessagePool. Because it has one thread, a second delete waits until the
	 * first one has finished its server call and database update.
	 */
	private ExecutorService singleThreadExecutor = null;
	
	/**
	 * The constructor always creates the executor and no code in this class clears it, so any
	 * instance made here sends deletions down the pool path.
	 */
	public WebServiceApi()
	{
		singleThreadExecutor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Creates the shared instance on first use and returns that same instance afterwards.
	 * Listeners set on it are seen by every later call, including the delete that
	 * GetLikeAndReplyCount starts itself.
	 */
	public static WebServiceApi GetApi()
	{
		if(m_Api == null)
		{
			m_Api = new WebServiceApi();		
		}
		
		return m_Api;
	}
	
	/**
	 * Keeps the handler for other classes to read back.
	 */
	public void setHandler(Handler a_Handler)
	{
		m_Handler = a_Handler;
	}
	
	public Handler GetHandler()
	{
		return m_Handler;
	}
	
	/**
	 * This single listener slot is used by both login calls and by GetPushMsgDetail, so a listener
	 * set for login also receives the results of detail requests made later.
	 */
	public void SetHttpPostRequestListener(OnHttpPostRequestListener a_Listener)
	{
		m_HttpPostRequestListener = a_Listener;
	}
	
	public void SetGetPushMessageListener(OnPushMessageListener a_Listener)
	{
		m_GetPushMessageListener = a_Listener;
	}
	
	public void SetGetPushMessageDetailListener(OnPushMessageListener a_Listener)
	{
		m_GetPushMessageDetailListener = a_Listener;
	}
	
	public void SetSystemServiceListener(OnSystemServiceListener a_Listener)
	{
		m_SystemServiceListener = a_Listener;
	}
	
	/*
	 * 取得版本資訊
	 */
	public void GetVersionInfo(final Context context, final String strAccount)
	{
		//取得版本資訊伺服器版本資訊
		new Thread()
	    {
	        // Checks the installed version against the server's minimum on a new thread. If
	        // offline or the request fails, it returns without any callback.
	        public void run() 
	        {
				synchronized(this)
				{		
					Log.i(TAG, "<-- GetVersionInfo Start -->");
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{
						Log.e(TAG, "<-- GetVersionInfo --> 無網路連線");
						return;
					}			
					
					String		a_strAppCurrentVersion	= "";
					String		a_strServerMinVersion	= "";
					String		a_strReleaseDate		= "";
					String		a_strDownloadUrl		= "";
					String		a_strDepartment			= "";
					String		a_strCheckDepartment	= "";
					
					SysGetVersionInfo sysGetVersionInfo = new SysGetVersionInfo();
					// PackageBody builds the request from the context and account, the response
					// replaces jsonObject, and DecodeJSON reads it into the helper. The getters
					// below therefore depend on DecodeJSON having been called first.
					JSONObject jsonObject = sysGetVersionInfo.PackageBody(context, strAccount);
					jsonObject = HttpRequest.sendSSLRequest(URLDefine.getVersionServiceURL(), jsonObject);				
					Byte byState = sysGetVersionInfo.DecodeJSON(jsonObject);
					
					// Only the success status goes on. Any other status ends the thread without
					// telling the listener.
					if(byState == ServerRespDefine.RESP_GET_VERSION_INFO_SUCCESS)
					{
						a_strAppCurrentVersion 	= AppConfig.GetInfo().GetAppVersion();
						a_strServerMinVersion 	= sysGetVersionInfo.GetMinVersion();
						// The value passed to the listener as the third argument comes from
						// GetReleaseNote.
						a_strReleaseDate 		= sysGetVersionInfo.GetReleaseNote();
						a_strDownloadUrl 		= sysGetVersionInfo.GetDownloadUrl();
						a_strDepartment 		= sysGetVersionInfo.GetDeptId();
						a_strCheckDepartment 	= sysGetVersionInfo.GetCheckId();
						
						Log.d(TAG, "AppCurrentVersion = "+ a_strAppCurrentVersion);
						
						
						Log.d(TAG, "ServerMinVersion = "+ a_strServerMinVersion);
						
						// The decision to upgrade rests entirely on Version.upgrade's answer for
						// the current and minimum version strings.
						boolean bIsUpgrade = Version.upgrade(a_strAppCurrentVersion, a_strServerMinVersion);
						
						//對話框
						if(m_SystemServiceListener != null && bIsUpgrade)
						{
							// Called only when an upgrade is needed, with the server's minimum
							// version, the release note and the download URL.
							m_SystemServiceListener.onGetVersionInfo(bIsUpgrade, a_strServerMinVersion, a_strReleaseDate, a_strDownloadUrl);
						}
						
						//推播
						if(  m_SystemServiceListener != null  &&  a_strAppCurrentVersion.equals(a_strServerMinVersion)  &&  a_strDepartment.length()>5  && a_strCheckDepartment.length()>0 )
						{
							try 
							{
								// This branch is reached only when the versions are equal, the
								// department string is longer than five characters and the check
								// ID is not empty. The listener is then called with true even
								// though no upgrade is needed. For example, department "AB1234X"
								// (seven characters) containing check ID "1234" fires it, while
								// "AB123" (five characters) never does.
								if( a_strDepartment.contains(a_strCheckDepartment) == true )
								{			
									m_SystemServiceListener.onGetVersionInfo(true, a_strServerMinVersion, a_strReleaseDate, a_strDownloadUrl);
								}
							} 
							catch (Exception e) 
							{
								Log.e(TAG, "<-- GetVersionInfo 字串失敗 -->");
							}
						}
					}
				}
	        }
	    }.start();			
	}
	
	
	/*
	 * index menu json
	 */
	public void getIndexMenu(final Context context)
	{
		// Fetches the index menu JSON on a new thread, caches it under INDEX_MENU_STRING, and
		// reports when it differs from the cached copy.
		Log.i(TAG, "取得Index Menu資料");

		new Thread()
	    {
	        public void run() 
	        {
  				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);			
					if(bIsNetWork==false)
					{
						Log.e(TAG, "無網路連線, 無法取得Index Menu資料");
						return;
					}
					
					// IndexService.getMenu is called directly and takes no context or body. A null
					// or empty result leaves the cache untouched.
					IndexService isSerivce = new IndexService();
					String strResult = isSerivce.getMenu();
					
					if(strResult == null || strResult.length()==0)
					{
						return;
					}
					
					// The old value must be read before the new one is committed, because the
					// comparison below needs the previous copy.
					String strIndexMenuJson = AppConfig.GetInfo().getSharedPreferences().getString("INDEX_MENU_STRING", "");
					SharedPreferences.Editor editor = AppConfig.GetInfo().getSharedPreferences().edit();
					editor.putString("INDEX_MENU_STRING", strResult);
					// On the first fetch the old value is empty, so no change event fires. Later,
					// if the cache held "[1]" and the server returns "[1,2]", the new text is
					// stored and onChangeMenuJsno is called.
					editor.commit();
					
					// 比較新舊開Dialog
					if(strIndexMenuJson.length()>0 && strIndexMenuJson.equals(strResult)==false && m_SystemServiceListener != null  )
					{
						Log.i(TAG, "onChangeMenuJsno");
						m_SystemServiceListener.onChangeMenuJsno();
					}
				}
	        }
	    }.start();			
	}
	
	
	/*
	 * 取得帳號路由
	 */
	public void GetMultiRoles(final Context context)
	{			
		//取得帳號路由
		new Thread()
	    {
	        // Fetches the account's role data as a string on a new thread and, if it looks valid,
	        // hands it to SysManager and caches it under MultiRole.
	        public void run() 
	        {
				synchronized(this)
				{		
					Log.i(TAG, "<-- GetMultiRoles Start -->");
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{
						Log.e(TAG, "<-- Get 多重身份XML字串失敗 --> 無網路連線");
						return;
					}
					
					// This request sends form name-value pairs through sendRequestBackWithString,
					// not a JSON body like the SSL calls.
					SysGetMultiRoles roles = new SysGetMultiRoles();	
					List<BasicNameValuePair> request = roles.requestParameter();
					
					//發送request
					String jsonReview = HttpRequest.sendRequestBackWithString(URLDefine.getDorbezaId(), request);
					Log.i(TAG, jsonReview );
					
					// A response counts as failed when it is empty or contains "error" anywhere in
					// the text, so a valid payload that happens to contain that word is also
					// rejected.
					if("".equals(jsonReview) == false && jsonReview.indexOf("error")<=-1)
					{
						// 設定使用者資訊
						SysManager.getInstance().setCurrentUser(AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""), jsonReview);
						
						//Log
						Log.i(TAG, "USER BI = "+AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""));
						Log.i(TAG, "USER BU = "+AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""));
						Log.i(TAG, "USER LOB = "+AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""));
						Log.i(TAG, "USER USERNAME = "+AppConfig.GetInfo().getSharedPreferences().getString("UserName", ""));
						
						//寫入SharePreference
						SharedPreferences.Editor editor = AppConfig.GetInfo().getSharedPreferences().edit();
						// The raw response string is stored as received, after SysManager has been
						// given the same text with the stored IMAccount.
						editor.putString("MultiRole", jsonReview);
						editor.commit();
						
						Log.i(TAG, "<-- 多重身份XML字串已寫入SharedPreference!! -->");
					}
					else
					{
						Log.e(TAG, "<-- Get 多重身份XML字串失敗 -->");
					}
					
					Log.i(TAG, "<-- GetMultiRoles End -->");
				}
			}
		}.start();
	}
	
	/*
	 * 登入
	 */
	public void DoLoginWithAccount(final Context context, final String strPhone, final String strPassword) 
	{
		// Validates phone and password on a new thread, rewrites the session keys on success, and
		// reports the final status through the HTTP post listener. When offline it returns with no
		// callback.
		new Thread() 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
			
			public void run() 
			{
				synchronized(this)
				{	
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{
						return;
					}
					
					// The adapter helper builds the login body, and DecodeJSON fills the fields
					// read below (account, GUID, nickname, phone, error code and message).
					SysValidateByAdapter validByAdapter = new SysValidateByAdapter();
					JSONObject jsonObject = validByAdapter.PackageBody(context, strPhone, strPassword);
					jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlValidByAdapter(), jsonObject);
					Byte byResp = validByAdapter.DecodeJSON(jsonObject);
					
					String errCode = "";
					String errMsg = "";
					Log.d(TAG, "byResp = "+ byResp);
					// Only the exact success code writes preferences. Every other code goes to the
					// error-message branch.
					if(byResp == ServerRespDefine.RESP_LOGIN_SUCCESS)
					{
						Log.d(TAG, "loginsuccess!");
						//Set information.
						SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
						SharedPreferences.Editor editor = sp.edit();
						if(sp != null && editor != null)
						{
							// Both values are read before the possible clear below, so
							// WELCOME_SHOWN keeps its old value even when the account changes.
							String imAccountSP = sp.getString("IMAccount", "");
							boolean WelcomeFlag = sp.getBoolean("WELCOME_SHOWN", false);;
											
							// 切換帳號時清除所有session的值
							if(imAccountSP.length()!=0 && imAccountSP.equals(validByAdapter.GetPhone()) == false)
							{
								// When a different account was stored, all preferences are wiped
								// with a separate editor and the status is changed to
								// RESP_LOGIN_SUCCESS_NEED_RESET, which is what the listener then
								// receives. The earlier editor still holds its own pending edits,
								// so the new account keys are written after the wipe.
								sp.edit().clear().commit();
								
								byResp = ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET;					
							}
							
							// The stored account is the access account from the response, while
							// the comparison above used the phone value, so the two can differ.
							editor.putString("IMAccount", 	validByAdapter.GetAccessAccount());	
							// IMPassword and IMGUID both receive the GUID. addAppAnalytics later
							// sends IMPassword as its Guid field.
							editor.putString("IMPassword", 	validByAdapter.GetGuid());	
							editor.putString("IMNickname", 	validByAdapter.GetNickName());
							editor.putString("IMGUID", 		validByAdapter.GetGuid());	
							
							// On the first login that has no WELCOME_SHOWN flag, PushManager is
							// given the context, and the flag is then stored as true so this runs
							// once per preference set.
							if(WelcomeFlag == false )
							{
								Log.i(TAG, "DoLoginWithAccount --> 補Welcome Message");
								PushManager a_PushMgr = PushManager.getInstance();
								a_PushMgr.setContextForSQLite(context);
								
								WelcomeFlag = true;
							}
							
							editor.putBoolean("WELCOME_SHOWN", WelcomeFlag);
							
							editor.commit();
						}
					}
					else
					{
						// A RESP_LOGIN_ERROR uses the server's own message. Other failures use
						// GetErrorMessage, which returns an empty string for any code it does not
						// map.
						if(byResp == ServerRespDefine.RESP_LOGIN_ERROR)
						{
							errMsg = validByAdapter.GetErrMsg();
						}
						else
						{
							errMsg = GetErrorMessage(byResp);
						}							
					}
					
					if(m_HttpPostRequestListener != null)
					{
						// The error code is read from the helper only when a listener exists, so
						// on success it still carries whatever DecodeJSON stored.
						errCode = validByAdapter.GetErrCode();
						m_HttpPostRequestListener.OnHttpResponse(byResp, errCode, errMsg);
					}
					else
					{
						Log.d("WelreTix_IM", "[IM][LIB]DoLogin m_HttpReqParseListenr Is Null ");
					}
					
				}
			}
		}.start();
	}

	/*
	 * 登入
	 */
	public void DoLoginWithHash(final Context context, final String strAccount, final String strGuid) 
	{
		// Validates a stored account and GUID on a new thread. Unlike DoLoginWithAccount, being
		// offline is reported to the listener as RESP_NETWORK_NOT_CONNECTED with its mapped
		// message.
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{	
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{
						String errCode = "";
						String errMsg = GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED);
						if(m_HttpPostRequestListener != null)
						{			
							m_HttpPostRequestListener.OnHttpResponse(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED, errCode, errMsg);
						}
						else
						{
							Log.d("WelreTix_IM", "[IM][LIB]DoLogin m_HttpReqParseListenr Is Null ,ServerRespDefine.RESP_NETWORK_NOT_CONNECTED");
						}
						return;
					}
					
					// Same flow as the password login, but it uses the hash endpoint and the
					// caller's account string rather than a value from the response.
					SysValidateByHash HashCheckService = new SysValidateByHash();
					JSONObject jsonObject = HashCheckService.PackageBody(context, strAccount, strGuid);
					jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlValidHashByAdapter(), jsonObject);
					Byte byResp = HashCheckService.DecodeJSON(jsonObject);
					
					String errCode = "";
					String errMsg = "";
					
					// On success the session keys are rewritten. The welcome flag is not touched
					// here.
					if(byResp == ServerRespDefine.RESP_LOGIN_SUCCESS)
					{
						//Set information.
						SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
						SharedPreferences.Editor editor = sp.edit();
						if(sp != null && editor != null)
						{
							String imAccountSP = sp.getString("IMAccount", "");
											
							// 切換帳號時清除所有session的值
							if(imAccountSP.length()!=0 && imAccountSP.equals(strAccount) == false)
							{
								// Switching to a different account wipes all preferences and turns
								// the status into RESP_LOGIN_SUCCESS_NEED_RESET before the new
								// keys are committed.
								sp.edit().clear().commit();
								
								//要重新登入
								byResp = ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET;					
							}
							
							editor.putString("IMAccount", 	strAccount);	
							editor.putString("IMPassword", 	HashCheckService.GetGuid());	
							editor.putString("IMNickname", 	HashCheckService.GetNickName());
							editor.putString("IMGUID", 		HashCheckService.GetGuid());	
							
							editor.commit();
						}
					}
					else
					{
						// The error code is passed on only for RESP_LOGIN_ERROR. For other
						// failures it stays empty and the message comes from GetErrorMessage.
						if(byResp == ServerRespDefine.RESP_LOGIN_ERROR)
						{
							errMsg = HashCheckService.GetErrMsg();
							errCode = HashCheckService.GetErrCode();
						}
						else
						{
							errMsg = GetErrorMessage(byResp);
						}							
					}
					
					if(m_HttpPostRequestListener != null)
					{
						m_HttpPostRequestListener.OnHttpResponse(byResp, errCode, errMsg);
					}
					else
					{
						Log.d("WelreTix_IM", "[IM][LIB]DoLogin m_HttpReqParseListenr Is Null ");
					}
					
				}
			}
		}.start();
	}	
	
	/*
	 * 取得推播資料
	 */
	public void GetPushMsgList(final Context context, final String strChatID, final String strMessageID, final String strSayPhone) 
	{
		// Downloads the push-message list after the given chat and message IDs on a new thread and
		// saves it to the local database.
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
						return;
					
					// strResult and strErrCode hold the server's error message and code, but only
					// the code drives behaviour here.
					PushMsgGetList pushMsgGetList = new PushMsgGetList();
					String strErrCode = "";
					String strResult = "";
					
					JSONObject jsonObject = pushMsgGetList.PackageBody(context, strChatID, strMessageID, strSayPhone);
					jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastList(), jsonObject);
					Byte byResp = pushMsgGetList.DecodeJSON(jsonObject); 
					Log.d("WebServiceApi", "PushList byResp = "+ byResp);
					
					// Success with an empty list does nothing: the first test fails, the status is
					// not the error code, and the last branch only maps the code without using the
					// result.
					if( byResp == ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS && pushMsgGetList.GetPushMessageItems().size()>0 )
					{	
						//電文資料寫入DB
						PushManager a_PushMgr = PushManager.getInstance();
						a_PushMgr.setContextForSQLite(context);
						// The context has to be set on PushManager before its database calls,
						// which is why every database access in this class sets it first.
						a_PushMgr.insertPushMessageItems(pushMsgGetList.GetPushMessageItems(), context);
						
						// The two push listeners are told only after the insert returns, so they
						// can reload from the database.
						if(m_GetPushMessageListener != null)
						{
							m_GetPushMessageListener.savePushMessageListToDBFinished();
						}
						if(m_GetPushMessageDetailListener != null)
						{
							m_GetPushMessageDetailListener.savePushMessageListToDBFinished();
						}
					}
					else if(byResp == ServerRespDefine.RESP_GET_PUSHLIST_ERROR)
					{
						strResult = pushMsgGetList.GetErrMsg();
						strErrCode = pushMsgGetList.GetErrCode();
						
						// Error code "0004" alone raises onGetInvalidHashCode. Other error codes
						// are dropped.
						if(strErrCode.equals("0004"))
						{
							if(m_SystemServiceListener != null)
							{
								Log.i(TAG, "onGetInvalidHashCode");
								m_SystemServiceListener.onGetInvalidHashCode();
							}
						}						
					}
					else
					{
						// The returned text is thrown away, so statuses other than success and
						// error end here silently.
						GetErrorMessage(byResp);
					}
				}
			}
		}.start();
	}
	
	/*
	 * 取得推播資料內容
	 */
	public void GetPushMsgDetail(final Context context, final PushMessageItem pushMessageItem) 
	{
		// Fetches one message's full content on a new thread, updates its database row and
		// counters, and reports the status through the HTTP post listener.
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{		
						return;
					}
					
					// The helper is built from the caller's item, and after decoding,
					// GetPushMessageItem returns the filled-in item used for all the updates
					// below.
					PushMsgGetDetail pushMsgGetDetail = new PushMsgGetDetail(pushMessageItem);
					String strErrCode = "";
					String strResult = "";
					
					JSONObject jsonObject = pushMsgGetDetail.PackageBody(context);
					jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastContent(), jsonObject);
					Byte byResp = pushMsgGetDetail.DecodeJSON(jsonObject);
					
					if( byResp == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS)
					{			
						//電文資料寫入DB
						PushManager a_PushMgr = PushManager.getInstance();
						a_PushMgr.setContextForSQLite(context);
						// Three writes follow: the whole item, then the like and reply counts,
						// then the like status, each keyed by the message ID.
						a_PushMgr.updatePushMessageItem(pushMsgGetDetail.GetPushMessageItem());
						
						Log.d("WebServiceApi", "a_GetLikeAndReplyCount: MsgId = " + pushMsgGetDetail.GetPushMessageItem().m_strMessageId);
						Log.d("WebServiceApi", "a_GetLikeAndReplyCount: ChatId = " + pushMsgGetDetail.GetPushMessageItem().m_strExtraId);
						Log.d("WebServiceApi", "a_GetLikeAndReplyCount: LikeCounts = " + pushMsgGetDetail.GetPushMessageItem().m_iLikeCounts);
						Log.d("WebServiceApi", "a_GetLikeAndReplyCount: LikeStatus = " + pushMsgGetDetail.GetPushMessageItem().m_strLikeStatus);
						Log.d("WebServiceApi", "a_GetLikeAndReplyCount: ReplyCounts = " + pushMsgGetDetail.GetPushMessageItem().m_iReplyCounts);
						
						a_PushMgr.updatePushMessageItemLikeAndReplyCounts(pushMsgGetDetail.GetPushMessageItem().m_strMessageId, pushMsgGetDetail.GetPushMessageItem().m_iLikeCounts, pushMsgGetDetail.GetPushMessageItem().m_iReplyCounts);
						a_PushMgr.updatePushMessageItemLikeStatus(pushMsgGetDetail.GetPushMessageItem().m_strMessageId, pushMsgGetDetail.GetPushMessageItem().m_strLikeStatus);
						
						Log.d("WebServiceApi", "GetLikeAndReplyCount: updatePushMessageItem");
						
					}
					else if(byResp == ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR)
					{
						// As in the list call, only error code "0004" raises the invalid-hash
						// event. The code and message are still passed to the listener below.
						strResult = pushMsgGetDetail.GetErrMsg();		
						strErrCode = pushMsgGetDetail.GetErrCode();
						
						if(strErrCode.equals("0004"))
						{
							if(m_SystemServiceListener != null)
							{
								Log.i(TAG, "onGetInvalidHashCode");
								m_SystemServiceListener.onGetInvalidHashCode();
							}
						}						
					}
					else
					{
						strResult = GetErrorMessage(byResp);
					}
					
					// Every outcome that got past the network check reaches this listener,
					// including success with an empty code and message.
					if(m_HttpPostRequestListener != null)
					{
						m_HttpPostRequestListener.OnHttpResponse(byResp, strErrCode, strResult);
					}
					else
					{
						Log.d("WelreTix_IM", "[IM][LIB]DoLogin m_HttpReqParseListenr Is Null ");
					}					
				}
			}
		}.start();
	}
	
	
	/*
	 * 取得instandNotificationCount
	 */
	public void GetInstandNotificationCount(final Context context) 
	{
		// Asks the server for the current instant-message ID on a new thread and forwards it as an
		// int.
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{
						return;
					}
					
					String strErrCode = "";
					String strErrMsg = "";
					
					try
					{
						SnSetInstandStatus instandMessage = new SnSetInstandStatus();
						// The request body is built with three empty strings, the same helper that
						// ChangelInstandMessage fills with real values.
						JSONObject jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlGetInstandMessage(), instandMessage.PackageBody("","",""));
						
						// 取得錯誤訊息
						if(jsonObject.has("errCode"))
						{
							// A response without errCode counts as success. If the response itself
							// is null, the has call throws and the catch only logs it.
							strErrCode = jsonObject.getString("errCode");
						}
						
						if(jsonObject.has("errMsg"))
						{
							strErrMsg = jsonObject.getString("errMsg");
						}
						
						if(strErrCode.length()==0)
						{
							if(m_SystemServiceListener != null)
							{
								String instandMessageId = jsonObject.getString("instandMessageId");
								Log.i(TAG, "instandMessageId="+instandMessageId);
								
								// "-1" means no instant message and is not forwarded. A value that
								// is not a number makes Integer.valueOf throw, and the catch logs
								// it.
								if(instandMessageId.equals("-1") == false)
								m_SystemServiceListener.onInstandMsgNotification(Integer.valueOf(instandMessageId));
							}
						}
						else
						{
							Log.e(TAG, URLDefine.getUrlGetInstandMessage()+" state ERROR");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}	
	
	
	/*
	 * 取得Get讚數和回復數
	 */
	public void GetLikeAndReplyCount(final Context context, final String strChatIDs) 
	{
		// For each comma-separated chat ID it refetches the message content one by one on a single
		// thread, updates the counts in the database, and then reports all processed message IDs
		// in one callback.
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
						return;
					
					// One try wraps the whole loop, so an exception on any ID, for example from a
					// null row for an unknown chat ID, stops the loop and skips both listener
					// callbacks.
					try
					{
						//推播Board
						String[] chatIDs = strChatIDs.split(",");
						
						Log.d("WebServiceApi", "GetLikeAndReplyCount: strChatIDs = " + strChatIDs);
						
						PushManager a_PushMgr = PushManager.getInstance();												
						a_PushMgr.setContextForSQLite(context); 
						
						String a_strMsgIDs = "";
						for(String IChatID : chatIDs)
						{
							// The stored row supplies the message ID that the detail request is
							// built from.
							PushMessageItem pushMessageItem = a_PushMgr.selectPushMessageItemByChatID(IChatID);
							
							Log.d("WebServiceApi", "b_GetLikeAndReplyCount: MsgId = " + pushMessageItem.m_strMessageId);
							Log.d("WebServiceApi", "b_GetLikeAndReplyCount: ChatId = " + pushMessageItem.m_strExtraId);
							Log.d("WebServiceApi", "b_GetLikeAndReplyCount: LikeCounts = " + pushMessageItem.m_iLikeCounts);
							Log.d("WebServiceApi", "b_GetLikeAndReplyCount: LikeStatus = " + pushMessageItem.m_strLikeStatus);
							Log.d("WebServiceApi", "b_GetLikeAndReplyCount: ReplyCounts = " + pushMessageItem.m_iReplyCounts);
							
							PushMsgGetDetail pushMsgGetDetail = new PushMsgGetDetail(pushMessageItem);
							
							JSONObject jsonObject = pushMsgGetDetail.PackageBody(context);
							jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastContent(), jsonObject);
							Byte byResp = pushMsgGetDetail.DecodeJSON(jsonObject);
							
							//Update ChatId         
							if( byResp == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS)
							{
								Log.d("WebServiceApi", "a_GetLikeAndReplyCount: MsgId = " + pushMsgGetDetail.GetPushMessageItem().m_strMessageId);
								Log.d("WebServiceApi", "a_GetLikeAndReplyCount: ChatId = " + pushMsgGetDetail.GetPushMessageItem().m_strExtraId);
								Log.d("WebServiceApi", "a_GetLikeAndReplyCount: LikeCounts = " + pushMsgGetDetail.GetPushMessageItem().m_iLikeCounts);
								Log.d("WebServiceApi", "a_GetLikeAndReplyCount: LikeStatus = " + pushMsgGetDetail.GetPushMessageItem().m_strLikeStatus);
								Log.d("WebServiceApi", "a_GetLikeAndReplyCount: ReplyCounts = " + pushMsgGetDetail.GetPushMessageItem().m_iReplyCounts);
								
								a_PushMgr.setContextForSQLite(context);
								
								a_PushMgr.updatePushMessageItem(pushMsgGetDetail.GetPushMessageItem());
								a_PushMgr.updatePushMessageItemLikeAndReplyCounts(pushMsgGetDetail.GetPushMessageItem().m_strMessageId, pushMsgGetDetail.GetPushMessageItem().m_iLikeCounts, pushMsgGetDetail.GetPushMessageItem().m_iReplyCounts);
								a_PushMgr.updatePushMessageItemLikeStatus(pushMsgGetDetail.GetPushMessageItem().m_strMessageId, pushMsgGetDetail.GetPushMessageItem().m_strLikeStatus);
								
								Log.d("WebServiceApi", "GetLikeAndReplyCount: updatePushMessageItem");
							}
							else if(byResp == ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR)
							{
								String a_strErrMsg = pushMsgGetDetail.GetErrMsg();		
								String a_strErrCode = pushMsgGetDetail.GetErrCode();
								
								// Error "0016" deletes that chat's message through
								// DeletePushMessage with auto set to false, which means a server
								// delete plus listener callbacks. This happens only when more than
								// one ID was passed, so a single-ID call never deletes.
								if(a_strErrCode.equals("0016") && chatIDs.length>1)
								{
									//Msg已被刪除
									ArrayList<Integer> a_arChatIDList = new ArrayList<Integer>();
									// parseInt assumes chat IDs are numeric. A non-numeric ID here
									// throws and ends the loop.
									a_arChatIDList.add(Integer.parseInt(IChatID));
									
									WebServiceApi.GetApi().DeletePushMessage(context, a_arChatIDList, false);
								}				
							}
							else
							{
								GetErrorMessage(byResp);
							}
							
							// Every processed ID is added, whatever the status was. For rows with
							// message IDs 5 and 7 the text becomes ",5,7", and substring(1) below
							// turns it into "5,7".
							a_strMsgIDs = a_strMsgIDs + "," + pushMessageItem.m_strMessageId;
						}
						
						// a_strMsgIDs is empty only when the input had no entries to loop over, in
						// which case no callback is made.
						if(m_GetPushMessageListener != null && a_strMsgIDs.length()>0)
						{
							m_GetPushMessageListener.saveLikeAndReplyCountsToDBFinished(a_strMsgIDs.substring(1));
						}
						
						if(m_GetPushMessageDetailListener != null && a_strMsgIDs.length()>0)
						{
							m_GetPushMessageDetailListener.saveLikeAndReplyCountsToDBFinished(a_strMsgIDs.substring(1));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}
	
	
	/*
	 * 取得禮品卡數量
	 */
	public void getGiftCounts(final Context context, final String strURL) 
	{
		// Reads the sent and received gift counts from the given URL on a new thread and stores
		// them as SEND_GIFT_COUNT and REC_GIFT_COUNT.
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
					{
						return;
					}
					
					try
					{
						int iResp = -1;
						
						// A plain sendRequest with only the URL. A null response ends the thread
						// with no writes.
						JSONObject jsonObject = HttpRequest.sendRequest(strURL);;
						if(jsonObject != null )
						{
							// The status key is "errCde", and 0 means success. If the key is
							// missing, getInt throws and the catch logs it.
							iResp = jsonObject.getInt("errCde");
							Log.i(TAG, "strResult="+iResp);
							
							if(iResp == 0)
							{
								SharedPreferences.Editor editor = AppConfig.GetInfo().getSharedPreferences().edit();
								
								JSONArray jsonString = jsonObject.getJSONArray("responses");
								// Only the first element of "responses" is read. An empty array
								// throws before the editor commits, so the old counts stay.
								JSONObject jsonObjectRep = jsonString.getJSONObject(0);
								
								editor.putInt("SEND_GIFT_COUNT", jsonObjectRep.getInt("sendListCount"));
								editor.putInt("REC_GIFT_COUNT", jsonObjectRep.getInt("receiveListCount"));
								editor.commit();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}		
	
	
	/**
	 * Sends the follow or unfollow choice for an instant message on a new thread. The result is
	 * only logged, with no local update or callback.
	 */
	public void ChangelInstandMessage(final Context context, final String strMessageId, final boolean bInstandStatus, final String strCreateDate) 
	{
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
						return;
					
					try
					{
						String result = "";
						String str = "";
						String strErrCode = "";
						String strErrMsg = "";			
						
						// The follow and UNfollow text appears only in the error log. The server
						// receives "Y" or "N" from the line below.
						String strInstandStatus = bInstandStatus ? "follow":"UNfollow";
						
						JSONObject jsonObject = null;
						
						str = bInstandStatus ? "Y":"N";
				
						SnSetInstandStatus instandMessage = new SnSetInstandStatus();
						result = URLDefine.getUrlInstandMessage();
						
						Log.i(TAG, "SetCollectedStatus --> strMessageId:"+strMessageId);
						
						// The message ID, the Y/N flag and the creation date go into the body that
						// SnSetInstandStatus builds, posted over SSL.
						jsonObject = HttpRequest.sendSSLRequest(result, instandMessage.PackageBody(strMessageId, str, strCreateDate));
						
						// 取得錯誤訊息
						if(jsonObject.has("errCode"))
						{
							strErrCode = jsonObject.getString("errCode");
						}
						
						if(jsonObject.has("errMsg"))
						{
							strErrMsg = jsonObject.getString("errMsg");
						}
								
						// A missing or empty errCode counts as success. errMsg is read but not
						// used.
						if(strErrCode.length()==0)
						{
							Log.i(TAG,str+" messageId "+strMessageId);
						}
						else
						{
							Log.e(TAG, URLDefine.getUrlInstandMessage()+strInstandStatus+" state ERROR");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}	
	
	
	/**
	 * Posts one analytics event on a new thread. The caller's fields are combined with the account
	 * and GUID that login stored.
	 */
	public void addAppAnalytics(final Context context, final String str_type, final String str_mainType, final String str_subType, final String str_loginBI, final String str_loginBU, final String str_loginLOB, final String str_Memo1, final String str_Memo2) 
	{
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
						return;
					
					try
					{
						String result = "";
						String strErrCode = "";
						String strErrMsg = "";			
						
						JSONObject jsonObject = null;
						
						result = URLDefine.getUrlAddAppAnalystics();
						
						Log.i(TAG, "addAppAnalytics --> str_mainType:"+str_mainType);
						
						// The JSON object is built locally, so a JSONException here stops the
						// thread before any request is sent.
						JSONObject jsonBody = new JSONObject();
						try
						{
							SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
							jsonBody.put("App", "SRM");
							// These preference reads depend on a login having stored IMAccount and
							// IMPassword. Before that, both are sent as empty strings.
							jsonBody.put("empId", sp.getString("IMAccount", ""));
							jsonBody.put("Guid", sp.getString("IMPassword", ""));
							jsonBody.put("type", str_type);
							jsonBody.put("mainType", str_mainType);
							jsonBody.put("subType", str_subType);
							jsonBody.put("loginBI", str_loginBI);
							jsonBody.put("loginBU", str_loginBU);
							jsonBody.put("loginLOB", str_loginLOB);
							jsonBody.put("Memo1", str_Memo1);
							jsonBody.put("Memo2", str_Memo2);
						}
						catch (JSONException e1) 
						{
							e1.printStackTrace();
							return;
						}
												
						jsonObject = HttpRequest.sendSSLRequest(result, jsonBody);
						
						// 取得錯誤訊息
						if(jsonObject.has("errCode"))
						{
							strErrCode = jsonObject.getString("errCode");
						}
						
						if(jsonObject.has("errMsg"))
						{
							strErrMsg = jsonObject.getString("errMsg");
						}
								
						// Only a non-empty errCode is logged, and no caller is told the outcome
						// either way.
						if(strErrCode.length()!=0)
						{
							Log.e(TAG, URLDefine.getUrlGetInstandMessage()+str_mainType+str_subType+" state ERROR");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}
	
	
	
	
	/**
	 * Sets a message's collected flag on the server, then in the local database, then notifies
	 * both push listeners with the message ID.
	 */
	public void SetCollectedStatus(final Context context, final String strMessageId, final boolean bCollectedStatus) 
	{
		new Thread() 
		{
			public void run() 
			{
				synchronized(this)
				{
					Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
					
					// 無網路連線
					if(bIsNetWork==false)
						return;
					
					try
					{
						String result = "";
						String str = "";
						JSONObject jsonObject = null;
						
						String strCollectedStatus = bCollectedStatus ? "follow":"UNfollow";
						str = bCollectedStatus ? "Y":"N";
						
						SnSetCollectedStatus collectedMessage = new SnSetCollectedStatus();
						result = URLDefine.getUrlCollectMessage();
						
						Log.i(TAG, "SetCollectedStatus --> strMessageId:"+strMessageId);
						
						// This request uses form parameters through sendRequest. Any non-null
						// response counts as success, since no error field is checked.
						jsonObject = HttpRequest.sendRequest(result, collectedMessage.requestParameter(strMessageId, str));
						
						if(jsonObject != null)
						{
							Log.i(TAG,str+" messageId "+strMessageId);
							
							PushManager a_PushMgr = PushManager.getInstance();												
							a_PushMgr.setContextForSQLite(context); 				
							// The local row is changed only after the server has answered, so when
							// offline or on a null response the database keeps its old flag.
							a_PushMgr.updatePushMessageItemCollectedStatus(strMessageId, bCollectedStatus);
							
							if(m_GetPushMessageListener != null)
							{
								m_GetPushMessageListener.saveCollectedStatusToDBFinished(strMessageId);
							}
							if(m_GetPushMessageDetailListener != null)
							{
								m_GetPushMessageDetailListener.saveCollectedStatusToDBFinished(strMessageId);
							}
						}
						else
						{
							Log.e(TAG, "Updating pushmessage "+strCollectedStatus+" state ERROR");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			}
		}.start();
	}

	
	/*
	 * 刪除推播訊息
	 */
	public void DeletePushMessage(final Context context, final ArrayList<Integer> arChatIdList, final boolean bAutoDelete) 
	{
		// Picks the executor path whenever the field is set. With the constructor shown, that is
		// always the case, so deletions are queued in order.
		if( singleThreadExecutor == null )
		{			
			DeletePushMessageThread(context, arChatIdList, bAutoDelete);
		}
		else
		{
			DeletePushMessagePool(context, arChatIdList, bAutoDelete);
		}
	}
	
	/*
	 * 刪除推播訊息-Pool
	 */
	public void DeletePushMessagePool(final Context context, final ArrayList<Integer> arChatIdList, final boolean bAutoDelete) 
	{
		// Queues one delete task. With auto set, only local rows are removed. Otherwise the server
		// is asked first, and local rows are removed only after it confirms.
		singleThreadExecutor.execute(new Runnable() 
		{				
			@Override
			public void run() 
			{
				// 自動刪除只清除本機DB
				if(bAutoDelete)
				{
					// Auto deletion skips the network check and the server. Both listener checks
					// below require auto to be false, so no listener is notified on this path.
					PushManager a_PushMgr = PushManager.getInstance();	
					a_PushMgr.setContextForSQLite(context);
					a_PushMgr.deletePushMessageByChatId(arChatIdList);
					
					// Auto deletion skips these listener callbacks, so the callers of
					// DeletePushMessageAuto and DeletePushMessageAuotOld get no completion event.
					if(m_GetPushMessageListener != null && bAutoDelete == false)
					{
						m_GetPushMessageListener.removePushMessageFromDBFinished(arChatIdList);
					}
					if(m_GetPushMessageDetailListener != null && bAutoDelete == false)
					{
						m_GetPushMessageDetailListener.removePushMessageFromDBFinished(arChatIdList);
					}
					
					return;
				}
				
				// When offline, a non-auto delete is dropped completely: nothing is removed
				// locally and no listener is called.
				Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
				
				// 無網路連線
				if(bIsNetWork==false)
					return;
				
				PushMsgDelete pushMsgDelete = new PushMsgDelete();
				// All chat IDs go to the server in one request to the multi-delete URL.
				JSONObject jsonObject = pushMsgDelete.PackageBody(arChatIdList); 				
				jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlDeleteMultiMsg(), jsonObject);
				Byte byResp = pushMsgDelete.DecodeJSON(jsonObject);
				
				// Local rows are removed only after the server reports success, so a server error
				// leaves the database and the screens unchanged.
				if( byResp == ServerRespDefine.RESP_DELETE_PUSH_MSG_SUCCESS)
				{
					//刪除DB資料
					PushManager a_PushMgr = PushManager.getInstance();	
					a_PushMgr.setContextForSQLite(context);
					a_PushMgr.deletePushMessageByChatId(arChatIdList);
					
					if(m_GetPushMessageListener != null && bAutoDelete == false)
					{
						m_GetPushMessageListener.removePushMessageFromDBFinished(arChatIdList);
					}
					if(m_GetPushMessageDetailListener != null && bAutoDelete == false)
					{
						m_GetPushMessageDetailListener.removePushMessageFromDBFinished(arChatIdList);
					}
				}
				else if(byResp == ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR)
				{
					// The result is read and dropped, so a failed server delete produces no
					// callback.
					pushMsgDelete.GetResult();
				}
				else
				{
					GetErrorMessage(byResp);
				}
			}
		});			
		
	}
	
	/*
	 * 刪除推播訊息-Thread
	 */
	public void DeletePushMessageThread(final Context context, final ArrayList<Integer> arChatIdList, final boolean bAutoDelete) 
	{		
		// Same logic as DeletePushMessagePool, but on a new thread each time, so two calls here
		// can overlap instead of running in order.
		new Thread() 
		{
			public void run() 
			{				
				// 自動刪除只清除本機DB
				if(bAutoDelete)
				{
					PushManager a_PushMgr = PushManager.getInstance();	
					a_PushMgr.setContextForSQLite(context);
					a_PushMgr.deletePushMessageByChatId(arChatIdList);
					
					if(m_GetPushMessageListener != null && bAutoDelete == false)
					{
						m_GetPushMessageListener.removePushMessageFromDBFinished(arChatIdList);
					}
					if(m_GetPushMessageDetailListener != null && bAutoDelete == false)
					{
						m_GetPushMessageDetailListener.removePushMessageFromDBFinished(arChatIdList);
					}
					
					return;
				}
				
				Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
				
				// 無網路連線
				if(bIsNetWork==false)
					return;
				
				PushMsgDelete pushMsgDelete = new PushMsgDelete();
				JSONObject jsonObject = pushMsgDelete.PackageBody(arChatIdList); 				
				jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlDeleteMultiMsg(), jsonObject);
				Byte byResp = pushMsgDelete.DecodeJSON(jsonObject);
				
				if( byResp == ServerRespDefine.RESP_DELETE_PUSH_MSG_SUCCESS)
				{
					//刪除DB資料
					PushManager a_PushMgr = PushManager.getInstance();	
					a_PushMgr.setContextForSQLite(context);
					a_PushMgr.deletePushMessageByChatId(arChatIdList);
					
					if(m_GetPushMessageListener != null && bAutoDelete == false)
					{
						m_GetPushMessageListener.removePushMessageFromDBFinished(arChatIdList);
					}
					if(m_GetPushMessageDetailListener != null && bAutoDelete == false)
					{
						m_GetPushMessageDetailListener.removePushMessageFromDBFinished(arChatIdList);
					}
				}
				else if(byResp == ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR)
				{
					pushMsgDelete.GetResult();
				}
				else
				{
					GetErrorMessage(byResp);
				}
			}
		}.start();
		
	}
	
	/*
	 * 依設定的規則(類型:d或n:數值)自動刪除推播訊息
	 */
	public void DeletePushMessageAuto(final Context context) 
	{		
		// Builds a list of chat IDs from the configured deletion rules and removes them locally
		// with one auto delete. It still returns early when offline or when MainActivity has no
		// configs.
		new Thread() 
		{
			public void run() 
			{
				
				Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
				
				// 無網路連線
				if(bIsNetWork==false)
					return;
				
				PushManager a_PushMgr = PushManager.getInstance();;
				a_PushMgr.setContextForSQLite(context);
				
				// IDs from all rules are collected here, and DeletePushMessage is called once at
				// the end, only if at least one ID was found.
				ArrayList<Integer> a_arChatIDList = new ArrayList<Integer>();
				
				if(MainActivity.getConfigs() == null)
					return;
				
				// The rule text is comma-separated entries of the form type:mode:value, for
				// example "3001:d:7,1001:n:50". An empty setting yields one empty entry, which
				// fails the three-part check and is skipped.
				String rule = MainActivity.getConfigs().getString("APP_MESSAGE_DELETE_RULE", "");
				String[] rules = rule.split(",");
				
				for(String oneRule : rules)
				{
					int size = 0;
					String strClause = null;
					// An entry without exactly three parts is skipped, and so is a mode other than
					// d or n, because its clause stays null.
					String[] elements = oneRule.split(":");
					
					if(elements.length != 3)
						continue;
					
					String messageType = elements[0];
					String criteria = elements[2];
					// Doubling single quotes keeps the type inside its quoted literal in the SQL
					// text. The number in criteria is converted by Integer.valueOf and is not
					// escaped.
					String strSqlMessageType = messageType.replace("'", "''");
					
					if(elements[1].equals("d"))	//by date
					{
						Calendar a_Calendar25 = Calendar.getInstance();
						// For "d:7" the boundary is today minus seven days, formatted as
						// yyyy/MM/dd. Because that format is zero-padded, comparing the strings in
						// the clause gives the same order as comparing the dates. A value that is
						// not a number throws here and ends the thread before any deletion.
						a_Calendar25.add(Calendar.DAY_OF_MONTH, -Integer.valueOf(criteria));
						SimpleDateFormat a_sdf240 = new SimpleDateFormat("yyyy/MM/dd");
						String a_strDate25 = a_sdf240.format(a_Calendar25.getTime());
						
						Log.i(TAG, "DeletePushMessageAuto messageType = " + messageType + " date = " + a_strDate25);					
						strClause = " WHERE CreateDate < '"+ a_strDate25 +"' and MessageType='" + strSqlMessageType + "'";
					}
					else if(elements[1].equals("n"))	//by counts
					{
						// For "n" the value is how many newest rows to keep. For "d" it stays 0,
						// so every matched row is deleted.
						size = Integer.valueOf(criteria);
						Log.i(TAG, "DeletePushMessageAuto messageType = " + messageType + " counts = " + size);
						// Rows are sorted newest first, by date and then by time, so the loop
						// below starts just after the rows to keep.
						strClause = " WHERE  MessageType='" + strSqlMessageType + "' ORDER BY CreateDate DESC,CreateTime DESC";
					}
					
					if( strClause != null )
					{
						List<PushMessageItem> arPushMsgItems = a_PushMgr.selectArPushMessageItemsByCriteria(strClause);
						Log.i(TAG, "DeletePushMessageAuto size = " + arPushMsgItems.size());
						
						// With "n:50" and 53 matching rows, indices 50, 51 and 52 are collected,
						// so three rows are removed. With 50 or fewer rows nothing is collected.
						for(int i=size; i<arPushMsgItems.size(); ++i)
						{
							PushMessageItem pushMessageItem = arPushMsgItems.get(i);
							Log.i(TAG, "DeletePushMessageAuto item: extraId=" + pushMessageItem.m_strExtraId + ", createTime=" + pushMessageItem.m_strCreateDate + " " + pushMessageItem.m_strCreateTime);
							
							// ExtraId is parsed as the integer chat ID that the delete expects. A
							// non-numeric value throws and stops the whole run.
							a_arChatIDList.add(Integer.parseInt(pushMessageItem.m_strExtraId));
						}
						
					}
				}
				
				//執行刪除動作
				if( a_arChatIDList.size() > 0 )
					DeletePushMessage(context, a_arChatIDList, true);
			}
		}.start();			
	}
	
	
	/*
	 * 刪除推播訊息
	 */
	public void DeletePushMessageAuotOld(final Context context) 
	{		
		// Deletes older messages with fixed age windows instead of configured rules: one type at 2
		// days, a fixed set of types at 30 and at 90 days, and collected messages at 30 days, all
		// locally through one auto delete.
		new Thread() 
		{
			public void run() 
			{
				Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
				
				// 無網路連線
				if(bIsNetWork==false)
					return;
				
				PushManager a_PushMgr = PushManager.getInstance();;		
				a_PushMgr.setContextForSQLite(context);
				
				String a_strClause = "";
				// One list collects the IDs from all four queries, and a single DeletePushMessage
				// call at the end receives them.
				ArrayList<Integer> a_arChatIDList = new ArrayList<Integer>();
				List<PushMessageItem> arPushMsgItems = null;
				
				//2days
				Calendar a_Calendar2 = Calendar.getInstance();
				// Each boundary is today minus N days, formatted as yyyy/MM/dd. Rows whose
				// CreateDate sorts before it as a string are selected.
				a_Calendar2.add(Calendar.DAY_OF_MONTH, -2);
				SimpleDateFormat a_sdf2 = new SimpleDateFormat("yyyy/MM/dd");
				String a_strDateBoundryFor2 = a_sdf2.format(a_Calendar2.getTime());
				
				Log.i(TAG, "dateBoundryFor2 = "+a_strDateBoundryFor2);
				
				// Only MessageType '3001' uses the 2-day window here.
				a_strClause = " WHERE CreateDate < '"+ a_strDateBoundryFor2 +"' and MessageType='3001'";				
				arPushMsgItems = a_PushMgr.selectArPushMessageItemsByCriteria(a_strClause);
				
				Log.i(TAG, "Push Message target size(2) = "+String.valueOf(arPushMsgItems.size()));
				
				for(int i=0; i<arPushMsgItems.size(); i++)
				{
					Log.i(TAG, "Push Message(2): Delete m_strExtraId = " + arPushMsgItems.get(i).m_strExtraId + ", cdate = " + arPushMsgItems.get(i).m_strCreateDate);
					
					a_arChatIDList.add(Integer.parseInt(arPushMsgItems.get(i).m_strExtraId));				
				}			
				
				//30days
				Calendar a_Calendar30 = Calendar.getInstance();
				a_Calendar30.add(Calendar.DAY_OF_MONTH, -30);
				SimpleDateFormat a_sdf30 = new SimpleDateFormat("yyyy/MM/dd");
				String a_strDateBoundryFor30 = a_sdf30.format(a_Calendar30.getTime());
				
				Log.i(TAG, "dateBoundryFor30 = "+a_strDateBoundryFor30);
				
				// Both this query and the 90-day one exclude MessageId '-1' and use the same type
				// list.
				a_strClause = " where MessageId <> '-1' and CreateDate < '"+ a_strDateBoundryFor30 +"' and (messageType='1001' or messageType='1002' or messageType='1005' or messageType='2001' or messageType='2002' or messageType='2003' or messageType='2004' or messageType='2005' or messageType='2006')";				
				arPushMsgItems = a_PushMgr.selectArPushMessageItemsByCriteria(a_strClause);
				
				Log.i(TAG, "Push Message target size(30) = "+String.valueOf(arPushMsgItems.size()));
				
				for(int i=0; i<arPushMsgItems.size(); i++)
				{
					Log.i(TAG, "Push Message(30): Delete m_strExtraId = " + arPushMsgItems.get(i).m_strExtraId + ", cdate = " + arPushMsgItems.get(i).m_strCreateDate);
					
					a_arChatIDList.add(Integer.parseInt(arPushMsgItems.get(i).m_strExtraId));				
				}

				//90days
				Calendar a_Calendar90 = Calendar.getInstance();
				a_Calendar90.add(Calendar.DAY_OF_MONTH, -90);
				SimpleDateFormat a_sdf90 = new SimpleDateFormat("yyyy/MM/dd");
				String a_strDateBoundryFor90 = a_sdf90.format(a_Calendar90.getTime());
				
				Log.i(TAG, "dateBoundryFor90 = "+a_strDateBoundryFor90);
				
				// Any row older than 90 days is also older than 30 days, and the type condition is
				// the same, so each ID found here was already added by the 30-day query and
				// appears in the list twice.
				a_strClause = " where MessageId <> '-1' and CreateDate < '"+ a_strDateBoundryFor90 +"' and (messageType='1001' or messageType='1002' or messageType='1005' or messageType='2001' or messageType='2002' or messageType='2003' or messageType='2004' or messageType='2005' or messageType='2006')";				
				arPushMsgItems = a_PushMgr.selectArPushMessageItemsByCriteria(a_strClause);
				
				Log.i(TAG, "Push Message target size(90) = "+String.valueOf(arPushMsgItems.size()));
				
				for(int i=0; i<arPushMsgItems.size(); i++)
				{
					Log.i(TAG, "Push Message(90): Delete m_strExtraId = " + arPushMsgItems.get(i).m_strExtraId + ", cdate = " + arPushMsgItems.get(i).m_strCreateDate);
					
					a_arChatIDList.add(Integer.parseInt(arPushMsgItems.get(i).m_strExtraId));				
				}				
				
				//Collected
				a_strClause = " where MessageId <> '-1' and CollectedStatus ='true' and CreateDate < '"+ a_strDateBoundryFor30 +"'";				
				// Collected rows use the 30-day boundary computed above, across all types, so one
				// row can also be added again here if the type queries matched it.
				arPushMsgItems = a_PushMgr.selectArPushMessageItemsByCriteria(a_strClause);
				
				Log.i(TAG, "Collected Push Message target size(30) = "+String.valueOf(arPushMsgItems.size()));
				
				for(int i=0; i<arPushMsgItems.size(); i++)
				{
					Log.i(TAG, "Collected Push Message(30): Delete m_strExtraId = " + arPushMsgItems.get(i).m_strExtraId + ", cdate = " + arPushMsgItems.get(i).m_strCreateDate);
					
					a_arChatIDList.add(Integer.parseInt(arPushMsgItems.get(i).m_strExtraId));				
				}
				
				//執行刪除動作
				if( a_arChatIDList.size() > 0 )
					DeletePushMessage(context, a_arChatIDList, true);
			}
		}.start();			
	}
	
	/**
	 * Runs on the caller's thread rather than starting one. It blocks until the request returns,
	 * so callers need to be off the main thread. It reports the total unread IM count to the
	 * system listener.
	 */
	public void GetImMessageListFromWS(final Context context) 
	{
		// Locks the shared instance, so this call and the two icon preload calls never run at the
		// same time with each other.
		synchronized(this)
		{
			Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
			
			// 無網路連線
			if(bIsNetWork==false)
				return;
			
			ImMessageListFromWS imServiceResp = new ImMessageListFromWS();
			JSONObject jsonObject = imServiceResp.PackageBody();
			jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlImMessageUnread(), jsonObject);
			Byte byResp = imServiceResp.DecodeJSON(jsonObject);
			
			ArrayList<LastMsgItem> arNewMsgBuddys = new ArrayList<LastMsgItem>();
			// On any non-success status the list stays empty. The error getters are called and
			// their values dropped, so the listener receives 0.
			if(byResp == ServerRespDefine.RESP_GET_MSGLIST_SUCCESS)
			{
				arNewMsgBuddys = imServiceResp.GetNewMsgBuddys();
			}
			else
			{
				imServiceResp.GetErrCode();
				imServiceResp.GetErrMsg();
			}
			
			if(m_SystemServiceListener != null)
			{
				int nMsgCountNotify = 0; 
				for(int i=0; i<arNewMsgBuddys.size(); ++i)
				{
					// The count is the sum of every buddy's unread count. Buddies with 2, 0 and 5
					// unread give 7.
					nMsgCountNotify = nMsgCountNotify + arNewMsgBuddys.get(i).nUnreadCount;
				}
				
				m_SystemServiceListener.onGetImNotificationCount(nMsgCountNotify);				
			}
			
		}
	}	
	
	/*
	 * 抓取LeftDrawer圖片
	 */
	public void PreloadLeftDrawerImage( final Context context, final ArrayList<String> imgPathArr )
	{
		// Downloads each menu icon that is not already saved under the icon folder, one after
		// another, holding the instance lock the whole time.
		synchronized(this)
		{
			Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
			
			// 無網路連線
			if(bIsNetWork==false)
				return;
	
		
			// Each path in the list is used both as the suffix of the image URL and as the file
			// name inside this folder.
			String strIconStoragePath = GlobalValue.getStorageFilePath().getPath() + "/icon";
			
			for(int i=0; i<imgPathArr.size(); ++i)
			{
				String strImgUrl = URLDefine.getAppMenuImageUrl() + imgPathArr.get(i);
				
				File a_file = new File(strIconStoragePath);
				File a_file2 = new File(strIconStoragePath + "/" + imgPathArr.get(i));				
				
				// A file that already exists is never downloaded again, even if the image on the
				// server has changed.
				if (a_file2.exists() == false)
				{
					try 
					{
						URL a_Url = new URL(strImgUrl);
						HttpURLConnection conn = (HttpURLConnection) a_Url.openConnection();
						// Sets only a connect timeout of five seconds. Reads have no timeout set,
						// so a stalled transfer can hold the lock.
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						
						// Only HTTP 200 writes a file. Other codes leave nothing on disk, so the
						// next call tries again.
						if(conn.getResponseCode() == 200)
						{
							// 若SDK中沒有資料夾
							if (a_file.exists() == false) 
							{
								// mkdir creates only the last folder level, so the storage path
								// above it must already exist or the file open below throws.
								a_file.mkdir();
							}
							
							// The file is opened only after the 200 check, so a failed status
							// never leaves an empty file behind.
							FileOutputStream fos = new FileOutputStream(new File(a_file, imgPathArr.get(i)));
							InputStream input = null;
							try
							{
								input = conn.getInputStream();
							
							// Copies in 1 KB chunks until read returns -1 at the end of the
							// stream.
							byte[] buffer = new byte[1024];
							while(true)
							{
								int temp = input.read(buffer);
								if(temp == -1)
								{
									break;
								}
								
								fos.write(buffer, 0, temp);
							}
							
							}
							finally
							{
								// Nested finally blocks make sure the connection and the file are
								// closed even if closing the input stream throws.
								try
								{
									if(input != null)
									{
										input.close();
									}
								}
								finally
								{
									conn.disconnect();
									fos.close();
								}
							}
						}
						
					} 
					catch (MalformedURLException e) 
					{
						Log.e(TAG, "MalformedURLException");
						e.printStackTrace();
					}
					catch (IOException e) 
					{
						Log.e(TAG, "IOException");
						e.printStackTrace();
						// An IOException after the file was created removes the partial file, so a
						// later call will download it again.
						a_file2.delete();
					}
				}
			}
		}
		
	}

	/*
	 * 抓取LeftDrawer Photo
	 */
	public void PreloadLeftDrawerPhoto( final Context context, final ArrayList<String> imgPathArr, final byte[] imageByte )
	{
		// Writes the same byte array to every name in the list under the icon folder, replacing
		// any existing file. It does not download anything, yet it still returns early when
		// offline and shares the instance lock.
		synchronized(this)
		{
			Boolean bIsNetWork = NetworkUtility.bIsNetworkAvailable(context);
			
			// 無網路連線
			if(bIsNetWork==false)
				return;
	
		
			String strIconStoragePath = GlobalValue.getStorageFilePath().getPath() + "/icon";
			
			for(int i=0; i<imgPathArr.size(); ++i)
			{
				String strImgUrl = URLDefine.getAppMenuImageUrl() + imgPathArr.get(i);
				
				File a_file = new File(strIconStoragePath);
				File a_file2 = new File(strIconStoragePath + "/" + imgPathArr.get(i));				
				
				try 
				{
					// 若SDK中沒有資料夾
					if (a_file.exists() == false) 
					{
						a_file.mkdir();
					}
					
					// A null byte array makes write throw a NullPointerException, which neither
					// catch handles, after the file has already been created.
					FileOutputStream fos = new FileOutputStream(new File(a_file, imgPathArr.get(i)));
					try
					{
						// flush runs before close in the finally block, and close always runs even
						// if the write fails.
						fos.write(imageByte);
					
						fos.flush();
					}
					finally
					{
						fos.close();
					}
					
				} 
				catch (MalformedURLException e) 
				{
					Log.e(TAG, "MalformedURLException");
					e.printStackTrace();
				}
				catch (IOException e) 
				{
					Log.e(TAG, "IOException");
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Maps a status to user text. Only the not-connected and network-error codes have messages.
	 */
	public String GetErrorMessage(Byte byResp)
	{
		String a_strResult = "";
		
		if( byResp == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED)
		{
			a_strResult = ServerRespDefine.NETWORK_NOT_CONNECTED_MSG;
		}
		else if(byResp == ServerRespDefine.RESP_NETWORK_ERROR)
		{
			a_strResult = ServerRespDefine.NETWORK_ERROR_MSG;
		}
		
		// Any other code, success included, yields an empty string, which is why callers also read
		// the server's own message for login and push errors.
		return a_strResult;	
	}
}
