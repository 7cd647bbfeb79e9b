/*
 * Shows the replies to one push message and lets the user post a reply, copy a reply's text
 * through a long-press popup, or open the message's like list. onCreate looks up the message in
 * PushManager by the "messageId" argument, hides the action bar and locks the drawer. onCreateView
 * builds the views and starts AsyncRefreshReplyList, which loads the replies and then stores the
 * posters' photos in GlobalValue's shared map. Sending runs AsyncSendingReplyTask, which starts a
 * fresh refresh when the server returns its success code. onTouch records the touched reply for
 * the gesture detector's long press, onPause cancels running tasks, and onResume restarts a
 * cancelled refresh.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.adapter.ReplyListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.ReplyItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.define.UserItem;
import com.dorbeza.srmApp.utility.service.SnGetReplyList;
import com.dorbeza.srmApp.utility.service.SnSetReplyContent;
import com.dorbeza.srmApp.utility.service.SysGetUserInfo;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PushMsgReplyFragment extends DorbezaBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	private final static String TAG = "PushMsgReplyFragment";
	/**
	 * Static, so it is shared by every instance of this fragment. It holds the "backTo" argument,
	 * and customHeaderBackAction clears it once it has been used.
	 */
	private static String m_backTo = "";

	/**
	 * Loaded in onCreate. onCreateView, onResume and both tasks read its fields, so the lookup by
	 * message id must find a row.
	 */
	private PushMessageItem m_pushMessageItem;

	private String m_strMessageId = "";
	private DrawerLayout m_DrawerLayout;
	private ActionBar m_ActionBar;

	private ImageButton m_imgBtnReply;
	private ListView m_lvReplyList;
	private EditText m_etReply;
	private TextView m_tvLikes, m_tvLoading;

	/**
	 * Receives the events forwarded from onTouch, and calls back into this fragment's
	 * OnGestureListener methods.
	 */
	private GestureDetector m_GestureDetector = null;

	/**
	 * The copy popup, or null when none is shown. DismissPopupWindows sets it back to null.
	 */
	private PopupWindow m_PopCopy = null;
	/**
	 * Holder of the reply text view touched last. onTouch sets it, and onLongPress and the popup's
	 * copy button read it.
	 */
	ReplyListAdapter.ViewHolder m_ListViewItem;

	/**
	 * Kept as fields so onPause can cancel them and onResume can restart a cancelled refresh.
	 */
	private AsyncRefreshReplyList m_AsyncRefreshReplyList;
	private AsyncSendingReplyTask m_AsyncSendingReplyTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_strMessageId = getArguments().getString("messageId");
		m_backTo = getArguments().getString("backTo");

		// The context must be set before the select call, because the lookup reads SQLite through
		// it.
		PushManager.getInstance().setContextForSQLite(this.getActivity());
		m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);

		m_ActionBar = this.getActivity().getActionBar();
		m_DrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		// The action bar is hidden because the layout's custom header and back button take its
		// place. The drawer stays locked closed while this screen is up.
		m_ActionBar.hide();
		m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// The fragment is its own listener. Long press is enabled so that onLongPress can open the
		// copy popup.
		m_GestureDetector = new GestureDetector(this);
		m_GestureDetector.setIsLongpressEnabled(true);
		// Handed to ReplyListAdapter when each refresh builds a new adapter.
		myFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dorbeza_app_reply_list, container, false);

		ImageButton ibtn_back = (ImageButton) rootView.findViewById(R.id.customHeader_ibtn_back);
		android.view.ViewGroup.LayoutParams params = ibtn_back.getLayoutParams();
		// The header's back button is given the action bar's height.
		params.height = m_ActionBar.getHeight();
		ibtn_back.setLayoutParams(params);

		ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customHeaderBackAction();
			}
		});
		((MainActivity) this.getActivity()).m_btn_back_fragment = ibtn_back;

		m_tvLikes = (TextView) rootView.findViewById(R.id.textView_likeAccs);
		// For example, a like count of 5 shows as "5 " followed by the localized label. Tapping
		// this label opens the like list.
		m_tvLikes.setText(m_pushMessageItem.m_iLikeCounts + " "
				+ getResources().getString(R.string.push_msg_list_label_like_count));

		m_lvReplyList = (ListView) rootView.findViewById(R.id.listView_reply);

		m_etReply = (EditText) rootView.findViewById(R.id.editText_reply);
		m_imgBtnReply = (ImageButton) rootView.findViewById(R.id.imageButton_sendreply);

		m_tvLoading = (TextView) rootView.findViewById(R.id.textView_loading);

		m_tvLikes.setOnClickListener(this);
		m_imgBtnReply.setOnClickListener(this);

		// onTouch also runs for the list itself. There the id check fails, so the touch flag is
		// cleared and any open popup is dismissed.
		m_lvReplyList.setOnTouchListener(this);

		// refresh reply list
		if (NetworkUtility.bIsNetworkAvailable(getActivity())) {
			m_AsyncRefreshReplyList = new AsyncRefreshReplyList();
			m_AsyncRefreshReplyList.execute();
		} else {
			// Without a network no task is created, so m_AsyncRefreshReplyList stays null and
			// onResume will not retry.
			m_tvLoading.setText(getResources().getString(R.string.alert_msg_network_error_check_connection));
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A screen-view analytics event is logged on every resume, using the user's stored BI, BU
		// and LOB values.
		WebServiceApi
				.GetApi()
				.addAppAnalytics(this.getActivity(), "screenName", "social", "Comment List",
						AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
						AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
						AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "",
						m_pushMessageItem.m_strMessageType);

		// restart AsyncRefreshReplyList if it was cancelled while paused
		if (m_AsyncRefreshReplyList != null && m_AsyncRefreshReplyList.isCancelled()) {
			m_AsyncRefreshReplyList = new AsyncRefreshReplyList();
			m_AsyncRefreshReplyList.execute();
		}
	}

	@Override
	public void onPause() {
		// Any open popup is dismissed first, which also gives the touched reply its link movement
		// method back.
		DismissPopupWindows();
		super.onPause();

		// After cancel, AsyncTask skips onPostExecute, so the list and loading label are left
		// untouched.
		if (m_AsyncRefreshReplyList != null
				&& m_AsyncRefreshReplyList.getStatus() != AsyncTask.Status.FINISHED) {
			m_AsyncRefreshReplyList.cancel(true);
		}
		// The send task is cancelled whatever its status. An interrupted send never sets
		// strResult, so the input text is kept.
		if (m_AsyncSendingReplyTask != null) {
			m_AsyncSendingReplyTask.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		((MainActivity) this.getActivity()).m_btn_back_fragment = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void customHeaderBackAction() {
		Log.i(TAG, "customHeaderBackAction() -> ");

		Log.i(TAG, "messageId = " + m_pushMessageItem.m_strMessageId);
		// A message without an id clears m_backTo, which forces the plain pop branch below.
		if (m_pushMessageItem.m_strMessageId == null || "".equals(m_pushMessageItem.m_strMessageId)) {
			m_backTo = "";
		}

		FragmentManager fragmentManager = getActivity().getFragmentManager();
		// When this screen was opened from a message detail, it is popped and a new detail
		// fragment is pushed. That only happens if the message still exists; otherwise the pop
		// alone leaves the user on the previous entry.
		if ("messageDetail".equals(m_backTo)) {
			m_backTo = "";
			fragmentManager.popBackStack();

			Bundle args = new Bundle();
			args.putBoolean("SHOW_HEADER", true);
			args.putBoolean("LAST_WEBVIEW", false);
			if (PushManager.getInstance().checkPushMessageItemById(m_strMessageId) != null) {
				args.putString("messageId", m_strMessageId);

				PushMsgDetailFragment fragment = new PushMsgDetailFragment();
				fragment.setArguments(args);

				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.content_frame, fragment, "messageDetail");
				ft.addToBackStack("messageDetail");
				ft.commit();
			}
		} else {
			// The pop runs immediately so that the scan below sees the back stack without this
			// fragment.
			fragmentManager.popBackStackImmediate();

			boolean bIsFoundDetailSnNotification = false;
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				FragmentManager.BackStackEntry bse = fragmentManager.getBackStackEntryAt(i);
				Log.i("FragmentStack", "m_backTo is empty, BackStackEntry: getName = " + bse.getName());
				Log.i("FragmentStack", "m_backTo is empty, BackStackEntry: getID = " + bse.getId());
				// The loop checks every remaining entry. The drawer lock is set only when no entry
				// is named "messageDetail" or "SnNotification".
				if ("messageDetail".equals(bse.getName()) || "SnNotification".equals(bse.getName())) {
					bIsFoundDetailSnNotification = true;
				}
			}
			if (!bIsFoundDetailSnNotification) {
				m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag must be a ReplyListAdapter.ViewHolder, whose reply text is put on the
		// clipboard.
		ReplyListAdapter.ViewHolder vh = (ReplyListAdapter.ViewHolder) view.getTag();
		ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText((String) vh.tvReply.getText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_sendreply:
			// Only a completely empty field is rejected. Text made of spaces still gets sent.
			if ("".equals(m_etReply.getText().toString())) {
				Toast.makeText(getActivity(),
						AppConfig.GetInfo().getString(R.string.send_response_blank),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (VersionControlManager.getInstance().bIsDebug()) {
					Toast.makeText(getActivity(),
							AppConfig.GetInfo().getString(R.string.send_response),
							Toast.LENGTH_SHORT).show();
				}

				// send out the reply and then refresh the reply list
				if (NetworkUtility.bIsNetworkAvailable(getActivity())) {
					// The comment event is logged before the send task starts, so it is recorded
					// even when the send later fails.
					WebServiceApi
							.GetApi()
							.addAppAnalytics(
									this.getActivity(),
									"event",
									"msg",
									m_pushMessageItem.m_strMessageType,
									AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
									AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
									AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
									"Comment", "Message Detail");
					m_AsyncSendingReplyTask = new AsyncSendingReplyTask();
					m_AsyncSendingReplyTask.execute();
				} else {
					m_tvLoading.setText(getResources().getString(
							R.string.alert_msg_network_error_check_connection));
				}
			}
			break;

		case R.id.textView_likeAccs:
			if (VersionControlManager.getInstance().bIsDebug()) {
				Toast.makeText(getActivity(),
						AppConfig.GetInfo().getString(R.string.display_like_list), Toast.LENGTH_SHORT)
						.show();
			}

			Bundle args = new Bundle();
			if (PushManager.getInstance().checkPushMessageItemById(m_strMessageId) != null) {
				args.putString("messageId", m_strMessageId);

				Fragment fragment = new PushMsgLikeListFragment();

				FragmentManager fragmentManager = getFragmentManager();
				fragment.setArguments(args);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.content_frame, fragment, "messageLike");
				ft.addToBackStack("messageLike");
				ft.commit();
			}
			break;
		}
	}

	// 取得BBS的傳送內容
	class AsyncSendingReplyTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set to "success" only when the server returns the success code. onPostExecute acts on
		 * nothing else.
		 */
		String strResult;

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "按下送出回應");
			try {
				JSONObject szRespText = null;

				String urlstr = URLDefine.getUrlAddMessageComment();
				SnSetReplyContent jp = new SnSetReplyContent(m_pushMessageItem);

				// The body carries the stored IM account, the message id and the reply text
				// URL-encoded as UTF-8. For example, "a b&c" is sent as "a+b%26c".
				JSONObject body = jp.PackageBody(getActivity(),
						AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""),
						m_strMessageId, URLEncoder.encode(m_etReply.getText().toString(), "UTF-8"));
				szRespText = HttpRequest.sendSSLRequest(urlstr, body);
				// The byte code from the decoded response is compared with the success constant.
				// The error code and message getters are called, but their results are not used.
				Byte code = jp.DecodeJSON(szRespText);
				jp.GetErrCode();
				jp.GetErrMsg();

				if (code == ServerRespDefine.RESP_SET_SN_REPLY_SUCCESS) {
					Log.i(TAG, "PushMsgReplyFragment(Decode): Set Reply Content Success, MsgId "
							+ m_strMessageId);
					strResult = "success";
					if (NetworkUtility.bIsNetworkAvailable(getActivity())) {
						// The refresh is started from the background thread and replaces the
						// field, so onPause will cancel this new task.
						m_AsyncRefreshReplyList = new AsyncRefreshReplyList();
						m_AsyncRefreshReplyList.execute();
					} else {
						m_tvLoading.setText(getResources().getString(
								R.string.alert_msg_network_error_check_connection));
					}
				} else {
					Log.e(TAG, "PushMsgReplyFragment(Decode): Fail to Set Reply Content, MsgId = "
							+ m_strMessageId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// On success the input is cleared and the like and reply counts are requested again
			// for the message's extra id.
			if ("success".equals(strResult)) {
				m_etReply.setText("");
				if (VersionControlManager.getInstance().bIsDebug()) {
					Toast.makeText(getActivity(),
							AppConfig.GetInfo().getString(R.string.response_data_wrote),
							Toast.LENGTH_SHORT).show();
				}
				WebServiceApi.GetApi().GetLikeAndReplyCount(getActivity(),
						m_pushMessageItem.m_strExtraId);
			}
		}
	}

	// 更新BBS的讀取內容
	class AsyncRefreshReplyList extends AsyncTask<Void, Integer, Void> {
		ReplyListAdapter replyListAdapter;
		List<ReplyItem> replyItems = new ArrayList<ReplyItem>();
		/**
		 * Both flags are set true together on a success code. If either is false, onPostExecute
		 * shows an error instead of hiding the loading label.
		 */
		boolean[] bIsSuccess = new boolean[] { false, false };
		String[] strErrorMsgs = new String[] { "", "" };
		int iReplyCounts = -1;

		@Override
		protected Void doInBackground(Void... params) {
			String url = "";
			JSONObject szRespText = null;

			url = URLDefine.getUrlGetMessageCommentList();
			SnGetReplyList jp = new SnGetReplyList();
			JSONObject body = jp.PackageBody(getActivity(),
					AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""),
					m_strMessageId, 0, 20, -1);
			szRespText = HttpRequest.sendSSLRequest(url, body);
			Byte code = jp.DecodeJSON(szRespText);
			jp.GetErrCode();
			jp.GetErrMsg();

			// On any other code the item list stays empty, and onPostExecute still installs an
			// adapter for it.
			if (code == ServerRespDefine.RESP_GET_SN_REPLY_LIST_SUCCESS) {
				bIsSuccess[0] = true;
				bIsSuccess[1] = true;

				replyItems = jp.GetReplyItemList();
				String strUserIds = jp.GetUserIds();
				iReplyCounts = replyItems.size();

				// get user photo of reply list
				if (strUserIds.length() > 0) {
					SysGetUserInfo jpUser = new SysGetUserInfo();
					JSONObject bodyForUser = jpUser.PackageBody(
							getActivity(),
							AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""),
							strUserIds);
					if (jpUser.DecodeJSON(HttpRequest.sendSSLRequest(URLDefine.getUrlUserInfo(),
							bodyForUser)) == ServerRespDefine.RESP_GET_USER_INFO_SUCCESS) {
						List<UserItem> matchedUserList = jpUser.GetUserItems();
						if (matchedUserList.size() > 0) {
							// The shared photo map is created the first time photos are stored.
							if (GlobalValue.getMapUsersPhoto() == null)
								GlobalValue.setMapUsersPhoto(new HashMap<String, String>());
							for (UserItem userItem : matchedUserList) {
								GlobalValue.getMapUsersPhoto().put(userItem.getStrUserId(),
										userItem.getStrPhoto());
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// A new adapter is built on every run, on failure too, and the list scrolls to its
			// last row.
			replyListAdapter = new ReplyListAdapter(getActivity(), replyItems, myFragment);
			m_lvReplyList.setAdapter(replyListAdapter);
			m_lvReplyList.setSelection(m_lvReplyList.getCount() - 1);
			// Production builds show a generic error text. Other builds show the stored message of
			// the first step that failed.
			if (bIsSuccess[0] && bIsSuccess[1]) {
				m_tvLoading.setVisibility(View.GONE);
			} else {
				if (VersionControlManager.getInstance().bIsProduction()) {
					m_tvLoading.setText(getResources().getString(R.string.alert_msg_error_occured));
				} else {
					if (!bIsSuccess[0]) {
						m_tvLoading.setText(strErrorMsgs[0]);
					} else if (!bIsSuccess[1]) {
						m_tvLoading.setText(strErrorMsgs[1]);
					}
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	/**
	 * 長按選單
	 * 
	 * @param e
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "onLongPress m_bTouchMsgView=" + m_bTouchMsgView);

		// An older popup is always dismissed before a new one is built. The popup is only shown
		// when the last touch was on a reply text view.
		DismissPopupWindows();

		iniPopupWindows();
		if (!m_bTouchMsgView) {
			return;
		}

		int[] location = new int[2];

		m_ListViewItem.tvReply.getLocationOnScreen(location);

		int x = (int) e.getX();
		int y = (int) e.getY();

		// The popup is centred over the touch point with its bottom edge at that point. For
		// example, with text at screen (100,400), a touch at (30,20) and a 124x100 popup: x =
		// 100+30-62 = 68 and y = 400+20-100 = 320.
		x = location[0] + x - (m_PopCopy.getWidth() / 2);
		y = location[1] + y - m_PopCopy.getHeight();

		m_PopCopy.showAtLocation(m_ListViewItem.tvReply, Gravity.TOP | Gravity.LEFT, x, y);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * 長按後彈出選單 點選文字內容立即copy到剪貼簿
	 */
	private void iniPopupWindows() {
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindows_copy, null);

		// The size is 62 by 50 scaled by the screen density. At density 2 that gives 124 by 100
		// pixels.
		int width = (int) (AppConfig.GetInfo().getScaleDensity() * 62);
		int height = (int) (AppConfig.GetInfo().getScaleDensity() * 50);

		m_PopCopy = new PopupWindow(popView, width, height);
		// Lets a touch outside the popup reach it as well.
		m_PopCopy.setOutsideTouchable(true);

		Button btnCopy = (Button) popView.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Greying the button shows the tap. Clipboard errors are ignored, and the popup is
				// dismissed in every case.
				btnCopy.setTextColor(Color.GRAY);
				try {
					String strCopy = m_ListViewItem.tvReply.getText().toString();
					ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(
							Context.CLIPBOARD_SERVICE);
					cm.setText(strCopy);
				} catch (Exception e) {
				}
				DismissPopupWindows();
			}
		});
		Log.d(TAG, "iniPopupWindows m_ListViewItem=" + m_ListViewItem);

		// While the popup is open the reply text has no movement method, so its links do not take
		// the touch. DismissPopupWindows puts LinkMovementMethod back.
		if (m_ListViewItem != null) {
			m_ListViewItem.tvReply.setMovementMethod(null);
		}

	}

	/**
	 * Does nothing when no popup exists, so onPause and onTouch can call it at any time.
	 */
	public void DismissPopupWindows() {
		if (m_PopCopy != null) {
			m_PopCopy.dismiss();
			Log.d(TAG, "DismissPopupWindows m_ListViewItem=" + m_ListViewItem);

			if (m_ListViewItem != null) {
				m_ListViewItem.tvReply.setMovementMethod(LinkMovementMethod.getInstance());
			}

			m_PopCopy = null;
		}
	}

	public PushMsgReplyFragment myFragment = null;
	/**
	 * Set on every touch in onTouch and read by onLongPress to decide whether to show the popup.
	 */
	private Boolean m_bTouchMsgView = false;

	/**
	 * 記錄是否在 TextView 上點了長按
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "Hex v.getId()" + Long.toHexString(v.getId()));

		// A touch on a reply text view records its holder for the long press. Any other view
		// clears the flag and closes the popup.
		if (v.getId() == R.id.textView_reply)// true 長按在此tviewMsg有作用
		{
			// 記住那一個 bbs list view
			m_ListViewItem = (ReplyListAdapter.ViewHolder) v.getTag();
			Log.d(TAG, "onTouch m_ListViewItem=" + m_ListViewItem);
			m_bTouchMsgView = true;
		} else {
			m_bTouchMsgView = false;
			DismissPopupWindows();
		}

		// Every event is passed to the gesture detector, so long presses are detected whichever
		// view was touched. Its result decides whether the touch is consumed.
		return m_GestureDetector.onTouchEvent(event);
	}
}
