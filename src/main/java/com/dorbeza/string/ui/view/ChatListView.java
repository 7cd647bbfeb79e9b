/*
 * Shows a list of conversations, each with its latest message, loaded from the local message list
 * table, and keeps it fresh by asking the server for the message list every 10 seconds on a Timer.
 * Loaded or searched items are held in m_arListData, which is handed to the inner ChatListAdapter
 * through SetData, and the list is redrawn only when UpdateListView is called. Server results
 * arrive in OnHttpResponse, which posts message codes to the view handler or the activity handler.
 * OnResume registers the HTTP listener and starts polling, and OnPause stops polling and passes
 * null as the listener. Edit mode and search mode both change which list is shown and whether
 * polling or server refreshes apply.
 */
package com.dorbeza.string.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.R;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.popupwindow.SystemInfo_popwindows;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance handles button clicks, row taps, row long-presses and search text changes, so each
 * callback branches on the view id or on the current mode.
 */
public class ChatListView extends LayoutViewBase
						  implements View.OnClickListener,AdapterView.OnItemClickListener, TextWatcher, AdapterView.OnItemLongClickListener{

	private Button m_btnBackToPushMsg = null;
	private Button m_btnEdit          = null;
	private Button m_btnDelete        = null;
	private Button m_btnSearchCancel  = null;
	private EditText m_editSearch     = null;
	private RelativeLayout m_layNavigation_bar = null;
	private ListView m_ListView       = null;
	private ChatListAdapter m_ChatListAdapter  = null;
	/**
	 * The list reference is replaced by each query or search, so the adapter only sees the new
	 * list after SetData. The bSelect flags on its items mark rows chosen for deletion.
	 */
	private ArrayList<LastMsgItem> m_arListData = new ArrayList<LastMsgItem>();
	/**
	 * True while the search box holds text. While it is true, OnResume skips the reload and a
	 * server list success does not trigger a refresh.
	 */
	private Boolean m_bIsSearch = false; //if is true is search message
	/**
	 * Kept up to date by the selection toggles rather than recounted from the bSelect flags. It is
	 * reset to 0 on every mode change, every search edit and after a delete.
	 */
	private int m_nDeleteCnt = 0;		//checked delete count
	/**
	 * Shown non-cancelable by RemoveItem or DeleteItem, and closed by OnHttpResponse whatever the
	 * response type.
	 */
	private ProgressDialog m_prCheckDeleteDlg=null; //when wait server response
	
	/**
	 * Null means polling is stopped. ResetTimer and StopTimer both use this null check as the
	 * polling state.
	 */
	Timer m_Timer = null;
	
	private SystemInfo_popwindows m_sSystemInfo = null;
	/**
	 * Holds NORMAL or EDIT and is flipped only by ChangeButton. The adapter keeps its own copy, so
	 * each flip is followed by SetViewType.
	 */
	private Byte m_byViewType = IMUiDefine.VIEW_TYPE_NORMAL;

	/**
	 * Only calls the base constructor: it does not inflate the layout or set the activity handler.
	 */
	public ChatListView(Context context) {
		super(context);
	}

	/**
	 * Inflates the layout into this view, wires every listener to this instance, hides the delete
	 * button until edit mode and collapses the search bar before the adapter is bound to the
	 * shared list.
	 */
	public ChatListView(Context context, Handler handler) {

		super(context);

		m_Context = context;
		m_ActivityHandler = handler;

		LayoutInflater inflater = LayoutInflater.from(m_Context);
		inflater.inflate(R.layout.chatmsg_view, this);

		LinearLayout backgroundlayout = (LinearLayout) findViewById(R.id.backgroundlayout);
		backgroundlayout.setOnClickListener(this);
	
		m_layNavigation_bar = (RelativeLayout)findViewById(R.id.layout_navigation_bar);
		
		m_btnBackToPushMsg = (Button) findViewById(R.id.btn_back_to_push_msg);
		m_btnBackToPushMsg.setOnClickListener(this);

		m_btnEdit = (Button) findViewById(R.id.btn_edit);
		m_btnEdit.setOnClickListener(this);

		m_btnDelete = (Button) findViewById(R.id.btn_delete);
		m_btnDelete.setOnClickListener(this);
		// The delete button only appears once ChangeButton enters edit mode.
		m_btnDelete.setVisibility(View.GONE);

		m_btnSearchCancel = (Button)findViewById(R.id.btn_search_cancel);
		m_btnSearchCancel.setOnClickListener(this);
		
		m_editSearch = (EditText)findViewById(R.id.edittext_search);
		m_editSearch.addTextChangedListener(this);

		TextView tvtitle = (TextView) findViewById(R.id.textView_title);
		tvtitle.setOnClickListener(this);
		
		m_ListView = (ListView) findViewById(R.id.listview_chatslist);
		m_ListView.setOnItemClickListener(this);
		m_ListView.setOnItemLongClickListener(this);
		AdjustSearchBarPosition();
		// The adapter starts with the same list object as m_arListData. Later replacements of that
		// list reach it only through SetData.
		m_ChatListAdapter = new ChatListAdapter(m_Context,m_arListData,m_byViewType);
		m_ListView.setAdapter(m_ChatListAdapter);
		
	}

	/**
	 * The listener is registered before ResetTimer because the timer's first fetch runs with zero
	 * delay. In edit or search mode the current rows are kept as they are and no polling starts.
	 */
	@Override
	public void OnResume() {
		//init apifrom network
		UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(m_onWebServiceRequestListener);
		

		if(m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL && m_bIsSearch == false)
		{
			//init data from message list table
			QueryMessageListTable();
			UpdateListView();
			
			ResetTimer();
		}
		
	}
	
	/**
	 * Creates a timer only when none exists, so repeated calls never stack timers. The first fetch
	 * runs at once and then every 10000 ms on the timer's own thread.
	 */
	public void ResetTimer()
	{
		if (m_Timer == null)
		{
			m_Timer = new Timer();
			m_Timer.schedule(new GetDataFromWS(), 0, 10000);
			Log.d("WelreTix_Im", "WelreTix_Im GetMessage Timer schedule");
		}
	}
	
	/**
	 * The timer is dropped after cancel because a cancelled java.util.Timer cannot schedule again.
	 * A later ResetTimer needs a fresh instance.
	 */
	public void StopTimer()
	{
		if (m_Timer != null) 
		{
			m_Timer.cancel();
			m_Timer = null;
			Log.d("WelreTix_Im", "WelreTix_Im m_Timer cancel");
		}
	}
	
	/**
	 * Stops polling, then passes null as the HTTP listener so the view stops receiving responses
	 * while it is paused.
	 */
	@Override
	public void OnPause()
     {
		Log.d("WelreTix_Im", "WelreTix_Im ChatList OnPause");
		StopTimer();
		UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(null);
		
	}

	/**
	 * Dismisses the info popup, then asks the API to trim the message list table to the
	 * MsgList_Max_DataRecords resource value.
	 */
	@Override
	public void OnDestroy() {
		if(m_sSystemInfo != null){
			m_sSystemInfo.dismiss();
			m_sSystemInfo = null;
		}
		
		//Check if DB is over max records
		UtilityMagnager.GetApi(m_Context).CheckMsgListLimitRecords(m_Context,this.getResources().getInteger(R.integer.MsgList_Max_DataRecords));

		
	}

	/**
	 * Leaves edit mode if it is active (ChangeButton flips it back to NORMAL), clears any search
	 * and reloads, then redraws.
	 */
	@Override
	public void OnReset() {
		
		if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT){
			ChangeButton();
			m_ChatListAdapter.SetViewType(m_byViewType);
		}
		
		//clear data and reload
		SearchCancel();

		UpdateView();
	}
	
	/**
	 * setText("") fires this view's TextWatcher, so afterTextChanged already reloads with empty
	 * text. The explicit reload and flag reset that follow make sure of this state. No redraw
	 * happens here, so callers follow it with UpdateListView or UpdateView.
	 */
	public void SearchCancel()
	{
		//clear data and reload
		m_editSearch.setText("");
		HideKeyBoard();
		AdjustSearchBarPosition();
		QueryMessageListTable();
		m_bIsSearch = false;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == m_btnSearchCancel.getId()){
			SearchCancel();
			UpdateListView();
		} else if (v.getId() == m_btnBackToPushMsg.getId()) {
			Log.i("STRING", "ChatListView --> BackPressed");
			// Sends code 9998 to the activity handler with no data.
			Message message = m_ActivityHandler.obtainMessage();
			message.what = 9998;
			m_ActivityHandler.sendMessage(message);
		} else if (v.getId() == m_btnEdit.getId()) {
			// Entering edit mode is ignored when the list is empty, but leaving it is always
			// allowed.
			if(m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL && m_arListData.size() <= 0 )
    			return;
			
			// The mode is tested before ChangeButton flips it, so polling stops when entering edit
			// mode and resumes when leaving it.
			if (m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL) {
				StopTimer();
			} else {
				ResetTimer();
			}
			
			ChangeButton();
			m_ChatListAdapter.SetViewType(m_byViewType);

			// Clears every selection on both entering and leaving edit mode, which matches
			// ChangeButton setting m_nDeleteCnt back to 0.
			int nSize = m_arListData.size();
			for (int i = 0; i < nSize; i++) {
				if (m_arListData.get(i).bSelect == true) {
					m_arListData.get(i).bSelect = false;
				}
			}
			m_ChatListAdapter.SetData(m_arListData);
			m_ChatListAdapter.notifyDataSetChanged();
		} else if (v.getId() ==  m_btnDelete.getId()) {
			RemoveItem();
		}
	}
	
	/**
	 * Runs its body only while the cancel button is hidden, that is, on the first change after the
	 * bar was collapsed. It slides the cancel button in and narrows the field to sit left of it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
		if (View.GONE==m_btnSearchCancel.getVisibility()) {
			m_btnSearchCancel.setVisibility(View.VISIBLE);
			Animation l_translate = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_r2c);
			m_btnSearchCancel.setAnimation(l_translate);
			
			RelativeLayout.LayoutParams lp = 
		        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		            RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.LEFT_OF, m_btnSearchCancel.getId());
			// The margin is 7 scaled pixels truncated to int; for example, a density of 2.0 gives
			// 14 and 1.5 gives 10.
			lp.rightMargin= (int) (7.0f* AppConfig.GetInfo().getScaleDensity());
			m_editSearch.setLayoutParams(lp);
			
			m_editSearch.requestFocus();
		}
	}
	
	/**
	 * Any edit marks search mode. Non-empty text replaces the list with search results, while
	 * empty text collapses the bar, reloads the table and leaves search mode. Either way the
	 * delete count is reset and the list is redrawn.
	 */
	public void afterTextChanged(Editable s)
	{
		m_bIsSearch = true;
		String strSearch= s.toString();
		//Find Data accord Keyword
		if(strSearch.length() > 0){
			m_arListData.clear();
			// The search returns a new list, so the adapter must be given it through SetData.
			m_arListData = UtilityMagnager.GetApi(m_Context).SearchMessageFromMessageListTable(strSearch);
			if(m_ChatListAdapter != null){
				m_ChatListAdapter.SetData(m_arListData);
			}
			
		} else { //reset old data
			AdjustSearchBarPosition();
			QueryMessageListTable();
			m_bIsSearch = false;
		}

		m_nDeleteCnt = 0;
		UpdateDeleteItem();
		UpdateListView();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	//=================================================================================================================
	//Desc: Change View Button Looks Accord State
	//=================================================================================================================
	public void ChangeButton()
	{
		//Change Button show
		if (m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL) {
			m_byViewType = IMUiDefine.VIEW_TYPE_EDIT;
			m_btnBackToPushMsg.setVisibility(View.GONE);
			m_btnEdit.setBackgroundResource(R.drawable.button_bg_cancel_image_pressed);
			Animation l_translate = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_r2c);
			m_btnDelete.setAnimation(l_translate);
			m_btnDelete.setVisibility(View.VISIBLE);
		} else {
			m_byViewType = IMUiDefine.VIEW_TYPE_NORMAL;
			m_btnBackToPushMsg.setVisibility(View.VISIBLE);
			m_btnEdit.setBackgroundResource(R.drawable.button_bg_edit_image_pressed);
			Animation l_translate = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_c2r);
			m_btnDelete.setAnimation(l_translate);
			m_btnDelete.setVisibility(View.GONE);
		}

		m_nDeleteCnt = 0;
		UpdateDeleteItem();
	}
	
	//=================================================================================================================
	//Desc: Ask to delete the selected items, then request their removal
	//=================================================================================================================
	public void RemoveItem() {

		if (m_nDeleteCnt <= 0) {	
			return;
		}

		String strMsg;

		strMsg = AppConfig.GetInfo().getString(R.string.is_delete_record)
				+String.valueOf(m_nDeleteCnt)
				+AppConfig.GetInfo().getString(R.string.delete_all_record);

		new AlertDialog.Builder(m_Context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("")
				.setMessage(strMsg)
				.setPositiveButton(AppConfig.GetInfo().getString(R.string.button_label_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Remove Selected Item
						int nSize = 0;
						
						ArrayList<LastMsgItem> arDeleteData = new ArrayList<LastMsgItem>();
						nSize = m_arListData.size() - 1;
					
						//Check Delete Item
						for (int i = nSize; i >= 0; i--) {
							if (m_arListData.get(i).bSelect == true) {
								arDeleteData.add(m_arListData.get(i));
							}
						}

						// Not cancelable by the user; OnHttpResponse closes it.
						m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", AppConfig.GetInfo().getString(R.string.deleteing),false, false);

						UtilityMagnager.GetApi(m_Context).DeleteLastestMsgFromMessageListTableByPhone(arDeleteData);
					}
				})
				.setNegativeButton(AppConfig.GetInfo().getString(R.string.button_cancel), null).create().show();
	}
	
	//=================================================================================================================
	//Desc: hide search cancel button and reset search text layout
	//=================================================================================================================
	private void AdjustSearchBarPosition() {
		Animation l_translate = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_c2r);
		m_btnSearchCancel.setAnimation(l_translate);
		m_btnSearchCancel.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams lp = 
		        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		            RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		m_editSearch.setLayoutParams(lp);
	}
	//=================================================================================================================
	//Desc: Query message list table and load msglistdata
	//=================================================================================================================
	public void QueryMessageListTable()
	{
		m_arListData = UtilityMagnager.GetApi(m_Context).QueryMessageListTable(this.getResources().getInteger(R.integer.MsgList_Load_Data_Count));
		
		m_ChatListAdapter.SetData(m_arListData);
	}

	//=================================================================================================================
	//Desc: Reload data and refresh list
	//=================================================================================================================
	@Override
	public void UpdateViewByReLoadData(){

		QueryMessageListTable();
		UpdateListView();
	}

	//=================================================================================================================
	//Desc: Update data from delete
	//=================================================================================================================
	@Override
	public void UpdateViewByDeleteData(){

		m_nDeleteCnt = 0;
		UpdateDeleteItem();

		if (m_byViewType == IMUiDefine.VIEW_TYPE_EDIT) {
			ChangeButton();
			m_ChatListAdapter.SetViewType(m_byViewType);
		}
		
		UpdateView();

		ResetTimer();
	}

	//=================================================================================================================
	//Desc: Update child view
	//=================================================================================================================
	@Override
	public void UpdateView(){

		UpdateListView();
	}

	//=================================================================================================================
	//Desc: Update Listveiw adapter
	//=================================================================================================================
	public void UpdateListView(){

		if(m_ChatListAdapter!= null){
			m_ChatListAdapter.notifyDataSetChanged();
		}
	}

	public void UpdateDeleteItem()
	{
	}
	
	//======================================================================================================================
	//Desc:Show popup with server information at latest
	//======================================================================================================================
	@Override
	public void ShowsystemInfo(String msg) {

		if (m_sSystemInfo == null){
			m_sSystemInfo = new SystemInfo_popwindows(m_Context,this.m_ViewHandler,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		m_sSystemInfo.SetSystemMessage(msg);
		m_sSystemInfo.showAsDropDown(m_layNavigation_bar, 0, 0);
	}
	
	//=================================================================================================================
	//Desc: Long Click Listview Show Menu Function:Chats,Delete
	//=================================================================================================================
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
		if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT){

			if(m_arListData.get(position).bSelect == true){
				m_arListData.get(position).bSelect = false;
				m_nDeleteCnt = m_nDeleteCnt - 1;
			} else {
				m_arListData.get(position).bSelect = true;
				m_nDeleteCnt = m_nDeleteCnt + 1;
			}

			UpdateDeleteItem();
			UpdateListView();
			return true;
		}

		// Reads through the adapter, which returns the item at this position from the list last
		// passed to SetData.
		final LastMsgItem chatInfo = (LastMsgItem) parent.getAdapter().getItem(position);

		final CharSequence[] items = {AppConfig.GetInfo().getString(R.string.charts),
				AppConfig.GetInfo().getString(R.string.delete),
				AppConfig.GetInfo().getString(R.string.button_cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(chatInfo.strSayNickname);
		builder.setItems(items,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(0 == which){
					GoConversation(chatInfo);
				}else if(1 == which){
					DeleteItem(position);
				}else {
					dialog.dismiss();
				}
			}			
		});
		builder.create().show();
		
		return true;
	}

	/**
	 * An out-of-range position leaves strPhone empty, so no request is sent. The row is flagged so
	 * that the success handler's bSelect sweep removes it.
	 */
	public void DeleteItem(int position) {

		String strPhone = "";
		int nLatestChatId = 0;

		if(position < m_arListData.size()){
			strPhone = m_arListData.get(position).strAccount;
			nLatestChatId = m_arListData.get(position).nLatestChatId;
			m_arListData.get(position).bSelect = true;
		}

		if(strPhone.length() != 0)
		{
			m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", AppConfig.GetInfo().getString(R.string.deleteing), false, false);
			UtilityMagnager.GetApi(m_Context).DeleteLastestMsgFromMessageListTableByPhone(strPhone,m_arListData.get(position).bGroupType,nLatestChatId);
		}
	}

	/**
	 * In edit mode a tap toggles the row's selection and keeps m_nDeleteCnt in step. In normal
	 * mode it opens the conversation.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT){

			if(m_arListData.get(position).bSelect == true){
				m_arListData.get(position).bSelect = false;
				m_nDeleteCnt = m_nDeleteCnt - 1;
			} else {
				m_arListData.get(position).bSelect = true;
				m_nDeleteCnt = m_nDeleteCnt + 1;
			}

			UpdateDeleteItem();
			UpdateListView();
			return;
		}

		LastMsgItem chatInfo = (LastMsgItem) parent.getAdapter().getItem(position);
		GoConversation(chatInfo);
	}
	
	/**
	 * Sends code 100 to the activity handler with the account, nickname, group flag and member
	 * count, and an empty ChairMan value.
	 */
	public void GoConversation(LastMsgItem chatInfo)
	{

		Bundle bundle = new Bundle();
		bundle.putString("Account", chatInfo.strAccount);
		bundle.putString("NickName", chatInfo.strSayNickname);
		bundle.putBoolean("GroupType", chatInfo.bGroupType);
		bundle.putInt("nGemberCnt", chatInfo.nGMemberCount);
		bundle.putString("ChairMan", "");

		Message message = m_ActivityHandler.obtainMessage();
		message.what = 100;
		message.setData(bundle);
		m_ActivityHandler.sendMessage(message);
	}

	/**
	 * The progress dialog is closed first, so every response type ends the wait. The code "0004"
	 * is checked before the response type: it stops polling and sends 9995 with the message
	 * followed by the restart_app string, and nothing else runs.
	 */
	@Override
	public void OnHttpResponse(Byte byRespType,String strCode ,String strMsg) {

		if(m_prCheckDeleteDlg != null)
        {
			m_prCheckDeleteDlg.cancel();
			m_prCheckDeleteDlg = null;
        }

		if(strCode.equals("0004")){
			
			StopTimer();
			
			Message message = m_ActivityHandler.obtainMessage();
			message.what = 9995;
			Bundle bundle = new Bundle();
			bundle.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
			bundle.putString("Dlg_msg", strMsg+AppConfig.GetInfo().getString(R.string.restart_app));
			message.setData(bundle);
			m_ActivityHandler.sendMessage(message);
			
			return;
		}
		
		if (byRespType == ServerRespDefine.RESP_GET_MSGLIST_SUCCESS) { //update msglist from server success
			// A server refresh is only posted in normal mode outside search, so it never replaces
			// search results or edit-mode selections.
			if(m_bIsSearch == false && m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL){
				Message msg = m_ViewHandler.obtainMessage();
				msg.what = 206;
				m_ViewHandler.sendMessage(msg);
			}
		} else if (byRespType == ServerRespDefine.RESP_DELETE_MSGLIST_SUCCESS) { //delete msglist from server success
			
			//Remove selected items from list data
			for(int i = m_arListData.size()-1 ; i >= 0 ; i--){

				if(m_arListData.get(i).bSelect == true){
					m_arListData.remove(i);
				}
			}
			
			Message msg = m_ViewHandler.obtainMessage();
			msg.what = 205;
			m_ViewHandler.sendMessage(msg);
			
		} else if (byRespType == ServerRespDefine.RESP_DELETE_MSGLIST_ERROR ||byRespType == ServerRespDefine.RESP_GET_MSGLIST_ERROR) { 
			Message msg = m_ActivityHandler.obtainMessage();
			msg.what = 104;
			Bundle bundle = new Bundle();
			bundle.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
			bundle.putString("Dlg_msg", strMsg);
			msg.setData(bundle);
			m_ActivityHandler.sendMessage(msg);
			
			Message msg2 = m_ViewHandler.obtainMessage();
			msg2.what = 204;
			m_ViewHandler.sendMessage(msg2);
			
		} else if (byRespType == ServerRespDefine.RESP_NETWORK_ERROR || byRespType == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED) 
		{
			Message message = m_ActivityHandler.obtainMessage();
			message.what = 105;
			Bundle bundle = new Bundle();
			bundle.putString("Dlg_msg", strMsg);
			message.setData(bundle);
			m_ActivityHandler.sendMessage(message);
		}
	}

	/**
	 * Holds its own list reference and its own copy of the mode. The view pushes changes with
	 * SetData and SetViewType and triggers redraws through notifyDataSetChanged.
	 */
	public class ChatListAdapter extends BaseAdapter {

		Context m_context = null;
		ArrayList<LastMsgItem> m_arAdapterData = null;
		/**
		 * Only holds the holder of the row currently being bound, and is overwritten on each
		 * getView call.
		 */
		private ItemHolder m_holder = null;
		private Byte m_ViewType = IMUiDefine.VIEW_TYPE_NORMAL;

		ChatListAdapter(Context context,ArrayList<LastMsgItem> arData,Byte byViewType) {
			m_context = context;
			m_arAdapterData = arData;
			m_ViewType = byViewType;
		}

		public void SetViewType(Byte byViewType)
		{
			m_ViewType = byViewType;
		}
		
		public void SetData(ArrayList<LastMsgItem> arData)
		{
			m_arAdapterData = arData;
		}

		@Override
		public int getCount() {
			if (m_arAdapterData != null) {
				return m_arAdapterData.size();
			} else {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			if (m_arAdapterData != null) {
				return m_arAdapterData.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through the holder kept in the row's tag. The emoji watcher is added only
		 * when a row is inflated, so each row keeps a single watcher and every content setText
		 * runs emoji parsing.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				m_holder = new ItemHolder();
				convertView = LayoutInflater.from(m_context).inflate(R.layout.chatmsg_view_item, null);             
				m_holder.tvName = (TextView) convertView.findViewById(R.id.textView_name);
				m_holder.tvContent = (TextView) convertView.findViewById(R.id.textView_contant);
				m_holder.tvTime = (TextView) convertView.findViewById(R.id.textView_time);
				m_holder.tvMsgCnt = (TextView) convertView.findViewById(R.id.textView_unreadcount);
				m_holder.tvMemberCnt = (TextView) convertView.findViewById(R.id.textView_membercount);
				m_holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.editlayout);
				m_holder.imvSelect = (ImageView) convertView.findViewById(R.id.imageView_edit);
				m_holder.tvContent.addTextChangedListener(new TextChange());
				convertView.setTag(m_holder);
			} else {
				m_holder = (ItemHolder) convertView.getTag();
			}
			
			// The selection image follows the item's bSelect flag and is shown only in edit mode.
			if(m_ViewType == IMUiDefine.VIEW_TYPE_EDIT){
				m_holder.editLayout.setVisibility(View.VISIBLE);
				if(m_arAdapterData.get(position).bSelect == true){
					m_holder.imvSelect.setImageResource(R.drawable.edit_select_on);
				} else {
					m_holder.imvSelect.setImageResource(R.drawable.edit_select_off);
				}
			} else {
				m_holder.editLayout.setVisibility(View.GONE);
			}

			// The name is capped at 55% of the screen width; for example, a width of 1080 gives
			// 594 px.
			int nMax = (int)((AppConfig.GetInfo().getScreenWith())*0.55);
			m_holder.tvName.setMaxWidth(nMax);
			
			m_holder.tvName.setText(m_arAdapterData.get(position).strSayNickname);
			m_holder.tvContent.setText(m_arAdapterData.get(position).strContent);
			String strMsg = m_arAdapterData.get(position).strContent;
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
			String strToday = formatter.format(new Date());
			String strDataTime = m_arAdapterData.get(position).strDataTime;
			
			// today's entries show only the time part, older ones only the date
			if(strDataTime.length() > strToday.length()){
				
				// strToday is always 10 characters. For a time string that begins with today's
				// date and then " 13:45", the result is " 13:45" with its leading space. Strings
				// of 10 characters or fewer are shown as they are.
				int nPos = strDataTime.indexOf(strToday);
				if(nPos != -1){
					strDataTime = strDataTime.substring(nPos+strToday.length(),strDataTime.length());
				} else {
					// For any other day, only the first 10 characters are kept, which is the date
					// part.
					strDataTime = strDataTime.substring(0,strToday.length());
				}

			}
			
			m_holder.tvTime.setText(strDataTime);
		
			// INVISIBLE rather than GONE keeps the member count's space for private chats, so rows
			// line up.
			int nMCnt = m_arAdapterData.get(position).nGMemberCount;
			m_holder.tvMemberCnt.setText(Integer.toString(nMCnt));

			if(m_arAdapterData.get(position).bGroupType == true){
				m_holder.tvMemberCnt.setVisibility(View.VISIBLE);
			} else {
				m_holder.tvMemberCnt.setVisibility(View.INVISIBLE);
			}

			// Zero hides the badge, and counts above 99 are capped; for example, 150 shows "99+".
			int nUCnt = m_arAdapterData.get(position).nUnreadCount;
			if (nUCnt == 0) {
				m_holder.tvMsgCnt.setVisibility(View.INVISIBLE);
			} else {

				m_holder.tvMsgCnt.setVisibility(View.VISIBLE);
				
				if(nUCnt > 99){
					m_holder.tvMsgCnt.setText("99+");
				} else {
					m_holder.tvMsgCnt.setText(Integer.toString(nUCnt));
				}

			}

			return convertView;
		}

		/**
		 * Caches the child views of one row so that rebinding skips findViewById.
		 */
		private class ItemHolder {

				TextView tvName;
				TextView tvContent;
				TextView tvTime;
				TextView tvMsgCnt;
				TextView tvMemberCnt;
				RelativeLayout editLayout;
				ImageView imvSelect;
		}

		/**
		 * Attached to the content TextView, so each setText from getView passes the new Editable
		 * to ParseEmojiImage.
		 */
		class TextChange implements TextWatcher {

			public TextChange()
			{
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				//Parse Emoji html Tag to resource image
				ImFgManager.GetApi().ParseEmojiImage(m_context, s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		}
	}
	
	/**
	 * Runs on the Timer's thread and only starts the fetch. Results reach this view through the
	 * HTTP listener set in OnResume.
	 */
	public class GetDataFromWS extends TimerTask{
		@Override
   		public void run() {
			UtilityMagnager.GetApi(m_Context).GetMessageListFromWS();
		}
   	}
}
