/*
 * Lets the user pick accounts to add, in one of two modes taken from the launching intent: in mode
 * 101 the user searches the server for buddies and sends the chosen ones to the server as new
 * buddies; in mode 102 the user picks from groups this account created and from the buddy list,
 * and the choice is returned to the caller. Accounts the caller already has arrive in the
 * "MemberList" extra and are kept in m_linkmap, which filters every list shown and every selection
 * collected. Startup runs ParseIntent, then InitialView, then UpdateView. Server replies come back
 * through OnSearchBuddyResult, which posts messages to m_BaseHandler.
 */
package com.dorbeza.string;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**This class used for adding members.
 * 
 *
 */
public class AddMemberActivity extends ImBaseActivity
{
	/**
	 * These keywords are matched with contains() against the search text, and only in mode 101, so
	 * any query that includes one of them opens a dialog rather than running a search.
	 */
	static private final String CONN_SITE = "connsite";
	static private final String USER_INFO = "user info";
	static private final String VERSION_CODE = "version number";
	
	/**
	 * These are static finals, so they are resolved once when the class initializes, and
	 * AppConfig.GetInfo() must already be usable at that point.
	 */
	static private final String TITLE_ADD_MEMBER = AppConfig.GetInfo().getString(R.string.insert_member);
	static private final String TITLE_ADD_BUDDY = AppConfig.GetInfo().getString(R.string.Addbuddylist_title);
	static private final String STRING_SEARCH = AppConfig.GetInfo().getString(R.string.search_result);
	
	private TextView			m_tvTitle 				= null;
	private Button				m_btnGoback 			= null;
	private Button				m_btnAddBuddy 			= null;
	private ExpandableListView	m_exMemberListView 		= null;
	private ExpandMemberListAdapter	m_exMemberAdpter	=  null;
	/**
	 * The group titles and the child lists run in parallel: m_arChildList.get(i) holds the rows
	 * under m_arGroupList.get(i). The adapter is handed these same list objects.
	 */
	private List<String>			m_arGroupList	   	= new ArrayList<String>();;
	private ArrayList<ArrayList<BuddyItem>>	m_arChildList 	= new ArrayList<ArrayList<BuddyItem>>();
	
	private InputMethodManager	m_InputMethodManager 	= null;
	private ProgressDialog		m_ProgressDialog 		= null;
	/**
	 * Mode 101 is the default (search and add through the server). Mode 102 shows the sections of
	 * own groups and buddies and returns the selection to the caller.
	 */
	private int					m_nViewMode				= 101;
	/**
	 * Goes up or down on each row toggle, is clamped at zero and is reset on every text change and
	 * on cancel. No branch reads it to decide anything.
	 */
	private int					m_nSelectCount			= 0;
	private int					m_nOrgSelect			= 0;
	private String 				m_strMySelfAccount		= "";
	
	/**
	 * Keyed by account. It holds the caller's existing members plus any members expanded from
	 * groups chosen on Add. It is used to drop duplicates, and its LinkedHashMap keeps insertion
	 * order.
	 */
	private HashMap<String, BuddyItem> 				m_linkmap	=	 new LinkedHashMap<String, BuddyItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbuddy_view);

		m_tvTitle = (TextView) this.findViewById(R.id.textView_title);
		m_tvTitle.requestFocus();
		
		m_btnGoback = (Button)this.findViewById(R.id.btn_cancel);
		m_btnGoback.setOnClickListener(m_OnGoBack);
		
		m_btnAddBuddy = (Button)this.findViewById(R.id.btn_add);
		m_btnAddBuddy.setOnClickListener(m_OnAdd);
		
		m_btnCancel = (Button)this.findViewById(R.id.btn_search_cancel);
		m_btnCancel.setOnClickListener(m_OnCancel);
		m_btnCancel.setVisibility(View.GONE);
		
		m_editSearch = (EditText)this.findViewById(R.id.edittext_search);
		m_editSearch.addTextChangedListener(m_TextWatcher);
		m_editSearch.setOnEditorActionListener(m_OnEditorAction);
		
		m_exMemberListView = (ExpandableListView) this.findViewById(R.id.expandableListView_memberlist);
		
		SharedPreferences sharedPrefs = AppConfig.GetInfo().getSharedPreferences();
		if (sharedPrefs != null)
		{
			// The own account is used later to query only the groups this account created.
			m_strMySelfAccount = sharedPrefs.getString("IMAccount", "");
		}
		// ParseIntent must run before InitialView, because the mode picks the title and sections
		// and m_linkmap must be filled before PrepareBuddyList filters against it.
		this.ParseIntent(this.getIntent());
		this.InitialView();
		this.UpdateView();
		m_InputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		AdjustSearchBarPosition();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// m_linkmap is never cleared, so members from earlier intents stay filtered out.
		// m_nOrgSelect changes only when the new list is non-empty.
		this.ParseIntent(intent);
		this.InitialView();
		this.UpdateView();
	}
	
	public void ParseIntent(Intent intent)
	{
		Bundle b = intent.getExtras();
		if(b != null)
		{
			m_nViewMode = b.getInt("ViewType", 101);			
			// The extra is a list whose element 0 is the ArrayList of BuddyItem, the same shape
			// m_OnAdd writes. Only element 0 is read. If accounts repeat, they collapse to one key
			// with the last one winning, while m_nOrgSelect still counts every entry.
			List<?> Linkmemberlist = b.getParcelableArrayList("MemberList");		
			if(Linkmemberlist != null && Linkmemberlist.size() > 0)
			{
				ArrayList<BuddyItem> tmplist = (ArrayList<BuddyItem>) Linkmemberlist.get(0);
				m_nOrgSelect = tmplist.size();
				for(int i = 0; i < m_nOrgSelect; i++)
				{
					m_linkmap.put(tmplist.get(i).strAccount, tmplist.get(i));
				}
			}
		}
		else
		{
			// With no extras the screen falls back to mode 101 and leaves m_linkmap as it is.
			m_nViewMode = 101;
			m_nOrgSelect = 0;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		HideKeyBoard();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back still reports RESULT_OK, but with an empty intent, so the caller gets no
		// "MemberList".
		BackTo(RESULT_OK,new Intent());
	}
	
	@Override
	protected void BackTo(int nResultCode, Intent it)
	{
		HideKeyBoard();
		super.setResult(nResultCode,it);
		this.finish();
		overridePendingTransition(0,R.anim.anim_translate_t2b);
	}
	
	private void HideKeyBoard()
	{
		// m_InputMethodManager stays null until the end of onCreate, so any earlier call does
		// nothing.
		if(m_InputMethodManager != null)
		{
			m_InputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0);
		}
	}

	public void InitialView()
	{
		// The sections come from R.array.addmember_section. Child index 0 holds own groups and
		// index 1 holds buddies, so the order of that array must match these two calls.
		if(m_nViewMode == 102)
		{
			m_tvTitle.setText(TITLE_ADD_MEMBER);
			m_arGroupList= Arrays.asList(m_Context.getResources().getStringArray(R.array.addmember_section));
			PrepareMeetingRoomList();
			PrepareBuddyList();
		}
		else
		{
			m_arGroupList = new ArrayList<String>();
			m_arGroupList.add(STRING_SEARCH);
			m_arChildList.clear();
			m_tvTitle.setText(TITLE_ADD_BUDDY);
		}
		// Returning true consumes the group tap, so the groups that ReloadListview expands cannot
		// be collapsed by the user.
		m_exMemberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{	
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
			{
				return true;
			}
		});
		m_exMemberListView.setOnChildClickListener(m_OnChildClick);
		// The adapter is created only once. Later calls swap in the given lists.
		PrepareAdpter(m_arGroupList,m_arChildList);
	}
	
	public void PrepareMeetingRoomList()
	{
		// This clears the child list and PrepareBuddyList appends to it, so the two must run in
		// this order. The groups are not filtered through m_linkmap.
		m_arChildList.clear();

		ArrayList<BuddyItem> groupList = UtilityMagnager.GetApi(m_Context).QueryGroupFromGroupListbyMySelftCreate(m_strMySelfAccount);
		m_arChildList.add(groupList);
	}
	
	public void PrepareBuddyList()
	{
		ArrayList<BuddyItem> buddylist = UtilityMagnager.GetApi(m_Context).QueryBuddyFromBuddyListTable();
		// Buddies whose account is already in m_linkmap are dropped before they are shown.
		m_arChildList.add(ParseGroupMember(buddylist));
	}
	
	public void PrepareAdpter(List<String> GroupList, ArrayList<ArrayList<BuddyItem>> ChildList)
	{
		if (m_exMemberAdpter == null)
		{
			m_exMemberAdpter = new ExpandMemberListAdapter(m_BaseHandler, m_Context, GroupList, ChildList);
		}
		else
		{
			m_exMemberAdpter.SetGroupList(GroupList);
			m_exMemberAdpter.SetChildList(ChildList);
		}
	}
	
	private void UpdateSelectCount()
	{
		// Keeps the counter from going negative. For example, a deselect right after a reset would
		// take 0 to -1, and this brings it back to 0.
		if(m_nSelectCount < 0)
		{
			m_nSelectCount = 0;
		}
	}
	
	@Override
	public void UpdateView()
	{
		UpdateSelectCount();
		ReloadListview();
		UpdateListView();
	}
	
	public void ReloadListview()
	{
		// The adapter is set again on every update, and then only groups with at least one child
		// are expanded.
		m_exMemberListView.setAdapter(m_exMemberAdpter);
		int count = m_exMemberListView.getExpandableListAdapter().getGroupCount();
		for (int position = 0; position < count; position++)
		{
			int groupcount = m_exMemberListView.getExpandableListAdapter().getChildrenCount(position);
			if(groupcount > 0)
			{
				m_exMemberListView.expandGroup(position);
			}
		}
	}
	
	public void UpdateListView()
	{
		// The adapter is null until the first PrepareAdpter.
		if (m_exMemberAdpter != null)
		{
			m_exMemberAdpter.notifyDataSetChanged();
		}
	}
		
	
	@Override
	public void onReceivePushNotification(Bundle extras, NotifyItem pushdata)
	{
		QueryUnreadCountFromWS(pushdata.nPushType);
	}

	View.OnClickListener m_OnGoBack =new View.OnClickListener(){	
		@Override
		public void onClick(View v)
		{	
			AddMemberActivity.this.onBackPressed();
		}
	};

	View.OnClickListener m_OnAdd = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{			
			// Walks every child row in the current adapter. A selected buddy is added unless its
			// account is in m_linkmap. A selected group is expanded into its stored members,
			// filtered and put into m_linkmap, so overlapping groups add each account once.
			// Example: if groups A {x,y} and B {y,z} are both selected, A adds x and y, and B is
			// filtered down to z.
			ArrayList<BuddyItem> arList = new ArrayList<BuddyItem>();
			arList.clear();

			ArrayList<BuddyItem> info;
			int iGroupSize = m_exMemberListView.getExpandableListAdapter().getGroupCount();
			
			for(int i = 0; i < iGroupSize; i++)
			{
				int size = m_exMemberListView.getExpandableListAdapter().getChildrenCount(i);
				for(int j = 0; j < size; j++)
				{
					BuddyItem  tmpinfo = (BuddyItem) m_exMemberListView.getExpandableListAdapter().getChild(i, j);
					if(tmpinfo.bSelect && tmpinfo.bGroupType == false)
					{
						if(!IsContainMember(tmpinfo))
						{
							arList.add(tmpinfo);
						}
					}
					else if(tmpinfo.bSelect && tmpinfo.bGroupType)
					{
						info = ParseGroupMember(UtilityMagnager.GetApi(m_Context).QueryGroupMemberListTableFromDB(tmpinfo.strAccount));
						int memberSize = info.size();
						for(int Cnt = 0;Cnt < memberSize; Cnt++)
						{
							info.get(Cnt).bIsChairman = false;
							m_linkmap.put(info.get(Cnt).strAccount,info.get(Cnt));
						}
						if(memberSize > 0)arList.addAll(info);
					}
				}
			}
			
			// Mode 101 shows a progress dialog and sends the list to the server, and the reply
			// arrives in OnSearchBuddyResult. Any other mode wraps the list as element 0 of
			// "MemberList", which matches what ParseIntent reads. An empty selection just closes
			// with RESULT_OK.
			if(arList.size() > 0)
			{
				if(m_nViewMode == 101)
				{
					// Any earlier dialog is dismissed first, so the field never drops a dialog
					// that is still showing.
					StopProgressDlg();
					m_ProgressDialog = ProgressDialog.show(m_Context, "", AppConfig.GetInfo().getString(R.string.inserting), false,false);
					UtilityMagnager.GetApi(m_Context).AddNewBuddyFromWS(arList);
				}
				else
				{
					Intent it = new Intent();
					Bundle b = new Bundle();
					ArrayList list = new ArrayList();
					list.add(arList);										
					b.putParcelableArrayList("MemberList", list);
					it.putExtras(b);
					BackTo(RESULT_OK, it);
				}
			}
			else
				BackTo(RESULT_OK,new Intent());
		}
	};
	

	TextView.OnEditorActionListener m_OnEditorAction = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{		
			// Only the search action is handled. The method returns false in every case, so the
			// editor's default handling still runs.
			if(EditorInfo.IME_ACTION_SEARCH == actionId)
			{
				Boolean bDoNext = true;
				HideKeyBoard();
				// Hidden keywords in the search box show diagnostic dialogs instead of searching
				if(m_nViewMode == 101)
				{
					if(m_editSearch.getText().toString().contains(VERSION_CODE))
					{
						showAlertDialog("Version Info", "Version\uff1a" + AppConfig.GetInfo().GetAppVersion()).show();
						bDoNext = false;			
					}
					else if(m_editSearch.getText().toString().contains(USER_INFO))
					{
						String strMyAcc = "UnKnown";
						String strMyNickName = "UnKnown";
						SharedPreferences sharedPrefs = AppConfig.GetInfo().getSharedPreferences();
						if (sharedPrefs != null)
						{
							strMyAcc = sharedPrefs.getString("IMAccount", "UnKnown");
							strMyNickName = sharedPrefs.getString("IMNickname", "UnKnown");
						}
						String STR_ID = AppConfig.GetInfo().getString(R.string.account_subject) + strMyAcc + "\n" + AppConfig.GetInfo().getString(R.string.nick_name_subject) + strMyNickName;
						showAlertDialog("User Info", STR_ID).show();
						bDoNext = false;	
					}
					else if(m_editSearch.getText().toString().contains(CONN_SITE))
					{
						String msgServer = ImFgManager.GetApi().GetConnSite(m_Context, "MsgServer");
						String FileUpServer = ImFgManager.GetApi().GetConnSite(m_Context, "FileUpLoad");
						String FileDownServer = ImFgManager.GetApi().GetConnSite(m_Context, "FileDownLoad");
						showAlertDialog("Connect Site", "Web" + "Server :\n" + msgServer + "\nFileUp" + "Server :\n" + FileUpServer + "\nFileDown" + "Server :\n" + FileDownServer).show();
						bDoNext = false;
					}
				}
				
				if(bDoNext)
				{
					// This dialog is dismissed by StopProgressDlg when OnSearchBuddyResult
					// receives the reply.
					m_ProgressDialog = ProgressDialog.show(m_Context, AppConfig.GetInfo().getString(R.string.friend_searching), AppConfig.GetInfo().getString(R.string.please_wait), false, false);
					UtilityMagnager.GetApi(m_Context).SearchBuddyFromWS(m_editSearch.getText().toString());
				}
			}
			return false;
		}
	};

	View.OnClickListener m_OnCancel =new View.OnClickListener(){	
		@Override
		public void onClick(View v)
		{
			HideKeyBoard();
			m_editSearch.setText("");
			AdjustSearchBarPosition();
			m_nSelectCount = 0;
			UpdateSelectCount();
			// Puts the stored group and child lists back into the adapter and rebuilds the view,
			// undoing the empty lists that afterTextChanged installed.
			PrepareAdpter(m_arGroupList, m_arChildList);
			UpdateView();
		}
	};

	ExpandableListView.OnChildClickListener m_OnChildClick = new ExpandableListView.OnChildClickListener()
	{		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id)
		{
			// Toggling changes the BuddyItem held in the adapter's list, and that flag is what
			// m_OnAdd reads later. getChildView gets the clicked view as convertView so the row is
			// redrawn in place. Returning true consumes the click.
			BuddyItem info =(BuddyItem) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
			
			if(info != null)
			{
				if(info.bSelect)
				{
					info.bSelect = false;
					m_nSelectCount--;
				}
				else
				{
					info.bSelect = true;
					m_nSelectCount++;
				}
				parent.getExpandableListAdapter().getChildView(groupPosition, childPosition, false, v, parent);
			}
			
			UpdateSelectCount();
			return true;
		}
	};
	
	public AlertDialog showAlertDialog(String str_title, String str_msg)
	{
		// The dialog is only built here. Callers must call show() themselves.
		return  new AlertDialog.Builder(m_Context)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(str_title)
			.setMessage(str_msg)
			.setPositiveButton(AppConfig.GetInfo().getString(R.string.button_label_ok), null)
			.create();
	}
	
	public void StopProgressDlg()
	{
		// Does nothing when no dialog is open, so it can be called on every reply.
		if (m_ProgressDialog != null)
		{
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Any edit installs fresh empty lists in the adapter, so earlier results and selections
		// vanish until a search result or a cancel arrives. m_arGroupList and m_arChildList
		// themselves are left unchanged.
		if(m_exMemberAdpter != null)
		{
			ArrayList<ArrayList<BuddyItem>> groupchild$ = new ArrayList<ArrayList<BuddyItem>>();
			List<String> groupString = new ArrayList<String>();
			groupchild$.clear();
			groupString.clear();
			m_exMemberAdpter.SetChildList(groupchild$);
			m_exMemberAdpter.SetGroupList(groupString);
			
		}
		m_nSelectCount = 0;
		UpdateSelectCount();
		UpdateListView();
		
		// The search bar is repositioned only once the text is empty.
		if(s.length() <= 0)
		{
			AdjustSearchBarPosition();
		}
	}
	
	public ArrayList<BuddyItem> ParseGroupMember(ArrayList<BuddyItem> memlist)
	{
		// With a non-empty map it returns a new list without the known accounts; otherwise it
		// returns the same list instance. Example: with the map holding {a} and the input [a,b],
		// the result is [b].
		if(m_linkmap != null && m_linkmap.size() > 0)
		{
			ArrayList<BuddyItem> infolist = new ArrayList<BuddyItem>();
			infolist.clear();
			int loop = memlist.size();
			Log.d("WelreTixIm", "ParseGroupMember Cnt=" + String.valueOf(loop));
			for(int i = 0; i < loop; i++)
			{
				if(!m_linkmap.containsKey(memlist.get(i).strAccount))
				{
					infolist.add(memlist.get(i));
				}
			}
			Log.d("WelreTixIm", "ParseGroupMember Parse OK");
			return infolist;
		}
		else
		{
			return memlist;
		}
	}

	
	public Boolean IsContainMember(BuddyItem buddy)
	{
		Boolean isExit = false;
		// Returns false whenever the map is empty.
		if(m_linkmap != null && m_linkmap.size() > 0)
		{
			if(m_linkmap.containsKey(buddy.strAccount))
			{
				isExit = true;
			}
		}
		return isExit;
	}

	@Override
	public void OnSearchBuddyResult(Byte msgType, ArrayList<BuddyItem> arBuddyList, String strSubErrCode, String strAlertMsg)
	{
		StopProgressDlg();
		// This sub-code is checked before the message type. strSubErrCode must be non-null. The
		// branch posts message 9995 with an error title and the alert text plus a restart note,
		// and leaves the list untouched.
		if (strSubErrCode.equals("0004"))
		{
			Message msg = m_BaseHandler.obtainMessage();
			msg.what = 9995;
			Bundle b = new Bundle();				
			b.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
			b.putString("Dlg_msg", strAlertMsg + AppConfig.GetInfo().getString(R.string.restart_app));
			msg.setData(b);
			m_BaseHandler.sendMessage(msg);
			return;
		}

		if (msgType == ServerRespDefine.RESP_SEARCH_BUDDYS_SUCCESS)
		{
			//update buddylist				
			if(arBuddyList != null)
			{
				
				// A search success shows one "search result" group, filtered of known accounts.
				// Message 204 is posted even when arBuddyList is null, and in that case the
				// adapter is left as it was.
				List<String> groupString = new ArrayList<String>();
				ArrayList<ArrayList<BuddyItem>> groupchild$ = new ArrayList<ArrayList<BuddyItem>>();

				groupString.add(AppConfig.GetInfo().getString(R.string.search_result));
				groupchild$.add(ParseGroupMember(arBuddyList));
				this.PrepareAdpter(groupString,groupchild$);
			}
			Message msg = m_BaseHandler.obtainMessage();
			msg.what = 204;
			m_BaseHandler.sendMessage(msg);
		}
		else if (msgType == ServerRespDefine.RESP_ADD_BUDDYS_SUCCESS)
		{
			// An add success posts message 106 with the success text and then closes the screen
			// with RESULT_OK.
			Message msg = m_BaseHandler.obtainMessage();
			msg.what = 106;
			Bundle b = new Bundle();				
			b.putString("Dlg_msg", AppConfig.GetInfo().getString(R.string.insert_friend_success));
			msg.setData(b);
			m_BaseHandler.sendMessage(msg);
			this.BackTo(RESULT_OK, new Intent());
		}
		else// invalid
		{
			// Any other type posts message 104 with the server's alert text, and the screen stays
			// open.
			Message msg = m_BaseHandler.obtainMessage();
			msg.what = 104;				
			Bundle b = new Bundle();				
			b.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
			b.putString("Dlg_msg", strAlertMsg);
			msg.setData(b);
			m_BaseHandler.sendMessage(msg);
		}
	}
}
