/*
 * Chat screen for one buddy or group. ParseIntent picks the local table and resets paging.
 * UpdateView reloads the newest rows into m_arChatList, which the adapter draws. SendMessage
 * stores the outgoing row, refreshes the list and hands the message to UtilityMagnager. While
 * resumed, m_Timer polls for messages newer than m_nLastChatId and m_ChkTimer polls read state;
 * onPause stops both. Library callbacks post 204 to m_Handler instead of touching views. onDestroy
 * passes the table to a record-count check.
 */
package com.dorbeza.string;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.ContentType;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.popupwindow.Emoji_popwindow;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat screen with Account: a buddy, or a group when GroupType. Messages are shown from the chat
 * table, fetched from the server every GETMSG_TIMER and sent through the library; the library's
 * answers reload the list through message 204.
 */
public class ConversationActivity extends ImBaseActivity implements View.OnClickListener
{
	private static final String TAG = "ConversationActivity";

	private TextView m_tvTitle = null;
	private Button m_btnBack = null, m_btnGroupSetting = null, m_btnAttach = null, m_btnEmoji = null, m_btnSend = null, m_btnLoadMsg = null;
	private EditText m_editMsg = null;
	private ListView m_lvConversation = null;
	private ConversationAdapter m_Adapter = null;
	private Emoji_popwindow m_EmojiPopWindow = null;
	/**
	 * Null means stopped; ResetTimer and ResetChkTimer only start a timer when the field is null.
	 */
	private Timer m_Timer = null, m_ChkTimer = null;

	private ArrayList<ChatItem> m_arChatList = new ArrayList<ChatItem>();
	/**
	 * m_strTableName is built in ParseIntent from the group or chat prefix plus the account.
	 */
	private String m_strAccount = "", m_strNickName = "", m_strChairMan = "", m_strMySelf = "", m_strTableName = "";
	private boolean m_bGroupType = false, m_bFromBuddyList = false;
	/**
	 * m_nLoadCount is how many rows are shown and grows with each "load more". m_nLastChatId is
	 * the highest chat id seen and is passed to each poll.
	 */
	private int m_nGemberCnt = 0, m_nLoadCount = 0, m_nLastChatId = 0;

	/**
	 * Created during construction on the main thread, so its messages run there.
	 */
	protected Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 102: // 表情符號插入輸入框
				m_editMsg.getText().insert(m_editMsg.getSelectionStart(), msg.getData().getString("ImageCode"));
				break;
			case 106: // 貼圖直接送出
				SendMessage(ContentType.STICKERS, msg.getData().getString("ImageCode"), "");
				break;
			// Both messages only reload the list from the table.
			case 204:
			case 2006: // 暱稱更新
				UpdateView();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_View = LayoutInflater.from(this).inflate(R.layout.conversation_view, null);
		setContentView(m_View);

		m_tvTitle = (TextView) findViewById(R.id.textView_title);
		m_btnBack = (Button) findViewById(R.id.button_back);
		m_btnBack.setOnClickListener(this);
		m_btnGroupSetting = (Button) findViewById(R.id.btn_groupsetting);
		m_btnGroupSetting.setOnClickListener(this);
		m_btnAttach = (Button) findViewById(R.id.button_attach);
		m_btnAttach.setOnClickListener(this);
		m_btnEmoji = (Button) findViewById(R.id.button_emoji);
		m_btnEmoji.setOnClickListener(this);
		m_btnSend = (Button) findViewById(R.id.button_send);
		m_btnSend.setOnClickListener(this);
		m_editMsg = (EditText) findViewById(R.id.editText_edit);
		m_editMsg.addTextChangedListener(new EmojiChange());

		m_lvConversation = (ListView) findViewById(R.id.listView_conversationlist);
		// The header button is inflated with the list as its parent for layout params but is not
		// attached; addHeaderView attaches it. This shifts item positions by one.
		m_btnLoadMsg = (Button) LayoutInflater.from(this).inflate(R.layout.conversation_view_header, m_lvConversation, false);
		m_btnLoadMsg.setOnClickListener(this);
		m_lvConversation.addHeaderView(m_btnLoadMsg);
		m_Adapter = new ConversationAdapter();
		m_lvConversation.setAdapter(m_Adapter);
		m_lvConversation.setOnItemClickListener(m_OnItemClick);

		// Read once; it is the sender of outgoing messages and is compared with the chairman.
		m_strMySelf = AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "");
		ParseIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent.
		setIntent(intent);
		ParseIntent(intent);
	}

	// -------參數譯碼 -------------
	public void ParseIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		// Without extras nothing changes, so the previous conversation stays.
		if(extras == null)
			return;

		m_strAccount = extras.getString("Account", "");
		m_strNickName = extras.getString("NickName", "");
		m_bGroupType = extras.getBoolean("GroupType", false);
		m_nGemberCnt = extras.getInt("nGemberCnt", 0);
		m_strChairMan = extras.getString("ChairMan", "");
		m_bFromBuddyList = extras.getBoolean("FromBuddyList", false);

		if(m_bGroupType)
		{
			m_strTableName = IMUiDefine.DB_GROUPTABLE_TAG + m_strAccount;
			UtilityMagnager.GetApi(m_Context).CheckGroupTableIsExisted(m_strAccount);
		}
		else
		{
			m_strTableName = IMUiDefine.DB_CHATTABLE_TAG + m_strAccount;
			UtilityMagnager.GetApi(m_Context).CheckChatTableIsExisted(m_strAccount);
		}
		m_btnGroupSetting.setVisibility(m_bGroupType ? View.VISIBLE : View.GONE);
		// Paging restarts for each parsed conversation. m_nLastChatId goes back to 0, so the next
		// poll passes 0 and UpdateView raises it again.
		m_nLoadCount = getResources().getInteger(R.integer.Conversation_Reload_Data_Count);
		m_nLastChatId = 0;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the library's messages at this screen's handler each time it comes to the front.
		UtilityMagnager.GetApi(m_Context).setHandler(m_Handler);
		UpdateView();
		ResetTimer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StopTimer();
		StopChkTimer();
		if(m_EmojiPopWindow != null && m_EmojiPopWindow.isShowing())
			m_EmojiPopWindow.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UtilityMagnager.GetApi(m_Context).CheckChatTableTotalRecords(m_Context, m_strTableName,
				getResources().getInteger(R.integer.Conversation_Max_DataRecords));
	}

	/**
	 * The newest m_nLoadCount records of the chat table, oldest first. Runs on every resume, after
	 * ParseIntent and after a preview has downloaded a picture.
	 */
	@Override
	public void UpdateView()
	{
		m_arChatList = UtilityMagnager.GetApi(m_Context).QueryRecordsFromChatTable(m_strTableName, m_bGroupType, 0, m_nLoadCount);
		// Math.max means the value only grows; a row still sending has chat id -1 and never lowers
		// it.
		for(ChatItem item : m_arChatList)
			m_nLastChatId = Math.max(m_nLastChatId, item.nChatId);

		// A group titled Team with five members shows "Team(5)".
		m_tvTitle.setText(m_bGroupType ? m_strNickName + "(" + m_nGemberCnt + ")" : m_strNickName);
		// Shown only while the table has more rows than are listed; for example, 45 rows with 20
		// shown makes it visible.
		m_btnLoadMsg.setVisibility(UtilityMagnager.GetApi(m_Context).QueryRecordsCountFromChatTable(m_strTableName) > m_arChatList.size() ? View.VISIBLE : View.GONE);
		m_Adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		int nId = v.getId();

		if(nId == m_btnBack.getId())
			onBackPressed();
		else if(nId == m_btnSend.getId())
		{
			String strMsg = m_editMsg.getText().toString();
			int nMax = getResources().getInteger(R.integer.Conversation_Max_Msg_Length);
			// Whitespace-only text is not sent, but the length limit and the sent text use the
			// untrimmed string, so " hi " is sent with its spaces.
			if(strMsg.trim().length() == 0)
				return;
			if(strMsg.length() > nMax)
			{
				ImFgManager.GetApi().newAlertDialog(m_Context, AppConfig.GetInfo().getString(R.string.attention),
						String.format(AppConfig.GetInfo().getString(R.string.input_msg_above_char), nMax), null).show();
				return;
			}
			m_editMsg.setText("");
			SendMessage(ContentType.TEXT, strMsg, "");
		}
		else if(nId == m_btnEmoji.getId())
		{
			if(m_EmojiPopWindow == null)
				m_EmojiPopWindow = new Emoji_popwindow(m_Context, m_Handler, ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.GetInfo().getScreenHigh() / 3);
			if(m_EmojiPopWindow.isShowing())
				m_EmojiPopWindow.dismiss();
			else
				m_EmojiPopWindow.showAtLocation(m_View, Gravity.BOTTOM, 0, m_btnSend.getHeight());
		}
		else if(nId == m_btnAttach.getId())
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// The chosen picture comes back in onActivityResult under SELECT_PICTURE_OK.
			startActivityForResult(Intent.createChooser(intent, AppConfig.GetInfo().getString(R.string.select_picture)), IMUiDefine.SELECT_PICTURE_OK);
		}
		else if(nId == m_btnLoadMsg.getId())
		{
			// Each tap adds one reload step; with a step of 20, 20 rows become 40.
			m_nLoadCount += getResources().getInteger(R.integer.Conversation_Reload_Data_Count);
			UpdateView();
		}
		else if(nId == m_btnGroupSetting.getId())
		{
			// 會議室主席可編輯(112)，成員只能檢視或退出(113)
			if(m_strChairMan.length() == 0)
				m_strChairMan = UtilityMagnager.GetApi(m_Context).GetChairManAccountFromGroup(m_strAccount);
			int nViewType = m_strMySelf.equals(m_strChairMan) ? IMUiDefine.SHOW_MEETINGROOM_MANAGER_SETTING : IMUiDefine.SHOW_MEETINGROOM_MEMBER_SETTING;
			Intent intent = new Intent(m_Context, GroupViewSettingActivity.class);
			intent.putExtra("Account", m_strAccount);
			intent.putExtra("GroupName", m_strNickName);
			intent.putExtra("ViewType", nViewType);
			// The view type is also the request code, so onActivityResult can recognise both
			// settings screens.
			startActivityForResult(intent, nViewType);
			overridePendingTransition(R.anim.anim_translate_r2c, R.anim.anim_translate_c2l);
		}
	}

	// 點圖片訊息: 送出中的看本機檔，其餘下載預覽
	AdapterView.OnItemClickListener m_OnItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ChatItem item = (ChatItem) parent.getAdapter().getItem(position);
			// A tap on the header row yields a null item from the list's header-wrapping adapter,
			// so it returns here like any non-image row.
			if(item == null || item.chContentType != ContentType.IMAGE)
				return;
			Bundle bundle = new Bundle();
			// A chat id of -1 marks a row still sending, which is previewed read-only from its
			// local file; other rows are previewed in download mode.
			bundle.putByte("ImagePreview", item.nChatId == -1 ? IMUiDefine.PREVIEW_MODE_READ_ONLY : IMUiDefine.PREVIEW_MODE_DOWNLOAD);
			bundle.putString("FilePath", item.strFunBody);
			bundle.putString("FileName", item.strFunBody);
			bundle.putString("ChatId", String.valueOf(item.nChatId));
			Intent intent = new Intent(m_Context, ImagePreviewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * The message is stored as sending ('0') first; its SequenceID goes to the server as UniqueId,
	 * and the library replaces the row with the server's echo.
	 */
	public void SendMessage(char chType, String strMsg, String strFunBody)
	{
		ChatItem item = new ChatItem();
		item.bIsMySpeaker = true;
		item.strSayPhone = m_strMySelf;
		item.strToPhone = m_strAccount;
		item.strMessage = strMsg;
		item.chContentType = chType;
		item.strFunBody = strFunBody;
		// Local time at the moment of sending, in the default locale.
		item.strDataTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());

		ArrayList<ChatItem> arItem = new ArrayList<ChatItem>();
		arItem.add(item);
		// The long returned by the insert is narrowed to int.
		item.nSeqID = (int) UtilityMagnager.GetApi(m_Context).InsertSendMessageContentToDB(m_strTableName, m_bGroupType, arItem);
		// Refreshing before the network call shows the pending row at once.
		UpdateView();

		if(chType == ContentType.IMAGE)
			UtilityMagnager.GetApi(m_Context).SendImageToWS(m_strAccount, m_bGroupType, item);
		else
			UtilityMagnager.GetApi(m_Context).SendMessageWithContent(m_strAccount, m_bGroupType, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == IMUiDefine.SHOW_MEETINGROOM_MANAGER_SETTING || requestCode == IMUiDefine.SHOW_MEETINGROOM_MEMBER_SETTING)
		{
			// RESULT_OK 帶回要顯示的聊天對象；會議室關閉(9996)或退出(9997)則回到主畫面
			if(resultCode == RESULT_OK)
				ParseIntent(data);
			else if(resultCode == IMUiDefine.GROUP_IS_CLOSE || resultCode == IMUiDefine.EXIT_GROUP_VIEW)
				BackToMain();
		}
		else if(resultCode == RESULT_OK && requestCode == IMUiDefine.SELECT_PICTURE_OK)
			PreviewPicture(data.getData());
		else if(resultCode == RESULT_OK && requestCode == IMUiDefine.SELECT_PICTURE_TO_SEND)
			SendMessage(ContentType.IMAGE, ChatItem.ITEM_IMAGE, data.getExtras().getString("FilePath"));
	}

	/**
	 * Copies the chosen picture to a file and opens it in ImagePreviewActivity to send.
	 */
	public void PreviewPicture(Uri uri)
	{
		// Every pick reuses this one cache file and overwrites the previous copy.
		File file = new File(getCacheDir(), "SelectPicture");
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int nSize;
			while((nSize = in.read(buffer)) > 0)
				out.write(buffer, 0, nSize);
			in.close();
			out.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "exception", e);
			try { if(in != null) in.close(); } catch(Exception e2) {}
			try { if(out != null) out.close(); } catch(Exception e2) {}
			// If the copy fails, no preview opens.
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putByte("ImagePreview", IMUiDefine.PREVIEW_MODE_SEND);
		bundle.putString("FilePath", file.getPath());
		Intent intent = new Intent(m_Context, ImagePreviewActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, IMUiDefine.SELECT_PICTURE_TO_SEND);
	}

	@Override
	public void onBackPressed()
	{
		if(m_EmojiPopWindow != null && m_EmojiPopWindow.isShowing())
			m_EmojiPopWindow.dismiss();
		else
			BackToMain();
	}

	// 由好友名單開啟的聊天，回到最新訊息頁；其餘讓主畫面重新載入
	public void BackToMain()
	{
		Intent intent = new Intent();
		intent.putExtra("ViewType", IMUiDefine.VIEW_CHATMSG);
		// The result code is 1 when the screen was opened from the buddy list and RESULT_OK
		// otherwise; both carry VIEW_CHATMSG as ViewType.
		BackTo(m_bFromBuddyList ? 1 : RESULT_OK, intent);
	}

	public void ResetTimer()
	{
		// Repeated resumes do not stack timers, because a new one is made only when none is
		// running.
		if(m_Timer == null)
		{
			m_Timer = new Timer();
			m_Timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's thread and reads m_nLastChatId on each tick, so every
					// poll asks from the newest id seen.
					UtilityMagnager.GetApi(m_Context).GetChatListByPhoneFromWS(m_strAccount, m_bGroupType, m_nLastChatId);
				}
			}, IMUiDefine.TIMER_START_DELAYTIME, IMUiDefine.GETMSG_TIMER);
		}
	}

	public void StopTimer()
	{
		if(m_Timer != null)
		{
			m_Timer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is cleared for ResetTimer
			// to make a new one.
			m_Timer = null;
		}
	}

	// 已讀檢查: 有自己未讀的訊息時每 CHKUNREAD_TIMER 查一次
	public synchronized void ResetChkTimer()
	{
		// Synchronized together with StopChkTimer, so starting and stopping never interleave on
		// m_ChkTimer.
		if(m_ChkTimer == null)
		{
			m_ChkTimer = new Timer();
			m_ChkTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					UtilityMagnager.GetApi(m_Context).CheckUnreadMsg(m_strTableName);
				}
			}, IMUiDefine.CHKUNREAD_TIMER, IMUiDefine.CHKUNREAD_TIMER);
		}
	}

	public synchronized void StopChkTimer()
	{
		if(m_ChkTimer != null)
		{
			m_ChkTimer.cancel();
			m_ChkTimer = null;
		}
	}

	@Override
	public void OnMessageResponse(Byte byFeatureId, String strAccount, int nSeqId, ArrayList<ChatItem> arChatList, String strErrCode, String strErrMsg)
	{
		// The account, sequence id and list are not used here; only the status codes drive what
		// happens.
		OnChatResponse(byFeatureId, strErrCode, strErrMsg);
	}

	@Override
	public void OnGroupMessageResponse(Byte byFeatureId, String strGid, ArrayList<ChatItem> arChatList, ArrayList<Integer> arSeqId,
			int nGroupMemberCnt, String strErrCode, String strErrMsg)
	{
		// Zero keeps the old count; a positive count shows in the title on the next UpdateView.
		if(nGroupMemberCnt > 0)
			m_nGemberCnt = nGroupMemberCnt;
		OnChatResponse(byFeatureId, strErrCode, strErrMsg);
	}

	public void OnChatResponse(Byte byFeatureId, String strErrCode, String strErrMsg)
	{
		// Code "0004" stops polling and hands over to the base OnHttpResponse; the list is not
		// reloaded.
		if(strErrCode.equals("0004"))
		{
			StopTimer();
			OnHttpResponse(byFeatureId, strErrCode, strErrMsg);
			return;
		}
		// Any error text is shown through 105 on the base handler, and the list is still reloaded
		// unless the id is RESP_DO_NOTHING.
		if(strErrMsg.length() > 0)
		{
			Message message = m_BaseHandler.obtainMessage();
			message.what = 105;
			Bundle bundle = new Bundle();
			bundle.putString("Dlg_msg", strErrMsg);
			message.setData(bundle);
			m_BaseHandler.sendMessage(message);
		}
		if(byFeatureId != ServerRespDefine.RESP_DO_NOTHING)
			m_Handler.sendEmptyMessage(204);
	}

	@Override
	public void OnCheckUnReadMsg(Byte byFeatureId, ArrayList<CHKReadItem> aUnRead, String strRequestId, String strBuddyId)
	{
		// A start request starts the check timer, a success reloads the list, and every other id
		// stops the timer.
		if(byFeatureId == ServerRespDefine.RESP_CHKREAD_START_TIMER)
			ResetChkTimer();
		else if(byFeatureId == ServerRespDefine.RESP_CHKREAD_SUCCESS)
			m_Handler.sendEmptyMessage(204);
		else // 沒有未讀訊息或連線失敗
			StopChkTimer();
	}

	public class ConversationAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Reads the current m_arChatList; UpdateView replaces that list and then notifies the
			// adapter.
			return m_arChatList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_arChatList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder = null;
			if(convertView == null)
			{
				holder = new ItemHolder();
				convertView = LayoutInflater.from(m_Context).inflate(R.layout.conversation_view_item, parent, false);
				holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.TextView_send_msg);
				// Added once when the row is inflated, not on every bind, so a reused row does not
				// gather extra watchers.
				holder.tvMsg.addTextChangedListener(new EmojiChange());
				holder.imPicture = (ImageView) convertView.findViewById(R.id.ImageView_picture);
				holder.tvTime = (TextView) convertView.findViewById(R.id.textView_sendtime);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.textView_isread);
				convertView.setTag(holder);
			}
			else
				holder = (ItemHolder) convertView.getTag();

			ChatItem item = m_arChatList.get(position);
			// Images and stickers both hide the text bubble and show the picture view.
			boolean bPicture = item.chContentType == ContentType.IMAGE || item.chContentType == ContentType.STICKERS;

			((LinearLayout) convertView).setGravity(item.bIsMySpeaker ? Gravity.RIGHT : Gravity.LEFT);
			holder.tvNickName.setText(item.SayNickname);
			holder.tvNickName.setVisibility(m_bGroupType && !item.bIsMySpeaker ? View.VISIBLE : View.GONE);
			holder.tvMsg.setVisibility(bPicture ? View.GONE : View.VISIBLE);
			holder.tvMsg.setBackgroundResource(item.bIsMySpeaker ? R.drawable.msg_send_bg : R.drawable.msg_recv_bg);
			holder.tvMsg.setText(item.strMessage);
			holder.imPicture.setVisibility(bPicture ? View.VISIBLE : View.GONE);
			if(item.chContentType == ContentType.STICKERS)
				holder.imPicture.setImageResource(ImFgManager.GetApi().getResId(item.strMessage, m_Context));
			else if(item.chContentType == ContentType.IMAGE)
			{
				// 送出中為本機檔，其餘為已下載到 Pictrue 的檔案
				File file = new File(item.strFunBody);
				// If strFunBody is not an existing path, the file is looked up by that name under
				// the app's external picture folder.
				if(!file.exists())
					file = new File(getExternalFilesDir(null), IMUiDefine.PICTURE_PATH + File.separator + item.strFunBody);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
				// 1000x750.
				options.inSampleSize = 4;
				if(file.exists())
					holder.imPicture.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
				else
					holder.imPicture.setImageResource(android.R.drawable.ic_menu_gallery);
			}
			holder.tvTime.setText(item.strDataTime);

			String strStatus = "";
			// For your own messages, sending takes precedence over failed, which takes precedence
			// over read. Others' messages never show a status.
			if(item.bIsMySpeaker && item.chIsSuccess == IMUiDefine.MSG_STATUS_SEND)
				strStatus = AppConfig.GetInfo().getString(R.string.dot_dot_dot);
			else if(item.bIsMySpeaker && item.chIsSuccess == IMUiDefine.MSG_STATUS_SEND_ERROR)
				strStatus = AppConfig.GetInfo().getString(R.string.send_error);
			else if(item.bIsMySpeaker && item.bIsReaded)
				strStatus = AppConfig.GetInfo().getString(R.string.is_read);
			holder.tvStatus.setText(strStatus);
			return convertView;
		}

		private class ItemHolder
		{
			TextView tvNickName;
			TextView tvMsg;
			ImageView imPicture;
			TextView tvTime;
			TextView tvStatus;
		}
	}

	// 將表情符號代碼顯示為圖片
	class EmojiChange implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			// Runs after every edit and turns emoji codes in the text into images in place.
			ImFgManager.GetApi().ParseEmojiImage(m_Context, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
}
