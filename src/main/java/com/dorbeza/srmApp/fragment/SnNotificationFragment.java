/*
 * Shows the user's notification list. Building the view starts a background task that posts
 * credentials and language to the unread-list URL. If the request fails and the device is offline,
 * the task reads the last saved response from a private file instead. It keeps only messages that
 * PushManager holds locally, saves each successful response, then fetches photos for the senders
 * into a global map. onPostExecute attaches the adapter and either hides the loading label or
 * shows an error. onCreate must run before onCreateView, which reads m_ActionBar. onPause cancels
 * the task and onResume restarts it.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpClientEx;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.adapter.SnNotificationListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.SnNotificationItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SnNotificationFragment extends DorbezaBaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "SnNotificationFragment";

	/**
	 * onPause cancels this task, and onResume replaces it only when it was cancelled while the
	 * loading label was still showing.
	 */
	private AsyncGetUnreadListTask m_AsyncGetUnreadListTask;

	private ListView m_lvUnreadList;
	private TextView m_tvLoading;
	/**
	 * The background task replaces this list. onItemClick indexes it by row position, so it must
	 * stay in the same order as the adapter's list.
	 */
	private List<SnNotificationItem> snNotificationItems = new ArrayList<SnNotificationItem>();;
	/**
	 * Holds the comma-separated empIds of the kept items, sent to the photo endpoint; when empty,
	 * no photo request is made.
	 */
	private String strGetUserPhotoList = "";
	private DrawerLayout m_DrawerLayout;
	private ActionBar m_ActionBar;
	private ImageButton m_imgBtnReplyClose;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PushManager gets its context here, before the task and onItemClick call
		// checkPushMessageItemById.
		PushManager.getInstance().setContextForSQLite(getActivity());
		m_ActionBar = getActivity().getActionBar();
		m_DrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);


			m_ActionBar.hide();
			// The value 1 matches DrawerLayout.LOCK_MODE_LOCKED_CLOSED, which keeps the drawer
			// shut while this screen is showing.
			m_DrawerLayout.setDrawerLockMode(1);



		Log.e(TAG, "00 ******* alex test Start  onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dorbeza_app_notification_list, container, false);
		m_lvUnreadList = (ListView) view.findViewById(R.id.listView_notification);
		m_lvUnreadList.setOnItemClickListener(this);
		m_tvLoading = (TextView) view.findViewById(R.id.textView_loading);

		ImageButton imgBtnBack = (ImageButton) view.findViewById(R.id.customHeader_ibtn_back);
		ViewGroup.LayoutParams imgBtnBackLayoutParams = imgBtnBack.getLayoutParams();
		// The custom back button takes the height of the action bar that onCreate hid.
		imgBtnBackLayoutParams.height = m_ActionBar.getHeight();
		imgBtnBack.setLayoutParams(imgBtnBackLayoutParams);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customHeaderBackAction();
			}
		});
		((MainActivity)getActivity()).m_btn_back_fragment = imgBtnBack;


		// A fresh load starts each time the view is created, so returning from the back stack
		// reloads the list.
		m_AsyncGetUnreadListTask = new AsyncGetUnreadListTask();
		m_AsyncGetUnreadListTask.execute();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each user field falls back to "" when it is missing from shared preferences.
		String UserInfo = AppConfig.GetInfo().getSharedPreferences().getString("UserBI","");
		String UserBU = AppConfig.GetInfo().getSharedPreferences().getString("UserBU","");
		String UserLOB = AppConfig.GetInfo().getSharedPreferences().getString("UserLOB","");
		WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "Notification List", UserInfo, UserBU, UserLOB, "","Notification");
		// a load that onPause cancelled before the list showed starts again
		if (m_AsyncGetUnreadListTask.isCancelled() && m_tvLoading.getVisibility() == View.VISIBLE) {
			m_AsyncGetUnreadListTask = new AsyncGetUnreadListTask();
			m_AsyncGetUnreadListTask.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Once cancelled, AsyncTask skips onPostExecute, so the loading label stays visible;
		// onResume uses that to detect an unfinished load.
		if (m_AsyncGetUnreadListTask != null)
			m_AsyncGetUnreadListTask.cancel(true);
	}


	@Override
	public void onDestroyView() {
			((MainActivity)getActivity()).m_btn_back_fragment = null;
		super.onDestroyView();
	}

	public void customHeaderBackAction(){
		Log.i(TAG, "customHeaderBackAction() -> ");

			// The pop runs at once, and the drawer is then locked again with the same mode used in
			// onCreate.
			getActivity().getFragmentManager().popBackStackImmediate();
			m_DrawerLayout.setDrawerLockMode( 1 );


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (PushManager.getInstance().checkPushMessageItemById(snNotificationItems.get(position).getStrMessageId()) != null) { // only open messages held in the local store

			Bundle bundle = new Bundle();
			// The replace is added to the back stack, so pressing back returns to this list, and
			// onCreateView reloads it.
			bundle.putString("messageId", snNotificationItems.get(position).getStrMessageId());
			bundle.putString("backTo","messageDetail");
			android.app.Fragment pushMsgReply = new PushMsgReplyFragment();
			FragmentManager fragmentManager = getFragmentManager();
			pushMsgReply.setArguments(bundle);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, pushMsgReply, "messageReply");
			fragmentTransaction.addToBackStack("messageReply");
			fragmentTransaction.commit();
		}

	}


	class AsyncGetUnreadListTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Names the private file that stores the last successful response and is read back when
		 * offline.
		 */
		String fileName = "NotificationList";
		/**
		 * Slot 0 tracks the unread-list step and slot 1 the photo step; the loading label is
		 * hidden only when both are true.
		 */
		boolean[] bIsSuccess = {false, false};
		String[] strErrorMsgs = {"", ""};
		String strHtmlOutput = "";
		SnNotificationListAdapter snNotificationListAdapter;

		@Override
		protected Void doInBackground(Void... noInputValue) {
			try {
				Log.e(TAG , "0 ******* alex test Start  Wait View On");
				String strGetReplyStringListURL = URLDefine.getUrlGetUnreadList();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("empId", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount","")));
				nameValuePairs.add(new BasicNameValuePair("hashCode", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
				// Only the first page of results is requested.
				nameValuePairs.add(new BasicNameValuePair("page", "1"));
				nameValuePairs.add(new BasicNameValuePair("lan", GlobalValue.getShortLanguageCountry()));

				Log.i(TAG, "strGetReplyStringListURL: " + strGetReplyStringListURL);

				HttpPost httpPost = new HttpPost(strGetReplyStringListURL);
				Log.e(TAG, "1 ******* alex test httpPost URL=" + strGetReplyStringListURL);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpClient httpClient =HttpClientEx.getNewHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				Log.e(TAG, "2 ******* alex test httpPost URL END");
				// The raw body is kept so it can be parsed below and also written to the cache
				// file.
				strHtmlOutput = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Log.d(TAG, "strHtmlOutput = " + strHtmlOutput);

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());

				// offline: fall back to the last list saved to the local file
				if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
					byte[] buffer = new byte[256];

					try (FileInputStream fis = getActivity().openFileInput(fileName)) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int length;
						while((length = fis.read(buffer)) != -1){
							bos.write(buffer, 0, length);
						}
						// If the file is missing, or the network was up, strHtmlOutput stays "".
						// Parsing "" below then throws, which leaves bIsSuccess[0] false.
						strHtmlOutput = strHtmlOutput + bos.toString().trim();

						Log.i(TAG, fileName + ": load from local file done: " + strHtmlOutput);
					} catch (FileNotFoundException fe) {
						fe.printStackTrace();
						Log.e(TAG, fe.toString());
					} catch (IOException ioe) {
						ioe.printStackTrace();
						Log.e(TAG, ioe.toString());
					}
				}
			}

			try {
				// A usable response looks like
				// {"returnCode":"success","returnList":[{"empId":...,"messageId":...,"status":...,"summary":...,"updateTime":...}]}.
				JSONObject jsonObject = new JSONObject(strHtmlOutput);
				String strState = jsonObject.getString("returnCode");
				// The list and id string are reset only after returnCode has been read, so an
				// unparseable response leaves the previous values in place.
				snNotificationItems = new ArrayList<SnNotificationItem>();
				strGetUserPhotoList = "";

				if ("success".equals(strState)) {
					// Only a response whose returnCode is "success" overwrites the cache file, and
					// that includes content just loaded from it.
					FileOutputStream fos = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
					fos.write(strHtmlOutput.getBytes());
					fos.close();

					bIsSuccess[0] = true;
					Log.i(TAG, "get unread list");
					JSONArray returnList = new JSONArray(jsonObject.getJSONArray("returnList").toString());

					Log.d(TAG,"snNotificationItems.add() begin");
					for (int i = 0; i < returnList.length(); i++) {
						JSONObject jsonObject2 = (JSONObject)returnList.get(i);
						// This uses the same local-store check as onItemClick, so every row shown
						// can be opened.
						if (PushManager.getInstance().checkPushMessageItemById(jsonObject2.getString("messageId")) != null) {
							snNotificationItems.add(new SnNotificationItem(jsonObject2.getString("empId"),
									jsonObject2.getString("messageId"),
									jsonObject2.getString("status"),
									jsonObject2.getString("summary"),
									jsonObject2.getString("updateTime")));
							strGetUserPhotoList += jsonObject2.getString("empId") + ",";

						}
					}
					Log.d(TAG,"snNotificationItems.add() end");
					// This drops the trailing comma: two kept items "A" and "B" build "A,B,",
					// which becomes "A,B".
					if (returnList.length() != 0) {
						strGetUserPhotoList = strGetUserPhotoList.substring(0, strGetUserPhotoList.length()-1);
					}
				} else {
					// The last colon-separated part becomes the message; for example
					// "error:timeout" gives "timeout".
					String[] returnCodeArray = strState.split(":");

					Log.e(TAG, "getting unread list ERROR: "+returnCodeArray[returnCodeArray.length - 1]);
					strErrorMsgs[0] = returnCodeArray[returnCodeArray.length - 1];
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}

			// With no sender ids there are no photos to fetch, so the photo step counts as done.
			if (strGetUserPhotoList.equals(""))	{
				bIsSuccess[1] = true;
			} else if (bIsSuccess[0]){
				try {
					// Credentials and ids travel in the query string of the POST URL, not in a
					// form body.
					String strGetSysUsetPhoto = URLDefine.getUrlGetSysUserPhoto() + "&empId=" + AppConfig.GetInfo().getSharedPreferences().getString("IMAccount","")
							+ "&hashCode=" + AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")
							+ "&empIds=" + strGetUserPhotoList;

					Log.i(TAG, "strGetSysUsetPhoto = " + URLDefine.getUrlGetSysUserPhoto() + "&empIds=" + strGetUserPhotoList);
					// new URI throws URISyntaxException for illegal characters in the ids. The
					// catch below handles it and leaves bIsSuccess[1] false.
					HttpPost httpPost = new HttpPost(new URI(strGetSysUsetPhoto));

					Log.e(TAG, "3 ******* alex test httpPost URL="+URLDefine.getUrlGetSysUserPhoto());
					HttpClient httpClient = HttpClientEx.getNewHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					Log.e(TAG, "4 ******* alex test httpPost URL End");
					// This local variable shadows the field, so the saved unread-list response is
					// not touched.
					String strHtmlOutput = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

					JSONObject jsonObject = new JSONObject(strHtmlOutput);
					String strState = jsonObject.getString("returnCode");
					if ("success".equals(strState)) {
						bIsSuccess[1] = true;
						Log.i(TAG, "get user photos");
						JSONArray returnList = new JSONArray(jsonObject.getJSONArray("returnList").toString());

						// The global map is created on first use. Each empId entry is added or
						// overwritten and kept across loads.
						if (GlobalValue.getMapUsersPhoto() == null) {
							GlobalValue.setMapUsersPhoto(new HashMap<String, String>());
						}
						for (int i = 0; i < returnList.length(); i++) {
							JSONObject jsonObject2 = (JSONObject)returnList.get(i);

							GlobalValue.getMapUsersPhoto().put(jsonObject2.getString("empId"), jsonObject2.getString("photo"));
						}
					} else {
						String[] returnCodeArray = strState.split(":");
						Log.e(TAG, "CANNOT get user photos: "+returnCodeArray[returnCodeArray.length - 1]);
						strErrorMsgs[1] = returnCodeArray[returnCodeArray.length - 1];
					}

				} catch (Exception e)	{
					e.printStackTrace();
					Log.e(TAG, e.toString());
				}
			}



			// The adapter is built on the worker thread from the list this run produced, and it is
			// empty if parsing failed.
			snNotificationListAdapter = new SnNotificationListAdapter(getActivity(), snNotificationItems);
			return null;
		}

		@Override
		protected void onPostExecute(Void noResultValue) {
			// The adapter is attached even when a step failed, so the list may be empty while an
			// error shows.
			m_lvUnreadList.setAdapter(snNotificationListAdapter);

			if (bIsSuccess[0] && bIsSuccess[1]) {
				m_tvLoading.setVisibility(View.GONE);
				Log.e(TAG, "4 ******* alex test OVER View.GONE");
			} else {
				// Production builds show a generic message. Other builds show the server's error
				// text from the first step that failed, which may be "" if that step threw before
				// setting it.
				if (VersionControlManager.getInstance().bIsProduction())
					m_tvLoading.setText(getResources().getString(R.string.alert_msg_error_occured));
				else if (!bIsSuccess[0])
					m_tvLoading.setText(strErrorMsgs[0]);
				else if (!bIsSuccess[1])
					m_tvLoading.setText(strErrorMsgs[1]);
			}
		}
	}
}
