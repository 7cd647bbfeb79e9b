/*
 * Client for an instant-messaging web service. Each request method follows the same steps: a
 * per-endpoint helper object builds a JSON body, the body is posted to the message server URL plus
 * an endpoint name, and the reply is decoded into a result byte. Successful results are copied
 * into the shared local IMDatabase. The outcome goes to the registered OnWebServiceRequestListener
 * and sometimes also to the view Handler as a numbered message. Most requests start their own
 * Thread, but the message-list, chat, group-chat, unread-check and push-list fetches run on the
 * caller's thread. Set the server sites, listener and view Handler before issuing requests, and
 * run InitialDataBase before any method reaches GetDataBase. Image sends upload the file first and
 * then post the upload reply as the chat body.
 */
package com.zalrarex.utility.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrarex.utility.IMDatabase;
import com.zalrarex.utility.ImHttpRequest;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.MapItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.zalrarex.utility.listener.OnProgressStatusListener;
import com.zalrarex.utility.listener.OnWebServiceRequestListener;
import com.welretix.imessageutility.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Obtained through GetApi. Server sites, HTTP clients, reusable request helpers and the database
 * are static and shared by the whole process. The view Handler, the listener and the send, upload
 * and download lock objects belong to the instance.
 */
public class ImWebServiceApi {
	private static final String TAG = "ImWebServiceApi";
	/**
	 * Each endpoint name is appended verbatim to m_strMsgConnSite and no separator is added. Any
	 * trailing slash the URL needs must therefore come from the value passed to SetMsgServerSite;
	 * a site ending in "/" plus GETMSG_PARA gives ".../GetMsg".
	 */
	private static String DOLOGIN_PARA = "ValidByAdapter";
	private static String UPDATETOKEN_PARA = "UpdateToken";
	private static String GETNEWMSG_PARA = "GetNewMsgBuddy";
	private static String GETBUDDY_PARA = "GetBuddy";
	private static String SEARCHBUDDY_PARA = "Search";
	private static String ADDBUDDY_PARA = "AddBuddy";
	private static String DELETEBUDDY_PARA = "DeleteBuddy";
	private static String DELETEBUDDIES_PARA = "DeleteBuddies";
	private static String DELETEBEFOREMSG_PARA = "DeleteBeforeMsg";
	private static String GETMSG_PARA = "GetMsg";
	private static String SENDMSG_PARA = "SendMsg";
	private static String CHECKREAD_PARA = "ChkReadMsgList";
	private static String GETBROADCASTCONTENT_PARA = "GetBroadcastContent";
	private static String GETBROADCASTLIST_PARA = "GetBroadcastList";
	private static String DELETEEMULTIMSG_PARA = "DeleteMultiMsg";
	private static String CREATE_GROUP_PARA = "CreateGroup";
	private static String GET_UPDATEGROUP_PARA = "UpdateGroup";
	private static String GET_MYGROUP_LIST_PARA = "GetMyGroups";
	private static String GET_GROUPINFO_PARA = "GetGroupInfo";
	private static String GETGROUPMSG_PARA = "GetGroupMsg";
	private static String SENDGROUPMSG_PARA = "SendGroupMsg";
	private static String DELETEMULTIBEFOREMSG_PARA = "DeleteMultiBeforeMsg";
	private static String GET_USERINFO_PARA = "GetUsersInfo";

	/**
	 * These stay empty until the matching Set...ServerSite setter runs. A request issued before
	 * that posts to the bare endpoint name alone.
	 */
	private static String m_strMsgConnSite = "";
	private static String m_strFileUpLoadConnSite = "";
	private static String m_strFileDownLoadConnSite = "";
	/**
	 * Reused request helpers. The Get... accessors below create them on first use, except the
	 * broadcast-list and geocoding helpers, which are created eagerly. After DecodeJSON, a helper
	 * keeps its decoded state, which the calling method reads back through the helper's getters.
	 */
	private static ImGetNewMsgBuddy m_ImGETNEWMSGBUDDY;
	private static ImGetBroadCastList m_ImGETBROADCASTLIST = new ImGetBroadCastList();
	private static ImSendMsg m_ImSENDMSG;
	private static ImChkReadMsgList m_ImCHKREADMSGLIST;
	private static ImGetMsg m_ImGETMSG;
	private static ImGeoCodingAPI m_ImGeoCodingAPI = new ImGeoCodingAPI();
	private static ImGetGroupMsg m_ImGETGROUPMSG = null;
	private static ImSendGroupMsg m_ImSENGROUPDMSG = null;
	/**
	 * Separate HTTP clients keep chat sends, image uploads and image downloads off the general
	 * client used by every other request. Upload and download progress listeners attach to their
	 * own dedicated clients.
	 */
	private static ImHttpRequest m_HttpRequest = new ImHttpRequest();
	private static ImHttpRequest m_HttpRequest_SendMsg = new ImHttpRequest();
	private static ImHttpRequest m_HttpRequest_UploadImage = new ImHttpRequest();
	private static ImHttpRequest m_HttpRequest_DownloadImage = new ImHttpRequest();

	private static ImWebServiceApi m_Api = null;
	private static IMDatabase m_IMDatabase = null;
	/**
	 * Empty array used only as a monitor. It guards the static m_IMDatabase reference in
	 * InitialDataBase, ReSetDataBase and GetDataBase.
	 */
	private static Byte[] DB_Lock = new Byte[0];

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that first initializes this class. InitialDataBase hands it to the database. On what=2006 it
	 * reads a "MemberList" string list from the message data and asks the server for those users'
	 * info.
	 */
	protected static Handler m_ApiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2006:
				Bundle b = msg.getData();
				if (b != null) {
					ArrayList<String> arUserInfoList = b
							.getStringArrayList("MemberList");
					// Goes through the singleton, so GetUserInfo runs on a new thread and reports
					// to whatever view Handler that instance currently holds.
					GetApi().GetUserInfo(arUserInfoList);
				}
				break;
			}
		}
	};

	/**
	 * Target of the numbered notifications sent below (700, 701, 2001 and 2006). Each of those
	 * sends is skipped while this is null.
	 */
	private Handler m_ViewHandler = null;
	/**
	 * The single listener for every result callback. When it is null, results are dropped. Several
	 * offline checks also return early only inside a listener check, so with no listener those
	 * requests still reach the post.
	 */
	private OnWebServiceRequestListener m_HttpReqParseListenr = null;
	/**
	 * Empty arrays used as monitors. PreSend_Lock serializes text, group and post-upload sends;
	 * PreUpload_Lock serializes image uploads; PreDownLoad_Lock serializes downloads. The upload
	 * paths take PreSend_Lock only while nested inside PreUpload_Lock, and no path takes them in
	 * the reverse order.
	 */
	private Byte[] PreSend_Lock = new Byte[0];
	private Byte[] PreUpload_Lock = new Byte[0];
	private Byte[] PreDownLoad_Lock = new Byte[0];

	/**
	 * Creates the single instance on the first call and returns that same object afterwards. The
	 * listener and Handler set on it are therefore shared by every caller.
	 */
	public static ImWebServiceApi GetApi() {
		if (m_Api == null)
			m_Api = new ImWebServiceApi();

		return m_Api;
	}

	/**
	 * Creates the database only once. The handler is reattached on every call, so calling this
	 * again after the database exists only rebinds m_ApiHandler.
	 */
	public static void InitialDataBase(Context context) {
		synchronized (DB_Lock) {
			if (m_IMDatabase == null)
				m_IMDatabase = new IMDatabase(context);
			
			m_IMDatabase.setHandler(m_ApiHandler);
		}
	}

	/**
	 * Deletes the database file on disk, drops the cached IMDatabase reference and builds a new
	 * one. Later GetDataBase calls then see a fresh database object over the new file.
	 */
	public void ReSetDataBase(Context context) {
		Boolean bResult = false;
		String path = "";
		File fileName = null;
		// Prefers the app-specific external files directory. getExternalFilesDir returns null when
		// shared storage is unavailable, and in that case the external storage root is used.
		File externalDir = context.getExternalFilesDir(null);
		if (externalDir != null)
			path = externalDir.toString();

		if (path == null || path.equals(""))
			path = Environment.getExternalStorageDirectory().getAbsolutePath();

		// The fixed suffix is appended to whichever root was chosen; a root of /x/files gives
		// /x/files/DataBase/Database.db.
		path += "/DataBase/Database.db";
		fileName = new File(path);

		if (fileName.exists())
			bResult = fileName.delete();

		// Clearing the reference under the lock makes the following InitialDataBase construct a
		// new IMDatabase instead of only rebinding the old one.
		synchronized (DB_Lock) {
			m_IMDatabase = null;
		}

		InitialDataBase(context);
	}

	/**
	 * Returns null until InitialDataBase has run. Every database step in the request methods goes
	 * through this accessor.
	 */
	public IMDatabase GetDataBase() {
		synchronized (DB_Lock) {
			return m_IMDatabase;
		}
	}

	/**
	 * Base URL for all JSON endpoints. It is stored in a static field, so it applies process-wide
	 * rather than per instance.
	 */
	public void SetMsgServerSite(String strMsgConnSite) {
		m_strMsgConnSite = strMsgConnSite;
	}

	public void SetFileUpLoadServerSite(String strFileUpLoadConnSite) {
		m_strFileUpLoadConnSite = strFileUpLoadConnSite;
	}

	public void SetFileDownLoadServerSite(String strFileDownLoadConnSite) {
		m_strFileDownLoadConnSite = strFileDownLoadConnSite;
	}

	public void setHandler(Handler viewHandle) {
		m_ViewHandler = viewHandle;
	}

	public Handler GetHandler() {
		return m_ViewHandler;
	}

	public void SetHttpReqParseListener(
			OnWebServiceRequestListener OnReqParseListener) {
		m_HttpReqParseListenr = OnReqParseListener;
	}

	/**
	 * Progress callbacks attach to the dedicated upload client, which only UploadImage and
	 * UploadImageToGroup use.
	 */
	public void SetUploadStatusListener(OnProgressStatusListener listener) {
		m_HttpRequest_UploadImage.SetUploadStatusListener(listener);
	}

	public void SetDownloadStatusListener(OnProgressStatusListener listener) {
		m_HttpRequest_DownloadImage.SetDownloadStatusListener(listener);
	}

	/**
	 * Forwarded unchanged to the dedicated download client that DownloadImage uses.
	 */
	public void SetIsAllowDownlaod(boolean bIsAllow) {
		m_HttpRequest_DownloadImage.SetIsAllowDownlaod(bIsAllow);
	}

	// Login
	public void DoLoginWithAccount(final Context context,
			final String strPhone, final String strPassword) {

		// Login runs on a background thread because ImHttpPost blocks, so the listener is called
		// off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				// When offline, CheckNetworkIsAvailable has already reported
				// RESP_NETWORK_NOT_CONNECTED if a listener exists.
				if (!CheckNetworkIsAvailable(context))
					return;

				Byte bResult;
				String strErrCode = "", strErrMsg = "";

				Log.d("STRING", "[STRING][LIB] DoLogin ImHttpPost");

				ImValidByAdapter ImVALIDBYADAPTER = new ImValidByAdapter();
				JSONObject jsonPara = ImVALIDBYADAPTER.PackageBody(context,
						strPhone, strPassword);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DOLOGIN_PARA, jsonPara);

				// DecodeJSON returns the result code and also fills in the phone, password,
				// nickname, GUID and client id that are read back below.
				bResult = ImVALIDBYADAPTER.DecodeJSON(jsonRSP);

				if (bResult == ServerRespDefine.RESP_LOGIN_SUCCESS) {
					SharedPreferences sharedPreferences = AppConfig.GetInfo()
							.getSharedPreferences();
					SharedPreferences.Editor editor = sharedPreferences != null ? sharedPreferences.edit() : null;
					if (sharedPreferences != null && editor != null) {
						// An empty saved account means no earlier login is recorded, so the stored
						// preferences are kept.
						String strSavedIMAccount = sharedPreferences.getString(
								"IMAccount", "");

						// Another account logged in before: wipe the stored data
						if (strSavedIMAccount.length() > 0
								&& !strSavedIMAccount.equals(ImVALIDBYADAPTER
										.GetPhone())) {
							// The clear goes through a separate editor and is committed before the
							// new values are written, so the puts queued on editor survive the
							// wipe. The changed result code tells the listener that a different
							// account logged in.
							sharedPreferences.edit().clear().commit();
							bResult = ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET;
						}

						// DownloadImage later reads the IMAccount and IMGUID keys back from these
						// preferences.
						editor.putString("IMAccount", ImVALIDBYADAPTER.GetPhone());
						editor.putString("IMPassword",
								ImVALIDBYADAPTER.GetPassword());
						editor.putString("IMNickname",
								ImVALIDBYADAPTER.GetNickName());
						editor.putString("IMGUID", ImVALIDBYADAPTER.GetGuid());
						editor.putString("IMClientID",
								ImVALIDBYADAPTER.GetClientId());
						Boolean commit = editor.commit();
					}

				} else {
					strErrCode = ImVALIDBYADAPTER.GetErrCode();
					strErrMsg = ImVALIDBYADAPTER.GetErrMsg();
				}

				// Reports one of three outcomes: plain success, success with reset, or failure
				// with the decoded error code and message.
				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode,
							strErrMsg);
				else
					Log.d("STRING", "[STRING][LIB] DoLogin m_HttpReqParseListenr Is Null ");
			}
		}.start();
	}

	// GetMessageList
	private ImGetNewMsgBuddy GetGETNEWMSGBUDDY() {
		// Created on first use and then kept, so successive message-list fetches reuse one decoder
		// and read its most recent decode.
		if (m_ImGETNEWMSGBUDDY == null)
			m_ImGETNEWMSGBUDDY = new ImGetNewMsgBuddy();

		return m_ImGETNEWMSGBUDDY;
	}

	/**
	 * Performs a blocking HTTP post on the calling thread while holding this instance's monitor.
	 * The same monitor is taken by GetBuddyListFromWS, GetGroupsFromWS and GetPushListFromWS, so
	 * those fetches wait for each other.
	 */
	public void GetMessageListFromWS() {
			synchronized (this) {
				Byte bResult;
				String strErrCode = "", strErrMsg = "";
	
				// The activity stored in AppConfig provides the connectivity service, and a null
				// activity counts as offline.
				if (!CheckNetworkIsAvailable(AppConfig.GetInfo().GetActivity()))
					return;
	
				Log.d("STRING", "[STRING][LIB] GetMessageListFromWS Request, url = " + m_strMsgConnSite + GETNEWMSG_PARA);
	
				JSONObject jsonPara = GetGETNEWMSGBUDDY().PackageBody();
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite + GETNEWMSG_PARA, jsonPara);
	
				bResult = GetGETNEWMSGBUDDY().DecodeJSON(jsonRSP);
	
				if (bResult == ServerRespDefine.RESP_GET_MSGLIST_SUCCESS) {
					// The table is emptied before the insert, so after a success it holds exactly
					// the server's latest-message list rather than a merge with older rows.
					GetDataBase().DeleteTableData(GetDataBase().GetMessageListTableName());
					ArrayList<LastMsgItem> arGetMessageList = GetGETNEWMSGBUDDY().GetNewMsgBuddys();
					GetDataBase().InsertLatestMessageToDB(arGetMessageList);
	
					// The view receives what=701 here and again after each successful message-list
					// deletion below.
					if (m_ViewHandler != null) {
						Message msg = m_ViewHandler.obtainMessage();
						msg.what = 701;
						m_ViewHandler.sendMessage(msg);
					}
	
				} else {
					strErrCode = GetGETNEWMSGBUDDY().GetErrCode();
					strErrMsg = GetGETNEWMSGBUDDY().GetErrMsg();
				}
	
				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode, strErrMsg);
			}
		}

	// GetBuddyList
	public void GetBuddyListFromWS() {

		// Locks the outer instance, sharing one monitor with the other list fetches, so they run
		// one at a time.
		new Thread() {
			public void run() {
				synchronized (ImWebServiceApi.this) {

					Byte bResult;
					String strErrCode = "", strErrMsg = "";
					ArrayList<BuddyItem> arGetBuddyList = null;

					if (!CheckNetworkIsAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					Log.d("Lib", "[STRING][LIB] Im GetBuddyListFromWS Request");

					ImGetBuddy ImGETBUDDY = new ImGetBuddy();
					JSONObject jsonPara = ImGETBUDDY.PackageBody();
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + GETBUDDY_PARA, jsonPara);

					bResult = ImGETBUDDY.DecodeJSON(jsonRSP);

					if (bResult == ServerRespDefine.RESP_GET_BUDDYS_SUCCESS) {
						arGetBuddyList = ImGETBUDDY.GetCustomers();
						// Replaces the buddy table wholesale, then refreshes the user-info records
						// from the same list.
						GetDataBase().DeleteTableData(
								GetDataBase().GetBuddyListTableName());
						GetDataBase().InsertBuddyToDB(arGetBuddyList);
						GetDataBase().UpdateUserInfoToDB(arGetBuddyList);
					} else {
						strErrCode = ImGETBUDDY.GetErrCode();
						strErrMsg = ImGETBUDDY.GetErrMsg();
					}

					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnHttpResponse(bResult,
								strErrCode, strErrMsg);
				}
			}
		}.start();
	}

	// Search Buddy
	public void SearchBuddyFromWS(final String strKeyword	) {

		new Thread() {
			public void run() {
				synchronized (this) {
					Byte bByte;
					ArrayList<BuddyItem> arBuddyList = null;

					// Offline with a listener, this reports RESP_NETWORK_NOT_CONNECTED with a null
					// list and returns. The return sits inside the listener check, so with no
					// listener the search continues to the post.
					if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
						if (m_HttpReqParseListenr != null) {
							m_HttpReqParseListenr
									.OnSearchBuddyResult(
											ServerRespDefine.RESP_NETWORK_NOT_CONNECTED,
											null,
											"",
											GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
							return;
						}
					}

					ImSearchBuddy SearchBuddy = new ImSearchBuddy();
					JSONObject jsonPara = SearchBuddy
							.PackageBody(strKeyword);
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + SEARCHBUDDY_PARA, jsonPara);

					// Search results are delivered only through OnSearchBuddyResult; nothing is
					// written to the database.
					bByte = SearchBuddy.DecodeJSON(jsonRSP);

					if (m_HttpReqParseListenr != null) {
						if (bByte == ServerRespDefine.RESP_SEARCH_BUDDYS_SUCCESS) {

							arBuddyList = SearchBuddy.GetBuddys();
							m_HttpReqParseListenr.OnSearchBuddyResult(bByte,
									arBuddyList, "", "");
						} else {
							String strErrMsg= SearchBuddy.GetErrMsg();
							
							m_HttpReqParseListenr.OnSearchBuddyResult(bByte,
									null, "", strErrMsg);
						}
					}
				}
			}
		}.start();
	}

	// Add Buddy
	public void AddNewBuddyFromWS(final ArrayList<BuddyItem> arBuddyList) {
		// Reports through OnSearchBuddyResult with a null list, so listeners tell add results from
		// search results by the result code.
		new Thread() {
			public void run() {
				Byte bByte;
				String strErrCode = "", strErrMsg = "";

				if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
					if (m_HttpReqParseListenr != null) {
						m_HttpReqParseListenr
								.OnSearchBuddyResult(
										ServerRespDefine.RESP_NETWORK_NOT_CONNECTED,
										null,
										"",
										GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}
				}

				ImAddBuddy AddBuddy = new ImAddBuddy();
				JSONObject jsonPara = AddBuddy.PackageBody(arBuddyList);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ ADDBUDDY_PARA, jsonPara);

				bByte = AddBuddy.DecodeJSON(jsonRSP);

				// On success only the user-info records are refreshed; the buddy table is not
				// changed here.
				if (bByte == ServerRespDefine.RESP_ADD_BUDDYS_SUCCESS)
					GetDataBase().UpdateUserInfoToDB(arBuddyList);
				else {
					strErrMsg = AddBuddy.GetErrMsg();
					strErrCode= AddBuddy.GetErrCode();
				}

				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnSearchBuddyResult(bByte, null,
							strErrCode, strErrMsg);
			}
		}.start();
	}

	// Delete Buddy
	public void DeleteBuddyFromBuddyListTableByPhone(
			final String strTargetAccount) {
		new Thread() {
			public void run() {

				// Starts at the delete error code, and the offline branch reports that same code.
				Byte bResult = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
				String strErrCode = "", strErrMsg = "";

				// Offline reports RESP_DELETE_BUDDYS_ERROR rather than RESP_NETWORK_NOT_CONNECTED,
				// with the network message as the text.
				if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
					if (m_HttpReqParseListenr != null) {
						m_HttpReqParseListenr.OnHttpResponse(
								ServerRespDefine.RESP_DELETE_BUDDYS_ERROR, "",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}
				}

				ImDeleteBuddy DeleteBuddy = new ImDeleteBuddy();
				JSONObject jsonPara = DeleteBuddy
						.PackageBody(strTargetAccount);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEBUDDY_PARA, jsonPara);

				bResult = DeleteBuddy.DecodeJSON(jsonRSP);

				// The local buddy row is removed only after the server confirms the delete.
				if (bResult == ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS)
					GetDataBase().deleteBuddyFromBuddyListTableByPhone(
							strTargetAccount);
				else {
					// The error text comes from GetResult here, not from GetErrMsg as in most
					// other requests.
					strErrMsg = DeleteBuddy.GetResult();
					strErrCode = DeleteBuddy.GetErrCode();
				}

				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode,
							strErrMsg);
			}
		}.start();
	}

	/**
	 * List form: sends a single DeleteBuddies request for every account, then on success removes
	 * the same list locally in one call.
	 */
	public void DeleteBuddyFromBuddyListTableByPhone(
			final ArrayList<String> arstrTargetAccountList) {
		new Thread() {
			public void run() {

				Byte bResult = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
				String strErrCode = "", strErrMsg = "";

				if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
					if (m_HttpReqParseListenr != null) {
						m_HttpReqParseListenr.OnHttpResponse(
								ServerRespDefine.RESP_DELETE_BUDDYS_ERROR, "",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}
				}

				ImDeleteBuddies DeleteBuddies = new ImDeleteBuddies();
				JSONObject jsonPara = DeleteBuddies
						.PackageBody(arstrTargetAccountList);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEBUDDIES_PARA, jsonPara);

				bResult = DeleteBuddies.DecodeJSON(jsonRSP);

				if (bResult == ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS)
					GetDataBase().deleteBuddyFromBuddyListTableByPhone(
							arstrTargetAccountList);
				else {
					strErrMsg = DeleteBuddies.GetResult();
					strErrCode = DeleteBuddies.GetErrCode();
				}

				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode,
							strErrMsg);
			}
		}.start();
	}

	// SendTextMessage
	private ImSendMsg GetSENDMSG() {
		// Shared by SendMessageWithContent and UploadImage. Both use it only while holding
		// PreSend_Lock, so each decode is read back before the next send can overwrite it.
		if (m_ImSENDMSG == null)
			m_ImSENDMSG = new ImSendMsg();

		return m_ImSENDMSG;
	}

	/**
	 * Sends one chat item, then replaces its local pending row with the server's copy and reports
	 * through OnMessageResponse.
	 */
	public void SendMessageWithContent(final String strTargetAccount,
			final ChatItem ChatInfo) {
		new Thread() {
			@Override
			public void run() {
				Byte bResult = ServerRespDefine.RESP_SENDMSG_ERROR;
				String strErrorCode = "", strErrMsg = "";
				String strTableName = "";
				ArrayList<ChatItem> arlsChatMsgList = null;
				int nExchangeId;

				// Holding PreSend_Lock across post, decode and database rewrite stops another send
				// from overwriting the shared ImSendMsg state between DecodeJSON and the
				// GetUniqueId and GetChatInfo reads.
				synchronized (PreSend_Lock) {
					strTableName = GetDataBase().GetChatTableName(
							strTargetAccount);

					if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
						// The item is marked '1' and written back before reporting, the same as on
						// the server-error path below.
						ChatInfo.chIsSuccess = '1';
						GetDataBase().UpdateSendMessageContentToDB(
								strTableName, ChatInfo);

						if (m_HttpReqParseListenr != null) {
							m_HttpReqParseListenr
									.OnMessageResponse(
											ServerRespDefine.RESP_SENDMSG_ERROR,
											strTargetAccount,
											ChatInfo.nSeqID,
											null,
											"",
											GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
							return;
						}
					}

					Log.d("LIB", "[STRING][LIB] SendMessageWithContent Request");

					JSONObject jsonPara = GetSENDMSG().PackageBody(ChatInfo);
					JSONObject jsonRSP = m_HttpRequest_SendMsg.ImHttpPost(
							m_strMsgConnSite + SENDMSG_PARA, jsonPara);

					bResult = GetSENDMSG().DecodeJSON(jsonRSP);
					if (bResult == ServerRespDefine.RESP_SENDMSG_SUCCESS) {
						// The unique id picks the local pending row to delete. For example,
						// exchange id 15 with 2 returned items deletes row 15, inserts 2 rows, and
						// reads back 2 rows using the row id the insert returned.
						nExchangeId = GetSENDMSG().GetUniqueId();
						int nSendListLen = GetSENDMSG().GetChatInfo().size();

						GetDataBase().DeleteRecordFromChatTable(strTableName,
								false, nExchangeId);
						int nRowId = (int) GetDataBase()
								.InsertSendMessageContentToDB(strTableName,
										GetSENDMSG().GetChatInfo());

						arlsChatMsgList = GetDataBase()
								.QueryNewRecordsFromChatTable(strTableName,
										false, nRowId, nSendListLen);
					} else {
						ChatInfo.chIsSuccess = '1';
						GetDataBase().UpdateSendMessageContentToDB(
								strTableName, ChatInfo);

						// The caller's sequence id is reported as the exchange id so the listener
						// can locate the failed row.
						nExchangeId = ChatInfo.nSeqID;
						strErrMsg = GetSENDMSG().GetErrorMsg();
						strErrorCode = GetSENDMSG().GetErrorCode();
					}

					if (m_HttpReqParseListenr != null) {
						Log.d("LIB", "[STRING][LIB] SendMsg OnMessageResponse");
						m_HttpReqParseListenr.OnMessageResponse(bResult,
								strTargetAccount, nExchangeId, arlsChatMsgList,
								strErrorCode, strErrMsg);
						// Every server reply, success or failure, also asks the listener to start
						// its unread-check timer.
						m_HttpReqParseListenr
								.OnCheckUnReadMsg(
										ServerRespDefine.RESP_CHKREAD_START_TIMER,
										null, strErrorCode, strErrMsg);
					}
				}
			}
		}.start();
	}

	// GetMessageToDb
	public ImGetMsg GetGETMSG() {
		// Public accessor: created on first use, and holds the last GetMsg decode.
		if (m_ImGETMSG == null)
			m_ImGETMSG = new ImGetMsg();

		return m_ImGETMSG;
	}

	/**
	 * Runs on the caller's thread with no lock. Fetches one-to-one messages starting from nChatId
	 * and appends them to the local chat table.
	 */
	public void GetChatListByPhoneFromWS(final String strTargetAccount,
			int nChatId) {

		Byte bResult = ServerRespDefine.RESP_GETMSG_ERROR;
		ArrayList<ChatItem> arMSGCHATLIST;
		int nNumOfChatList = 0, nRowId = 0;
		String strErrorMsg = "", strErrorCode = "";
		String strOwnerPhoneNumber = "";
		String strTableName = "";

		// Offline reports RESP_GETMSG_ERROR with exchange id -1. With no listener the fetch still
		// goes out.
		if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
			if (m_HttpReqParseListenr != null) {
				m_HttpReqParseListenr
						.OnMessageResponse(
								ServerRespDefine.RESP_GETMSG_ERROR,
								strTargetAccount,
								-1,
								null,
								"",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
				return;
			}
		}

		Log.d("LIB", "[STRING][LIB] GetMsgFromWS Request");

		JSONObject jsonPara = GetGETMSG().PackageBody(strTargetAccount,
				nChatId);
		JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
				+ GETMSG_PARA, jsonPara);

		bResult = GetGETMSG().DecodeJSON(jsonRSP);

		if (bResult == ServerRespDefine.RESP_GETMSG_SUCCESS) {
			// The table name comes from the phone number in the reply, not from strTargetAccount.
			strOwnerPhoneNumber = GetGETMSG().GetCustPhone();
			strTableName = GetDataBase().GetChatTableName(strOwnerPhoneNumber);
			nNumOfChatList = GetGETMSG().GetChatList().size();

			// An empty reply is reported as RESP_DO_NOTHING. Nothing is inserted and the unread
			// timer is not started.
			if (nNumOfChatList == 0) {
				if (m_HttpReqParseListenr == null)
					return;

				m_HttpReqParseListenr
						.OnMessageResponse(
								ServerRespDefine.RESP_DO_NOTHING,
								strTargetAccount, -1, null,
								"",
								"");
				return;
			}

			// The insert returns a row id. That id and the item count select only the new rows; 3
			// fetched items give a 3-row query.
			nRowId = (int) GetDataBase().InsertSendMessageContentToDB(
					strTableName, GetGETMSG().GetChatList());

			arMSGCHATLIST = GetDataBase().QueryNewRecordsFromChatTable(
					strTableName, false, nRowId, nNumOfChatList);

		} else {
			strErrorMsg = GetGETMSG().GetErrorMsg();
			strErrorCode = GetGETMSG().GetErrorCode();
			arMSGCHATLIST = null;
		}

		if (m_HttpReqParseListenr == null)
			return;

		m_HttpReqParseListenr.OnMessageResponse(bResult, strTargetAccount, -1,
				arMSGCHATLIST, strErrorCode, strErrorMsg);
		// Only a successful fetch starts the unread-check timer.
		if (bResult == ServerRespDefine.RESP_GETMSG_SUCCESS)
			m_HttpReqParseListenr.OnCheckUnReadMsg(
					ServerRespDefine.RESP_CHKREAD_START_TIMER, null, "", "");
	}

	// CheckUnReadMsg
	private ImChkReadMsgList GetImCHKREADMSGLIST() {
		if (m_ImCHKREADMSGLIST == null)
			m_ImCHKREADMSGLIST = new ImChkReadMsgList();

		return m_ImCHKREADMSGLIST;
	}

	/**
	 * Runs on the caller's thread. Collects the locally unread chat ids for the owner, asks the
	 * server which of them were read, and updates the table.
	 */
	public void CheckUnreadMsg(String strOwnerAccount) {

		// Offline returns silently, with no callback.
		if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
			return;
		}

		Byte bResult;
		String strErrorCode = "", strErrorMsg = "";
		ArrayList<Integer> arUnReadMsgId = GetDataBase()
				.QueryUnreadMsgChatIDFromChatTable(strOwnerAccount);
		// When nothing is unread locally, no request is sent and the listener gets
		// RESP_DO_NOTHING.
		if (arUnReadMsgId.size() == 0) {
			if (m_HttpReqParseListenr != null) {
				m_HttpReqParseListenr
						.OnCheckUnReadMsg(
								ServerRespDefine.RESP_DO_NOTHING,
								null, "", "");
			}
			return;
		}

		JSONObject jsonPara = GetImCHKREADMSGLIST().PackageBody(
				arUnReadMsgId);
		JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
				+ CHECKREAD_PARA, jsonPara);

		bResult = GetImCHKREADMSGLIST().DecodeJSON(jsonRSP);

		if (bResult == ServerRespDefine.RESP_CHKREAD_SUCCESS) {
			// An empty result list or a failed database update ends the call without any callback.
			if (GetImCHKREADMSGLIST().GetResults().size() == 0)
				return;

			if (GetDataBase().UpdateUnReadMsgList(strOwnerAccount,
					GetImCHKREADMSGLIST().GetResults()) == false)
				return;

		} else {
			strErrorCode = GetImCHKREADMSGLIST().GetErrCode();
			strErrorMsg = GetImCHKREADMSGLIST().GetErrMsg();
		}

		// On error the helper's results are still passed along with the error code and message.
		if (m_HttpReqParseListenr != null) {
			m_HttpReqParseListenr.OnCheckUnReadMsg(bResult,
					GetImCHKREADMSGLIST().GetResults(), strErrorCode,
					strErrorMsg);
		}
	}

	// SendGroupTextMessage
	private ImSendGroupMsg GetSendGroupMsg() {
		// Group-send helper, created on first use. SendGroupMessageWithContent and
		// UploadImageToGroup use it only under PreSend_Lock.
		if (m_ImSENGROUPDMSG == null)
			m_ImSENGROUPDMSG = new ImSendGroupMsg();

		return m_ImSENGROUPDMSG;
	}

	/**
	 * Same flow as the one-to-one send, but on the group table. Server message ids, member-list
	 * changes and the member count are written into the local database.
	 */
	public void SendGroupMessageWithContent(final String strGroupId,
			final ChatItem ChatInfo) {
		new Thread() {
			@Override
			public void run() {
				Byte bResult = ServerRespDefine.RESP_SENDMSG_ERROR;
				String strErrorCode = "", strErrMsg = "";
				String strTableName = "";
				ArrayList<ChatItem> arlsChatMsgList = null;
				// Local sequence ids reported to the listener. On success they are matched from
				// the returned chat items; on error the list holds only the failed item's id.
				ArrayList<Integer> arnExchangeId = new ArrayList<Integer>();
				arnExchangeId.clear();
				int nExchangeId = -1;

				synchronized (PreSend_Lock) {
					strTableName = GetDataBase().GetGroupChatTableName(
							strGroupId);

					if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
						ChatInfo.chIsSuccess = '1';
						GetDataBase().UpdateGroupMessageContentToDB(
								strTableName, ChatInfo);

						if (m_HttpReqParseListenr != null) {
							m_HttpReqParseListenr
									.OnMessageResponse(
											ServerRespDefine.RESP_SENDMSG_ERROR,
											strGroupId,
											ChatInfo.nSeqID,
											null,
											"",
											GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
							return;
						}
					}

					JSONObject jsonPara = GetSendGroupMsg().PackageBody(
							ChatInfo);
					JSONObject jsonRSP = m_HttpRequest_SendMsg.ImHttpPost(
							m_strMsgConnSite + SENDGROUPMSG_PARA, jsonPara);

					bResult = GetSendGroupMsg().DecodeJSON(jsonRSP);
					if (bResult == ServerRespDefine.RESP_SENDMSG_SUCCESS) {
						nExchangeId = GetSendGroupMsg().GetUniqueId();
						int nSendListLen = GetSendGroupMsg().GetChatInfo()
								.size();
						int nMessageId = GetSendGroupMsg().GetMessageId();

						// A message id of -1 skips the view message id update.
						if (nMessageId != -1)
							GetDataBase().UpdateGroupViewMessageId(strGroupId,
									nExchangeId, nMessageId);

						// With no chat items returned, the thread exits without inserting rows or
						// calling the listener.
						if (nSendListLen <= 0)
							return;
						else
							arnExchangeId = GetDataBase()
									.GetGroupMsgSeqIdFromMessageId(
											strGroupId,
											GetSendGroupMsg().GetChatInfo());

						// The sequence ids were looked up from the returned items before this
						// insert adds those items as rows.
						int nRowId = (int) GetDataBase()
								.InsertGroupMessageContentToDB(strTableName,
										GetSendGroupMsg().GetChatInfo());
						// Member additions and removals carried in the send reply are applied to
						// the group info, with an empty name.
						if (GetSendGroupMsg().IsMemberListChange()) {
							GetDataBase()
									.UpdateGroupInfoToDB(
											strGroupId,
											"",
											GetSendGroupMsg()
													.GetAddMemberList(),
											GetSendGroupMsg()
													.GetDeleMemberList());
						}

						int nGroupMemberCnt = GetSendGroupMsg()
								.GetGroupMemberCnt();
						arlsChatMsgList = GetDataBase()
								.QueryNewRecordsFromChatTable(strTableName,
										true, nRowId, nSendListLen);

						if (m_HttpReqParseListenr != null) {
							m_HttpReqParseListenr.OnGroupMessageResponse(
									bResult, strGroupId, arlsChatMsgList,
									arnExchangeId, nGroupMemberCnt, "", "");
						}
					} else {
						// On failure the item is marked '1', stored back, and its sequence id is
						// reported as the only exchange id.
						ChatInfo.chIsSuccess = '1';
						GetDataBase().UpdateGroupMessageContentToDB(
								strTableName, ChatInfo);

						nExchangeId = ChatInfo.nSeqID;

						arnExchangeId.clear();
						arnExchangeId.add(nExchangeId);

						strErrMsg = GetSendGroupMsg().GetErrorMsg();
						strErrorCode = GetSendGroupMsg().GetErrorCode();

						if (m_HttpReqParseListenr != null) {
							Log.d("LIB",
									"[STRING][LIB] SendGroupMsg OnMessageResponse");
							m_HttpReqParseListenr
									.OnGroupMessageResponse(bResult,
											strGroupId, null, arnExchangeId, -1,
											strErrorCode, strErrMsg);
						}
					}
				}
			}
		}.start();
	}

	// GetGroupMessage
	public ImGetGroupMsg GetGetGroupMsg() {
		// Public accessor: created on first use, and holds the last group-message decode.
		if (m_ImGETGROUPMSG == null)
			m_ImGETGROUPMSG = new ImGetGroupMsg();

		return m_ImGETGROUPMSG;
	}

	/**
	 * Group counterpart of GetChatListByPhoneFromWS, run on the caller's thread. The table name
	 * here comes from strGroupId before any request is sent.
	 */
	public void GetGroupMsgWithGroupIdFromWS(final String strGroupId,
			int nChatId) {

		Byte bResult = ServerRespDefine.RESP_GETMSG_ERROR;
		ArrayList<ChatItem> arMSGCHATLIST;
		int nNumOfChatList = 0, nRowId = 0;
		String strErrorMsg = "", strErrorCode = "";
		String strTableName = "";

		strTableName = GetDataBase().GetGroupChatTableName(strGroupId);

		if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
			if (m_HttpReqParseListenr != null) {
				m_HttpReqParseListenr
						.OnGroupMessageResponse(
								ServerRespDefine.RESP_GETMSG_ERROR, strGroupId,
								null, null, -1, "",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
				return;
			}
		}

		Log.d("LIB", "[STRING][LIB] GetGroupMsgWithGroupIdFromWS Request");

		JSONObject jsonPara = GetGetGroupMsg().PackageBody(strGroupId,
				nChatId);
		JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
				+ GETGROUPMSG_PARA, jsonPara);

		bResult = GetGetGroupMsg().DecodeJSON(jsonRSP);

		if (bResult == ServerRespDefine.RESP_GETMSG_SUCCESS) {
			nNumOfChatList = GetGetGroupMsg().GetChatList().size();

			// An empty reply is reported as RESP_DO_NOTHING with null lists and inserts nothing.
			if (nNumOfChatList == 0) {
				if (m_HttpReqParseListenr == null)
					return;

				m_HttpReqParseListenr.OnGroupMessageResponse(
						ServerRespDefine.RESP_DO_NOTHING, strGroupId, null,
						null, -1, "", "");
				return;
			}

			// Member changes from the reply are applied before sequence-id matching and the
			// insert.
			if (GetGetGroupMsg().IsMemberListChange()) {
				GetDataBase().UpdateGroupInfoToDB(strGroupId, "",
						GetGetGroupMsg().GetAddMemberList(),
						GetGetGroupMsg().GetDeleMemberList());
			}

			// Returned items are matched to local sequence ids before they are inserted as new
			// rows.
			ArrayList<Integer> arnExchangeId = GetDataBase()
					.GetGroupMsgSeqIdFromMessageId(strGroupId,
							GetGetGroupMsg().GetChatList());
			nRowId = (int) GetDataBase().InsertGroupMessageContentToDB(
					strTableName, GetGetGroupMsg().GetChatList());

			arMSGCHATLIST = GetDataBase().QueryNewRecordsFromChatTable(
					strTableName, true, nRowId, nNumOfChatList);

			int nGroupMemberCnt = GetGetGroupMsg().GetGroupMemberCnt();

			// Unlike the one-to-one fetch, this path never starts the unread-check timer.
			if (m_HttpReqParseListenr != null) {
				m_HttpReqParseListenr.OnGroupMessageResponse(bResult, strGroupId,
						arMSGCHATLIST, arnExchangeId, nGroupMemberCnt, "", "");
			}

		} else {
			strErrorMsg = GetGetGroupMsg().GetErrorMsg();
			strErrorCode = GetGetGroupMsg().GetErrorCode();
			arMSGCHATLIST = null;
			
			if (m_HttpReqParseListenr != null) {
				m_HttpReqParseListenr.OnGroupMessageResponse(bResult, strGroupId,
						null, null, -1, strErrorCode, strErrorMsg);
			}
		}
	}

	// DeleteMessage
	public void DeleteLastestMsgFromMessageListTableByPhone(
			final ArrayList<LastMsgItem> arDeleteList) {
		// Deletes whole conversations on the server. On success it clears each conversation's chat
		// table info and message-list rows, then notifies the view with what=701.
		new Thread() {
			public void run() {

				Byte bResult;
				String strErrCode = "", strErrMsg = "";

				if (CheckNetworkIsAvailable(AppConfig.GetInfo().GetActivity()) == false)
					return;

				ImDeleteMultiBeforeMsg DeleteBeforeMsg = new ImDeleteMultiBeforeMsg();
				JSONObject jsonPara = DeleteBeforeMsg
						.PackageBody(arDeleteList);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEMULTIBEFOREMSG_PARA, jsonPara);

				bResult = DeleteBeforeMsg.DecodeJSON(jsonRSP);

				if (bResult == ServerRespDefine.RESP_DELETE_MSGLIST_SUCCESS) {
					String strTargetAccount = "";
					Boolean bIsGroup = false;

					// Each entry chooses a group or one-to-one table through its bGroupType flag.
					for (int i = 0, nSize = arDeleteList.size(); i < nSize; i++) {
						strTargetAccount = arDeleteList.get(i).strAccount;
						bIsGroup = arDeleteList.get(i).bGroupType;

						DeleteChatTableInfo(strTargetAccount, bIsGroup);
					}

					GetDataBase().DeleteLastestMsgFromMessageListTableByPhone(
							arDeleteList);

					if (m_ViewHandler != null) {
						Message msg = m_ViewHandler.obtainMessage();
						msg.what = 701;
						m_ViewHandler.sendMessage(msg);
					}
				} else {
					strErrMsg = DeleteBeforeMsg.GetResult();
					strErrCode = DeleteBeforeMsg.GetErrCode();
				}

				if (m_HttpReqParseListenr != null) {
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode,
							strErrMsg);
				}
			}
		}.start();
	}

	/**
	 * Single-conversation form. It deletes messages up to nChatId on the server, then clears that
	 * conversation locally the same way as the list form.
	 */
	public void DeleteLastestMsgFromMessageListTableByPhone(
			final String strTargetAccount, final Boolean bIsGroup, int nChatId) {
		new Thread() {
			public void run() {

				Byte bResult;
				String strErrCode = "", strErrMsg = "";

				if (CheckNetworkIsAvailable(AppConfig.GetInfo().GetActivity()) == false)
					return;

				ImDeleteBeforeMsg DeleteBeforeMsg = new ImDeleteBeforeMsg();
				JSONObject jsonPara = DeleteBeforeMsg.PackageBody(
						strTargetAccount, nChatId);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEBEFOREMSG_PARA, jsonPara);

				bResult = DeleteBeforeMsg.DecodeJSON(jsonRSP);

				if (bResult == ServerRespDefine.RESP_DELETE_MSGLIST_SUCCESS) {
					DeleteChatTableInfo(strTargetAccount, bIsGroup);
					GetDataBase().DeleteLastestMsgFromMessageListTableByPhone(
							strTargetAccount);

					if (m_ViewHandler != null) {
						Message msg = m_ViewHandler.obtainMessage();
						msg.what = 701;
						m_ViewHandler.sendMessage(msg);
					}
				} else {
					strErrMsg = DeleteBeforeMsg.GetResult();
					strErrCode = DeleteBeforeMsg.GetErrCode();
				}

				if (m_HttpReqParseListenr != null) {
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode,
							strErrMsg);
				}
			}
		}.start();
	}

	// BroadCastPuSh
	public void GetPushListFromWS(int nChatId) {
		// Runs on the caller's thread under this instance's monitor, which is the only place the
		// eagerly created broadcast-list helper is used.
		synchronized (this) {
			Byte bResult;
			String strErrCode = "", strErrMsg = "";
			int nGetPushListSize = 0;

			if (!CheckNetworkIsAvailable(AppConfig.GetInfo().GetActivity()))
				return;

			JSONObject jsonPara = m_ImGETBROADCASTLIST.PackageBody(nChatId);
			JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
					+ GETBROADCASTLIST_PARA, jsonPara);

			bResult = m_ImGETBROADCASTLIST.DecodeJSON(jsonRSP);
			// The list size is read right after decoding, on both success and failure.
			nGetPushListSize = m_ImGETBROADCASTLIST.GetPushList().size();

			// A successful reply with zero items takes the else branch: no insert, no view
			// message, and the helper's error fields are reported.
			if (bResult == ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS
					&& nGetPushListSize > 0) {
				GetDataBase().InsertPushMsgToDB(
						m_ImGETBROADCASTLIST.GetPushList());
				if (m_ViewHandler != null) {
					Message msg = m_ViewHandler.obtainMessage();
					msg.what = 700;
					m_ViewHandler.sendMessage(msg);
				}
			} else {
				strErrMsg = m_ImGETBROADCASTLIST.GetErrMsg();
				strErrCode = m_ImGETBROADCASTLIST.GetErrCode();
			}

			if (m_HttpReqParseListenr != null)
				m_HttpReqParseListenr
						.OnHttpResponse(bResult, strErrCode, strErrMsg);
		}
	}

	/**
	 * Fetches one broadcast's full content on a new thread and stores it under nChatId.
	 */
	public void GetPushDetailContentFromWS(final int nChatId) {
		new Thread() {
			public void run() {
				synchronized (this) {

					Byte bResult;
					String strErrCode = "", strErrMsg = "";

					if (!CheckNetworkIsAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					ImGetBroadCastContent GetBroadCastContent = new ImGetBroadCastContent();

					JSONObject jsonPara = GetBroadCastContent
							.PackageBody(nChatId);
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + GETBROADCASTCONTENT_PARA,
							jsonPara);

					bResult = GetBroadCastContent.DecodeJSON(jsonRSP);

					if (bResult == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS) {
						GetDataBase().InsertPushMsgContentToDB(nChatId,
								GetBroadCastContent.GetPushMsgContent());
					} else {
						strErrMsg = GetBroadCastContent.GetErrMsg();
						strErrCode = GetBroadCastContent.GetErrCode();
					}

					// The view receives what=700 whether or not the content fetch succeeded.
					if (m_ViewHandler != null) {
						Message msg = m_ViewHandler.obtainMessage();
						msg.what = 700;
						m_ViewHandler.sendMessage(msg);
					}

					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnHttpResponse(bResult,
								strErrCode, strErrMsg);

				}
			}
		}.start();
	}

	/**
	 * Deletes broadcast messages by chat id on the server, then locally, then notifies the view
	 * with what=700.
	 */
	public void DeletePushMessageFromPushListTable(
			final ArrayList<Integer> arChatIdList) {
		new Thread() {
			public void run() {

				Byte bResult;
				String strErrCode = "", strErrMsg = "";

				if (CheckNetworkIsAvailable(AppConfig.GetInfo().GetActivity()) == false)
					return;

				ImDeleteMultiMsg DeleteMultiMsg = new ImDeleteMultiMsg();

				JSONObject jsonPara = DeleteMultiMsg.PackageBody(arChatIdList);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEEMULTIMSG_PARA, jsonPara);

				bResult = DeleteMultiMsg.DecodeJSON(jsonRSP);

				if (bResult == ServerRespDefine.RESP_DELETE_PUSH_MSG_SUCCESS) {
					GetDataBase().DeletePushMessageFromPushListTable(
							arChatIdList);

					if (m_ViewHandler != null) {
						Message msg = m_ViewHandler.obtainMessage();
						msg.what = 700;
						m_ViewHandler.sendMessage(msg);
					}

				} else {
					strErrCode = DeleteMultiMsg.GetErrCode();
					strErrMsg = DeleteMultiMsg.GetResult();
				}

				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bResult, strErrCode,
							strErrMsg);
			}
		}.start();
	}

	// UpdateToken
	public void DoRegisterWithToken(final String strToken) {
		// The whole body sits in a try that logs any exception, so a failure inside produces no
		// listener callback.
		new Thread() {
			public void run() {
				Byte bResult;
				String strErrCode = "", strErrMsg = "";

				try {
					// Offline returns without any callback, unlike the requests that use
					// CheckNetworkIsAvailable.
					if (!bIsNetworkAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					// Only a non-empty token is saved under IMTOKEN, but the request is sent
					// either way with the token as passed.
					if (strToken != null && strToken.length() > 0) {
						if (AppConfig.GetInfo().getSharedPreferences() != null) {
							SharedPreferences.Editor editor = AppConfig
									.GetInfo().getSharedPreferences().edit();
							editor.putString("IMTOKEN", strToken);
							editor.commit();
						}
					}

					ImUpdateToken UpdateToken = new ImUpdateToken();

					JSONObject jsonPara = UpdateToken.PackageBody(strToken);
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + UPDATETOKEN_PARA, jsonPara);

					bResult = UpdateToken.DecodeJSON(jsonRSP);
					// Success needs no local action; only a failure fills in the error code and
					// message.
					if (bResult == ServerRespDefine.RESP_UPDATE_TOKEN_SUCCESS) {

					} else {
						strErrCode = UpdateToken.GetErrorCode();
						strErrMsg = UpdateToken.GetErrorMsg();
					}

					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnHttpResponse(bResult,
								strErrCode, strErrMsg);
					else
						Log.d("STRING", "[STRING][LIB] DoLogin m_HttpReqParseListenr Is Null ");
					
				} catch (Exception ex) {
					Log.e(TAG, "exception", ex);
				}
			}
		}.start();
	}

	// SendImage
	public void UploadImage(final String strTargetAccount,
			final ChatItem chatInfo) {
		// Uploads the image file, then sends a chat message whose body is the upload reply. The
		// local file is deleted only after the send succeeds.
		new Thread() {
			@Override
			public void run() {
				Byte bResult = ServerRespDefine.RESP_SENDMSG_ERROR;
				String strErrorMsg = "", strErrorCode = "";
				String strTableName = "";
				ArrayList<ChatItem> arMSGCHATLIST = null;

				// Uploads are ordered by PreUpload_Lock. PreSend_Lock is taken inside it only for
				// the send, so text sends can proceed while a file is uploading.
				synchronized (PreUpload_Lock) {
					strTableName = GetDataBase().GetChatTableName(
							strTargetAccount);

					if (!bIsNetworkAvailable(AppConfig.GetInfo()
							.GetActivity())) {
						chatInfo.chIsSuccess = '1';
						GetDataBase().UpdateSendMessageContentToDB(
								strTableName, chatInfo);

						if (m_HttpReqParseListenr != null)
							m_HttpReqParseListenr
									.OnMessageResponse(
											ServerRespDefine.RESP_SENDMSG_ERROR,
											strTargetAccount,
											chatInfo.nSeqID,
											null,
											"",
											GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}

					Log.d("LIB", "[STRING][LIB] UploadImage ImUploadFileByPost");

					// The original body is the local file path. It is kept so it can be restored
					// on failure and deleted on success.
					final String strOldFunBody = chatInfo.strFunBody;
					String strUploadBody = m_HttpRequest_UploadImage
							.ImUploadFileByPost(m_strFileUpLoadConnSite,
									chatInfo.strFunBody, strTableName,
									chatInfo.nSeqID);
					Boolean bIsUploadSuccess = false;
					// The body is replaced before the check, so every failure path below must
					// restore it from strOldFunBody.
					chatInfo.strFunBody = strUploadBody;

					// A null or empty upload reply counts as an upload failure. The send is
					// skipped and bResult stays RESP_SENDMSG_ERROR.
					if (strUploadBody != null && strUploadBody.length() > 0) {
						bIsUploadSuccess = true;
						synchronized (PreSend_Lock) {

							Log.d("LIB", "[STRING][LIB] UploadImage ImHttpPost");

							JSONObject jsonPara = GetSENDMSG().PackageBody(
									chatInfo);
							JSONObject jsonRSP = m_HttpRequest_SendMsg
									.ImHttpPost(m_strMsgConnSite + SENDMSG_PARA,
											jsonPara);

							bResult = GetSENDMSG().DecodeJSON(jsonRSP);

							if (bResult == ServerRespDefine.RESP_SENDMSG_SUCCESS) {
								int nExchangeId = GetSENDMSG().GetUniqueId();
								int nSendListLen = GetSENDMSG().GetChatInfo()
										.size();

								GetDataBase().DeleteRecordFromChatTable(
										strTableName, false, nExchangeId);
								int nRowId = (int) GetDataBase()
										.InsertSendMessageContentToDB(
												strTableName,
												GetSENDMSG().GetChatInfo());

								arMSGCHATLIST = GetDataBase()
										.QueryNewRecordsFromChatTable(
												strTableName, false, nRowId,
												nSendListLen);
								File fileName = null;
								fileName = new File(strOldFunBody);
								if (fileName.exists())
									fileName.delete();

								if (m_HttpReqParseListenr != null) {
									Log.d("LIB",
											"[STRING][LIB] UploadImage SendMsg OnMessageResponse");
									m_HttpReqParseListenr
											.OnMessageResponse(bResult,
													strTargetAccount,
													nExchangeId,
													arMSGCHATLIST,
													"",
													"");
									m_HttpReqParseListenr
											.OnCheckUnReadMsg(
													ServerRespDefine.RESP_CHKREAD_START_TIMER,
													null, "", "");
								}
								// Returning here skips the failure block. That block also runs
								// only when bResult is still RESP_SENDMSG_ERROR, so any other
								// decoded code ends the thread with no callback.
								return;
							}
						}
					}

					if (bResult == ServerRespDefine.RESP_SENDMSG_ERROR) {
						chatInfo.chIsSuccess = '1';
						chatInfo.strFunBody = strOldFunBody;

						final int nExchangeId = chatInfo.nSeqID;

						GetDataBase().UpdateSendMessageContentToDB(
								strTableName, chatInfo);
						// Tells the two failures apart: the send helper's error when the upload
						// worked, otherwise the localized bitmap_upload_fail_wait_retry string.
						if (bIsUploadSuccess) {
							strErrorMsg = GetSENDMSG().GetErrorMsg();
							strErrorCode = GetSENDMSG().GetErrorCode();
						} else {
							strErrorMsg = AppConfig.GetInfo().getString(
									R.string.bitmap_upload_fail_wait_retry);
						}

						if (m_HttpReqParseListenr != null) {
							Log.d("LIB",
									"[STRING][LIB] UploadImage SendMsg OnMessageResponse");
							m_HttpReqParseListenr
									.OnMessageResponse(bResult,
											strTargetAccount, nExchangeId,
											null, strErrorCode, strErrorMsg);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Group form of UploadImage, where strTargetAccount is the group id and the message goes
	 * through the group-send helper.
	 */
	public void UploadImageToGroup(final String strTargetAccount,
			final ChatItem chatInfo) {
		new Thread() {
			@Override
			public void run() {
				Byte bResult = ServerRespDefine.RESP_SENDMSG_ERROR;
				String strErrorMsg = "", strErrorCode = "";
				String strTableName = "";
				ArrayList<ChatItem> arMSGCHATLIST = null;
				ArrayList<Integer> arnExchangeId = new ArrayList<Integer>();

				synchronized (PreUpload_Lock) {
					strTableName = GetDataBase().GetGroupChatTableName(
							strTargetAccount);

					if (!bIsNetworkAvailable(AppConfig.GetInfo()
							.GetActivity())) {
						chatInfo.chIsSuccess = '1';
						GetDataBase().UpdateGroupMessageContentToDB(
								strTableName, chatInfo);

						arnExchangeId.clear();
						arnExchangeId.add(chatInfo.nSeqID);
						if (m_HttpReqParseListenr != null)
							m_HttpReqParseListenr
									.OnGroupMessageResponse(
											ServerRespDefine.RESP_SENDMSG_ERROR,
											strTargetAccount, null,
											arnExchangeId, -1, "",
											GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}

					Log.d("LIB", "[STRING][LIB] UploadImage ImUploadFileByPost");
					Boolean bIsUploadSuccess = false;
					final String strOldFunBody = chatInfo.strFunBody;
					String strUploadBody = m_HttpRequest_UploadImage
							.ImUploadFileByPost(m_strFileUpLoadConnSite,
									chatInfo.strFunBody, strTableName,
									chatInfo.nSeqID);
					chatInfo.strFunBody = strUploadBody;
					// Empty branch: an upload failure falls through to the error block with
					// bResult unchanged.
					if (strUploadBody == null || strUploadBody.length() <= 0) {

					} else {
						bIsUploadSuccess = true;
						synchronized (PreSend_Lock) {
							Log.d("LIB", "[STRING][LIB] SendMsg ImHttpPost");

							JSONObject jsonPara = GetSendGroupMsg()
									.PackageBody(chatInfo);
							JSONObject jsonRSP = m_HttpRequest_SendMsg
									.ImHttpPost(m_strMsgConnSite
											+ SENDGROUPMSG_PARA, jsonPara);

							bResult = GetSendGroupMsg().DecodeJSON(jsonRSP);
							if (bResult == ServerRespDefine.RESP_SENDMSG_SUCCESS) {
								// Unlike UploadImage, the local file is deleted as soon as the
								// send succeeds, before any database update.
								File fileName = null;
								fileName = new File(strOldFunBody);
								if (fileName.exists())
									fileName.delete();

								int nExchangeId = GetSendGroupMsg()
										.GetUniqueId();
								int nSendListLen = GetSendGroupMsg()
										.GetChatInfo().size();
								int nMessageId = GetSendGroupMsg()
										.GetMessageId();

								if (nMessageId != -1)
									GetDataBase().UpdateGroupViewMessageId(
											strTargetAccount, nExchangeId,
											nMessageId);

								// When no chat items come back, the thread ends with no callback,
								// after the file has already been deleted.
								if (nSendListLen <= 0)
									return;
								else
									arnExchangeId = GetDataBase()
											.GetGroupMsgSeqIdFromMessageId(
													strTargetAccount,
													GetSendGroupMsg()
															.GetChatInfo());

								int nRowId = (int) GetDataBase()
										.InsertGroupMessageContentToDB(
												strTableName,
												GetSendGroupMsg()
														.GetChatInfo());
								if (GetSendGroupMsg().IsMemberListChange()) {
									GetDataBase()
											.UpdateGroupInfoToDB(
													strTargetAccount,
													"",
													GetSendGroupMsg()
															.GetAddMemberList(),
													GetSendGroupMsg()
															.GetDeleMemberList());
								}

								int nGroupMemberCnt = GetSendGroupMsg()
										.GetGroupMemberCnt();
								arMSGCHATLIST = GetDataBase()
										.QueryNewRecordsFromChatTable(
												strTableName, true, nRowId,
												nSendListLen);

								if (m_HttpReqParseListenr != null) {
									m_HttpReqParseListenr
											.OnGroupMessageResponse(bResult,
													strTargetAccount,
													arMSGCHATLIST,
													arnExchangeId,
													nGroupMemberCnt, "", "");
								}
							}
						}
					}

					// Handles both an upload failure and a send error. The item is marked '1' and
					// its path is restored before it is stored.
					if (bResult == ServerRespDefine.RESP_SENDMSG_ERROR) {
						chatInfo.chIsSuccess = '1';
						chatInfo.strFunBody = strOldFunBody;

						final int nExchangeId = chatInfo.nSeqID;

						GetDataBase().UpdateGroupMessageContentToDB(
								strTableName, chatInfo);

						arnExchangeId.clear();
						arnExchangeId.add(nExchangeId);
						if (bIsUploadSuccess) {
							strErrorMsg = GetSendGroupMsg().GetErrorMsg();
							strErrorCode = GetSendGroupMsg().GetErrorCode();
						} else {
							strErrorMsg = AppConfig.GetInfo().getString(
									R.string.bitmap_upload_fail_wait_retry);
						}

						if (m_HttpReqParseListenr != null) {
							Log.d("LIB",
									"[STRING][LIB] UploadImage SendMsg OnMessageResponse");
							m_HttpReqParseListenr
									.OnGroupMessageResponse(bResult,
											strTargetAccount, arMSGCHATLIST,
											arnExchangeId, -1, strErrorCode,
											strErrorMsg);
						}
					}
				}
			}
		}.start();
	}

	// Download image
	public void DownloadImage(final String strChatId, final String fileName) {
		// Downloads are serialized by PreDownLoad_Lock. The account and GUID saved at login are
		// sent with each request.
		new Thread() {
			public void run() {
				synchronized (PreDownLoad_Lock) {

					Byte bResult = ServerRespDefine.RESP_DOWNLOAD_IMAGE_ERROR;
					String strErrorMsg = "";
					byte[] download_result = null;
					String ID = "", guid = "";

					if (!bIsNetworkAvailable(AppConfig.GetInfo()
							.GetActivity())) {
						if (m_HttpReqParseListenr != null)
							m_HttpReqParseListenr
									.OnDownloadFileResponse(
											ServerRespDefine.RESP_DOWNLOAD_IMAGE_ERROR,
											"",
											null,
											"",
											GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}

					SharedPreferences sharedPreferences = AppConfig.GetInfo()
							.getSharedPreferences();

					if (sharedPreferences != null) {
						// When preferences are unavailable, both values stay empty strings.
						ID = sharedPreferences.getString("IMAccount", ID);
						guid = sharedPreferences.getString("IMGUID", guid);
					}

					Log.d("LIB", "[STRING][LIB] DownloadImage HttpPOST");

					download_result = m_HttpRequest_DownloadImage
							.ImDownloadFileByPost(m_strFileDownLoadConnSite, strChatId,
									fileName, ID, guid);

					// Success is assumed first and downgraded only when no bytes come back. A
					// zero-length array reports RESP_DOWNLOAD_IMAGE_ERROR with the download_fail
					// string.
					bResult = ServerRespDefine.RESP_DOWNLOAD_IMAGE_SUCCESS;

					if (download_result == null || download_result.length <= 0) {
						bResult = ServerRespDefine.RESP_DOWNLOAD_IMAGE_ERROR;
						strErrorMsg = AppConfig.GetInfo().getString(
								R.string.download_fail);
					}

					// The listener receives the raw bytes together with the file name the caller
					// passed.
					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnDownloadFileResponse(bResult,
								fileName, download_result, "", strErrorMsg);
				}
			}
		}.start();
	}

	/**
	 * Builds the table name with a prefix: "G" plus the id for groups, "T" plus the account
	 * otherwise. Account 123 gives T123.
	 */
	public void DeleteChatTableInfo(String strTargetAccount, Boolean bIsGroup) {
		String strTableName = "";

		if (bIsGroup)
			strTableName = "G" + strTargetAccount;
		else
			strTableName = "T" + strTargetAccount;
		GetDataBase().DeleteChatTableInfo(strTableName, bIsGroup);
	}

	// GeoCoding
	public MapItem GetAddressFromLocation(double latitude, double longitude) {
		// Synchronous geocoding call on the general HTTP client; the reverse lookup is the
		// overload below.
		return m_ImGeoCodingAPI.GetLocationNameFromLatLng(m_HttpRequest,
				latitude, longitude);
	}

	public MapItem GetAddressFromLocation(String locationName) {
		return m_ImGeoCodingAPI.GetLatLngFromLocationName(m_HttpRequest,
				locationName);
	}
	
	//CreateGroup
	public void CreateGroup(final String strGroupName, final String strChairMenAccount, final String strChairMenNickName,
			final ArrayList<BuddyItem> arBuddyItemList) {
		// Creates a group on the server, then stores the group, its members and their user info
		// locally.
		new Thread() {
			public void run() {
				synchronized (this) {
					Byte bResult;
					String strErrCode = "", strErrMsg = "", strGroupId = "", strName = "";
					BuddyItem ChairMenInfo = new BuddyItem();
					ArrayList<BuddyItem> arGroupMember = null;

					if (!CheckNetworkIsAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					ImCreateGroup CreateGroup = new ImCreateGroup();
					JSONObject jsonPara = CreateGroup.PackageBody(
							strChairMenAccount, strChairMenNickName, strGroupName,
							arBuddyItemList);
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + CREATE_GROUP_PARA, jsonPara);

					bResult = CreateGroup.DecodeJSON(jsonRSP);

					if (bResult == ServerRespDefine.RESP_CREATE_GROUP_SUCCESS) {
						ChairMenInfo = CreateGroup.GetChairman();
						strGroupId = CreateGroup.GetGroupId();
						strName = CreateGroup.getGroupNameString();
						arGroupMember = CreateGroup.GetMembers();
						// The chairman is appended to the returned members, so the stored group
						// and user info include them.
						arGroupMember.add(ChairMenInfo);

						GetDataBase().AddGroupInfoToDB(strGroupId, strName,
								arGroupMember);

						int nVersionUpdateId = CreateGroup.GetGroupInfoUpdateId();

						// A negative update id is not stored.
						if (nVersionUpdateId >= 0)
							GetDataBase()
									.SetGroupUpdateId(strGroupId,
											nVersionUpdateId);
						GetDataBase().UpdateUserInfoToDB(arGroupMember);
					} else {
						strErrCode = CreateGroup.GetErrCode();
						strErrMsg = CreateGroup.GetErrMsg();
					}

					// On failure the group id and name stay empty and the member list is null.
					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnGroupViewResponse(bResult,
								strGroupId, strName, arGroupMember, strErrCode,
								strErrMsg);

				}
			}
		}.start();
	}

	//GetGroupList
	public void GetGroupsFromWS() {
		// Inserts the returned groups without clearing the table first, unlike GetBuddyListFromWS.
		new Thread() {
			public void run() {
				synchronized (ImWebServiceApi.this) {
					Byte bResult;
					String strErrCode = "", strErrMsg = "";
					ArrayList<BuddyItem> arGetGroupList = null;

					if (!CheckNetworkIsAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					Log.d("LIB", "[STRING][LIB] GetGroupListFromWS Request");

					ImGetMyGroups imGetMyGroups = new ImGetMyGroups();
					JSONObject jsonPara = imGetMyGroups.PackageBody();
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + GET_MYGROUP_LIST_PARA,
							jsonPara);

					bResult = imGetMyGroups.DecodeJSON(jsonRSP);

					if (bResult == ServerRespDefine.RESP_GET_GROUPLIST_SUCCESS) {
						arGetGroupList = imGetMyGroups.GetGroups();
						GetDataBase().InsertGroupToDB(arGetGroupList);
					} else {
						strErrCode = imGetMyGroups.GetErrCode();
						strErrMsg = imGetMyGroups.GetErrMsg();
					}

					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnHttpResponse(bResult,
								strErrCode, strErrMsg);
				}
			}
		}.start();
	}

	public void GetGroupInfoFromWS(final String strGroupId) {
		new Thread() {
			public void run() {
				synchronized (this) {
					Byte bResult;
					String strErrCode = "", strErrMsg = "", strName = "";
					ArrayList<BuddyItem> arGroupMember = null;

					if (!CheckNetworkIsAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					// The locally stored update id is sent along with the group id.
					int nGroupUpdateId = GetDataBase().GetGroupInfoUpdateId(
							strGroupId);

					ImGetGroupInfo imGetGroupInfo = new ImGetGroupInfo();
					JSONObject jsonPara = imGetGroupInfo.PackageBody(strGroupId,
							nGroupUpdateId);
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + GET_GROUPINFO_PARA, jsonPara);

					bResult = imGetGroupInfo.DecodeJSON(jsonRSP);

					if (bResult == ServerRespDefine.RESP_GET_GROUPINFO_SUCCESS) {

						// A live group is stored as a BuddyItem row flagged as a group, followed
						// by its update id, members and the members' user info.
						if (imGetGroupInfo.GetGroupIsDelete() == false) {
							BuddyItem BInfo = new BuddyItem();
							BInfo.strAccount = strGroupId;
							BInfo.strNickName = imGetGroupInfo
									.getGroupNameString();
							BInfo.nGMemberCnt = imGetGroupInfo
									.GetGroupMemberCnt();
							BInfo.strChairmanAccount = imGetGroupInfo
									.GetChairman().strAccount;
							BInfo.strChairmanNickName = imGetGroupInfo
									.GetChairman().strNickName;
							BInfo.bGroupType = true;

							GetDataBase().InsertGroupToDB(BInfo);

							int nVersionUpdateId = imGetGroupInfo
									.GetGroupInfoVersionUpdateId();
							GetDataBase().SetGroupUpdateId(strGroupId,
									nVersionUpdateId);

							strName = imGetGroupInfo.getGroupNameString();
							arGroupMember = imGetGroupInfo.GetMembers();

							GetDataBase().AddGroupInfoToDB(strGroupId, strName,
									arGroupMember);
							GetDataBase().UpdateUserInfoToDB(arGroupMember);
						} else {
							// A deleted group changes nothing locally. The view gets what=2001,
							// and the listener still receives the success code with an empty name
							// and null members.
							if (m_ViewHandler != null) {
								Message msg = m_ViewHandler.obtainMessage();
								msg.what = 2001;
								m_ViewHandler.sendMessage(msg);
							}
						}
					} else {
						strErrCode = imGetGroupInfo.GetErrCode();
						strErrMsg = imGetGroupInfo.GetErrMsg();
					}

					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnGroupViewResponse(bResult,
								strGroupId, strName, arGroupMember, strErrCode,
								strErrMsg);
				}
			}
		}.start();
	}

	public void UpdateGroupToWS(final String strGroupId, final String strName,
			final ArrayList<BuddyItem> arAddMemberList,
			final ArrayList<BuddyItem> arDeleteMemberList) {
		new Thread() {
			public void run() {
				synchronized (this) {
					Byte bResult = ServerRespDefine.RESP_UPDATE_GROUP_ERROR;
					String strErrCode = "", strErrMsg = "";

					if (!CheckNetworkIsAvailable(AppConfig.GetInfo()
							.GetActivity()))
						return;

					ImUpdateGroup imUpdateGroup = new ImUpdateGroup();
					JSONObject jsonPara = imUpdateGroup.PackageBody(strGroupId,
							strName, arAddMemberList, arDeleteMemberList);
					JSONObject jsonRSP = m_HttpRequest.ImHttpPost(
							m_strMsgConnSite + GET_UPDATEGROUP_PARA, jsonPara);

					bResult = imUpdateGroup.DecodeJSON(jsonRSP);

					// On success the new update id and the name and member changes are stored, and
					// user info is refreshed for both added and removed members.
					if (bResult == ServerRespDefine.RESP_UPDATE_GROUP_SUCCESS) {
						int n = imUpdateGroup.GetGroupInfoVersionUpdateId();
						GetDataBase().SetGroupUpdateId(strGroupId, n);
						GetDataBase().UpdateGroupInfoToDB(strGroupId, strName,
								arAddMemberList, arDeleteMemberList);

						ArrayList<BuddyItem> arBuddyInfo = new ArrayList<BuddyItem>();
						// Both lists are read unconditionally, so neither argument may be null.
						arBuddyInfo.addAll(arAddMemberList);
						arBuddyInfo.addAll(arDeleteMemberList);

						GetDataBase().UpdateUserInfoToDB(arBuddyInfo);
					} else if (bResult == ServerRespDefine.RESP_UPDATE_GROUP_ERROR) {
						strErrMsg = imUpdateGroup.GetErrMsg();
						strErrCode = imUpdateGroup.GetErrCode();
					}

					if (m_HttpReqParseListenr != null)
						m_HttpReqParseListenr.OnGroupViewResponse(bResult,
								strGroupId, strName, null, strErrCode,
								strErrMsg);
				}
			}
		}.start();
	}

	/**
	 * Deletes one buddy or group through the single-delete endpoint.
	 */
	public void DeleteMemberFromBuddyAndGroupListByAccount(
			final BuddyItem buddy) {
		new Thread() {
			public void run() {

				Byte bByte = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
				String strErrCode = "", strErrMsg = "";

				if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
					if (m_HttpReqParseListenr != null) {
						m_HttpReqParseListenr.OnHttpResponse(
								ServerRespDefine.RESP_DELETE_BUDDYS_ERROR, "",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}
				}

				ImDeleteBuddy DeleteBuddy = new ImDeleteBuddy();
				JSONObject jsonPara = DeleteBuddy.PackageBody(buddy.strAccount);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEBUDDY_PARA, jsonPara);

				bByte = DeleteBuddy.DecodeJSON(jsonRSP);

				if (bByte == ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS) {
					// The bGroupType flag decides whether group info or the buddy row is removed
					// locally.
					if (buddy.bGroupType)
						GetDataBase()
								.DeleteGroupInfoFromDB(buddy.strAccount);
					else
						GetDataBase().deleteBuddyFromBuddyListTableByPhone(
								buddy.strAccount);
				} else if (bByte == ServerRespDefine.RESP_DELETE_BUDDYS_ERROR) {
					strErrMsg = DeleteBuddy.GetResult();
					strErrCode = DeleteBuddy.GetErrCode();
				}

				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bByte, strErrCode,
							strErrMsg);
			}
		}.start();
	}

	public void DeleteMemberFromBuddyAndGroupListByAccount(
			final ArrayList<String> arGroupList,
			final ArrayList<String> arBuddyList) {
		new Thread() {
			public void run() {

				Byte bByte = ServerRespDefine.RESP_DELETE_BUDDYS_ERROR;
				String strErrCode = "", strErrMsg = "";

				if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
					if (m_HttpReqParseListenr != null) {
						m_HttpReqParseListenr.OnHttpResponse(
								ServerRespDefine.RESP_DELETE_BUDDYS_ERROR, "",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
						return;
					}
				}

				ArrayList<String> arTargetList = new ArrayList<String>();
				arTargetList.clear();

				// Groups come first, then buddies, in one DeleteBuddies request; both lists must
				// be non-null.
				arTargetList.addAll(arGroupList);
				arTargetList.addAll(arBuddyList);

				ImDeleteBuddies ImDeleteBuddy = new ImDeleteBuddies();
				JSONObject jsonPara = ImDeleteBuddy.PackageBody(arTargetList);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ DELETEBUDDIES_PARA, jsonPara);

				bByte = ImDeleteBuddy.DecodeJSON(jsonRSP);

				if (bByte == ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS) {
					GetDataBase().deleteBuddyFromBuddyListTableByPhone(
							arBuddyList);
					GetDataBase().DeleteGroupInfoFromDB(arGroupList);
				} else {
					strErrMsg = ImDeleteBuddy.GetResult();
					strErrCode = ImDeleteBuddy.GetErrCode();
				}

				if (m_HttpReqParseListenr != null)
					m_HttpReqParseListenr.OnHttpResponse(bByte, strErrCode,
							strErrMsg);
			}
		}.start();
	}

	// GetUserInfo
	public void GetUserInfo(final ArrayList<String> arUserInfoList) {
		// Never calls the listener. On success it stores the user info and sends the view
		// what=2006.
		new Thread() {
			public void run() {

				Byte bResult;

				if (bIsNetworkAvailable(AppConfig.GetInfo().GetActivity()) == false) {
					return;
				}

				ImGetUsersInfo GetUsersInfo = new ImGetUsersInfo();
				JSONObject jsonPara = GetUsersInfo.PackageBody(arUserInfoList);
				JSONObject jsonRSP = m_HttpRequest.ImHttpPost(m_strMsgConnSite
						+ GET_USERINFO_PARA, jsonPara);

				bResult = GetUsersInfo.DecodeJSON(jsonRSP);

				if (bResult == ServerRespDefine.RESP_GET_USER_INFO_SUCCESS) {
					GetDataBase().UpdateUserInfoToDB(
							GetUsersInfo.GetCustomers());

					if (m_ViewHandler != null) {
						Message msg = m_ViewHandler.obtainMessage();
						msg.what = 2006;
						Bundle b = new Bundle();
						// The bundle list holds one element, the customers list itself, stored
						// under "MemberList".
						ArrayList arCustomersInfo = new ArrayList();
						arCustomersInfo.add(GetUsersInfo.GetCustomers());
						b.putParcelableArrayList("MemberList", arCustomersInfo);
						msg.setData(b);
						m_ViewHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	// Check Network
	private boolean CheckNetworkIsAvailable(Context Activity) {
		// Returns false only when the network is down and a listener is set, after reporting
		// RESP_NETWORK_NOT_CONNECTED. With no listener it returns true, and the caller continues.
		if (!bIsNetworkAvailable(Activity)) {
			if (m_HttpReqParseListenr != null) {
				m_HttpReqParseListenr
						.OnHttpResponse(
								ServerRespDefine.RESP_NETWORK_NOT_CONNECTED,
								"",
								GetErrorMessage(ServerRespDefine.RESP_NETWORK_NOT_CONNECTED));
				return false;
			}
		}
		return true;
	}

	/**
	 * A null context counts as offline. Otherwise the active network must exist and report itself
	 * available.
	 */
	public boolean bIsNetworkAvailable(Context activity) {
		if (activity == null)
			return false;

		ConnectivityManager conManage = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conManage.getActiveNetworkInfo();

		if (net != null && net.isAvailable())
			return true;

		return false;
	}

	/**
	 * Maps the two network codes to their fixed messages; any other code gives an empty string.
	 */
	public String GetErrorMessage(Byte bResult) {
		String strErrorMessage = "";

		if (bResult == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED)
			strErrorMessage = ServerRespDefine.NETWORK_NOT_CONNECTED_MSG;
		else if (bResult == ServerRespDefine.RESP_NETWORK_ERROR)
			strErrorMessage = ServerRespDefine.NETWORK_ERROR_MSG;
		return strErrorMessage;
	}
}
