/*
 * Drives the screen that creates a group, or edits, closes or leaves an existing one, depending on
 * the view mode read from the launching intent. ParseIntent sets the mode, group id and name and
 * calls InitialView. InitialView fills a two-section member list: section 0 holds the chairman,
 * section 1 every other member. It then binds that list to ExpandGroupMemberAdpter, which shares
 * the same lists, so deletes made in the list are seen directly by the Done handler. Button
 * handlers send create, update or delete requests through UtilityMagnager and show a progress
 * dialog. The server replies arrive in OnGroupViewResponse and OnHttpResponse, which close the
 * dialog and either post a message to m_BaseHandler or finish with a result.
 */
package com.dorbeza.string;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupViewSettingActivity extends ImBaseActivity {

	/**
	 * Upper bound on section 1, the members other than the chairman; both the Done and Add
	 * handlers check it, and getGroupView shows it as the divisor in the header count.
	 */
	public static final int GROUP_MEMBER_LIMIT = 99; 
	//因群組至少3人以上，才能建立，因此除却自己，成員至少需2人
	public static final int GROUP_MEMBER_LOW_LIMIT = 3; 
	
	/**
	 * Maximum group name length, kept by m_TextChange, which cuts the text back to this many
	 * characters.
	 */
	private static final int GROUP_NAME_LENGTH_LIMIT = 20;
	
	/**
	 * These labels are read through AppConfig once, when the class is first loaded, so AppConfig
	 * must already be able to resolve resources by then.
	 */
	private static final String TITLE_CREATE = 
			AppConfig.GetInfo().getString(R.string.MeetingRoomAdd_title);
	private static final String TITLE_SETTING = 
			AppConfig.GetInfo().getString(R.string.setup_meetroom);
	private static final String STRING_CREATE =
			AppConfig.GetInfo().getString(R.string.insert_meetroom_member);
	private static final String STRING_ADD =
			AppConfig.GetInfo().getString(R.string.insert_member);
	private static final String STRING_CLOSE =
			AppConfig.GetInfo().getString(R.string.close_meetroom);
	private static final String STRING_GETOUT =
			AppConfig.GetInfo().getString(R.string.quit_meetroom);
	
	
	private TextView m_tvTitle = null;
	private EditText m_editName = null;
	private Button m_btnCancel = null;
	private Button m_btnDone = null;
	private Button m_btnAddBuddy = null;
	private Button m_btnClose = null;
	private ExpandableListView m_exGroupMemberListView = null;
	/**
	 * Built once in PrepareAdpter and then reused; later calls only swap its list references.
	 */
	private ExpandGroupMemberAdpter m_exGroupMemberAdpter = null;
	/**
	 * Section titles loaded by IniGroupList from a string-array resource; onActivityResult
	 * compares its size with m_arChildList to make sure both sections exist.
	 */
	private List<String>  m_arGroupList = new ArrayList<String>();
	/**
	 * Index 0 is the chairman section and index 1 the member section, and the adapter holds this
	 * same list object, so removals made in the adapter change it here too.
	 */
	private ArrayList<ArrayList<BuddyItem>>  m_arChildList = new ArrayList<ArrayList<BuddyItem>>();
	/**
	 * Snapshot of the section-1 members as loaded, which the update branch of m_OnDone compares
	 * against to find added and removed accounts.
	 */
	private ArrayList<BuddyItem> m_arOldMemberList = new ArrayList<BuddyItem>();
	/**
	 * 111 selects the create layout and create request; 113 hides Done and Add and relabels Close;
	 * any other value gets the editable settings layout.
	 */
	private int m_nViewMode = 0;
	
	private ProgressDialog m_ProgressDialog = null;
	private InputMethodManager m_InputMethodManager = null;
	private String m_strGroupName = "";
	private String m_strGroupId = "";
	/**
	 * Own account from shared preferences, or empty if there are none; isChildSelectable uses it
	 * to keep the user's own row from being clicked.
	 */
	private String m_strMySelf = "";
	/**
	 * When true, getChildView greys out and disables every delete button.
	 */
	private Boolean m_bGroupIsClose = false;
	
	/**
	 * Registered with UtilityMagnager in onCreate and again in onResume; only message 2001 is
	 * handled here.
	 */
	protected Handler m_Handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	    	int nMsg = msg.what;
	    	if(nMsg == 2001) // 會議室關閉
	    	{
	    		// The progress dialog is closed first so that the modal alert is not shown
	    		// underneath it.
	    		StopProgressDlg();
	    		AlertDialog DeleteDialog = new AlertDialog.Builder(m_Context).create();
				DeleteDialog.setTitle(AppConfig.GetInfo().getString(R.string.attention));
				DeleteDialog.setMessage(AppConfig.GetInfo().getString(R.string.meetroom_closed));
				DeleteDialog.setCancelable(false);
				DeleteDialog.setCanceledOnTouchOutside(false);
				DeleteDialog.setButton(AppConfig.GetInfo().
						getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes with result code 9996 and an empty intent, so the caller can
						// tell this outcome from a plain cancel.
						setResult(9996, new Intent());
						finish();
						overridePendingTransition(R.anim.anim_translate_l2c, 
								R.anim.anim_translate_c2r);
					}
				});
				DeleteDialog.show();
	    	}
		}
	};
	
	View.OnClickListener m_OnCancel = new View.OnClickListener(){
		 @Override
		 public void onClick(View v){
			 onBackPressed();
		 }
	};
	
	/**
	 * Validates the member count and the name, then in mode 111 sends a create request; in any
	 * other mode it works out which members were added or removed and sends an update only if
	 * something changed.
	 */
	View.OnClickListener m_OnDone = new View.OnClickListener(){
		 @Override
		 public void onClick(View v){
			
			 // Counts section 1 only, so the chairman is not included; with one other member, 1 is
			 // below 3 - 1 = 2 and the under-minimum alert is shown.
			 int nTotalCnt = m_arChildList.get(1).size();
			 
			 String strAlert = "";
			 if(nTotalCnt  > GROUP_MEMBER_LIMIT)
			 {
				 // The check fails only at 100 or more members, and the alert reports that number:
				 // 99 + 1 = 100.
				 int nCnt = GROUP_MEMBER_LIMIT +1;
				 strAlert = String.format(AppConfig.GetInfo().getString(R.string.meetroom_member_above_max),nCnt);
			 }
			 else if(nTotalCnt < GROUP_MEMBER_LOW_LIMIT - 1)
			 {
				 strAlert = String.format(
						 AppConfig.GetInfo().getString(R.string.meetroom_member_under_min),GROUP_MEMBER_LOW_LIMIT);
			 }
			 else if(m_editName.length() <=0)
			 {
				 strAlert = String.format(
						 AppConfig.GetInfo().getString(R.string.meetroom_name_empty));
			 }
			 
			 // Only the first failing check leaves a message, so at most one alert is shown, and
			 // nothing is sent to the server.
			 if(strAlert.length()>0)
			 {
				 ImFgManager.GetApi().newAlertDialog(m_Context, 
						 AppConfig.GetInfo().getString(R.string.attention),
						 strAlert,
						 null).show();
				 return;
			 }
			 
			 // Any earlier progress dialog is closed before a new one replaces the field, so the
			 // old one does not stay on screen.
			 StopProgressDlg();
			 //CreateGroup
			 if(m_nViewMode == 111)
			 {
				 m_ProgressDialog = ProgressDialog.show(m_Context, 
				    		"",AppConfig.GetInfo().getString(R.string.meetroom_inserting), false, false);
				 // In create mode InitialView always puts exactly one creator item into section 0,
				 // so index 0 exists here.
				 BuddyItem item = m_arChildList.get(0).get(0);
				 UtilityMagnager.GetApi(m_Context).CreateGroupToWS(m_editName.getText().toString(), 
						 								   item.strAccount, 
						 		                           item.strNickName,
						 		                           m_arChildList.get(1));
			 }
			 else //UPDATE
			 {
				 m_ProgressDialog = ProgressDialog.show(m_Context,
				    		"",AppConfig.GetInfo().getString(R.string.meetroom_updating), false, false);
				 
				 // The new lists are already empty; the clear calls change nothing.
				 ArrayList<BuddyItem> arUpdateDelete = new ArrayList<BuddyItem>();
				 arUpdateDelete.clear();
				 ArrayList<BuddyItem> arCurrentMember = new ArrayList<BuddyItem>();
				 arCurrentMember.clear();
				 arCurrentMember.addAll(m_arChildList.get(1));
				 
				 // Works on a copy of section 1: each old account found in it is removed once, so
				 // what is left are additions, and old accounts that were not found are deletions.
				 // Example: old [A,B,C] and current [B,C,D] give deletions [A] and additions [D].
				 int nOldMemberCnt = m_arOldMemberList.size();
				 int nCurrentCnt = 0;
				 for(int i=0; i<nOldMemberCnt; i++)
				 {
					 String strOldAccount = m_arOldMemberList.get(i).strAccount;
					 nCurrentCnt = arCurrentMember.size();
					 Boolean bFound = false;
					 for(int j =0; j<nCurrentCnt; j++)
					 {
						 if(arCurrentMember.get(j).strAccount.equals(strOldAccount))
						 {
							 arCurrentMember.remove(j);
							 bFound = true;
							 break;
						 }
					 }
					 // When the same account appears twice in the current list, only one copy is
					 // removed, so the second copy still counts as an addition.
					 if(bFound == false)
					 {
						 arUpdateDelete.add(m_arOldMemberList.get(i));
					 }
				 }
				 
				 // Nothing is sent when the name is unchanged and both lists are empty; the dialog
				 // just opened is closed and the screen goes back as on Cancel.
				 String strName = m_editName.getText().toString();
				 //判斷若啥都沒變的話，就不要更新了
				 if(m_strGroupName.equals(strName) && 
						 arCurrentMember.size()==0 && arUpdateDelete.size()== 0 )
				 {
					 StopProgressDlg();
					 onBackPressed();
				 }
				 else
				 {
					 // The reply comes back through OnGroupViewResponse, which closes the progress
					 // dialog.
					 UtilityMagnager.GetApi(m_Context).UpdateGroupToWS(m_strGroupId, 
							                         strName, 
							                         arCurrentMember,
							                         arUpdateDelete); 
				 }
			 }
		 }
	};
	
	/**
	 * Opens AddMemberActivity with request code 102 and passes every current member from both
	 * sections, so that screen can tell which accounts are already in the group.
	 */
	View.OnClickListener m_OnAddBuddy = new View.OnClickListener(){
		 @Override
		 public void onClick(View v){
			 
			 // The same 100-or-more check as in m_OnDone, so the picker cannot be opened once the
			 // group is already over the limit.
			 int nTotalCnt = m_arChildList.get(1).size();
			 
			 if(nTotalCnt > GROUP_MEMBER_LIMIT)
			 {
				 int nCnt = GROUP_MEMBER_LIMIT +1;
				 String strAlert = String.format(
						 AppConfig.GetInfo().getString(R.string.meetroom_member_above_max),nCnt);
				 ImFgManager.GetApi().newAlertDialog(m_Context, 
				            "\u6ce8\u610f", 
				            strAlert, 
				            null).show();
				 return;
			 }
			 
			 Bundle mBundle = new Bundle();
			 mBundle.putInt("ViewType", 102);
			 
			  ArrayList<BuddyItem> arOldMember = new ArrayList<BuddyItem>();
			  arOldMember.clear();
			  // Joins the chairman and member sections into one flat list.
			  int nCnt = m_arChildList.size();
			  for(int i=0; i<nCnt; i++)
			  {
				  arOldMember.addAll(m_arChildList.get(i));
			  }
			  if(arOldMember.size()>0)
			  {
				  // The flat list is wrapped as the single element of an outer list, which is the
				  // same "MemberList" layout that onActivityResult and UpdateViewByReLoadData
				  // read.
				  ArrayList arParList = new ArrayList();
				  arParList.add(arOldMember);
				  mBundle.putParcelableArrayList("MemberList", arParList);
			  }
			  
			 Intent myIntent = new Intent();
			 myIntent.putExtras(mBundle);
			 myIntent.setClass(GroupViewSettingActivity.this, AddMemberActivity.class);   			
				    		
			 // The reply comes back in onActivityResult with requestCode 102.
			 startActivityForResult(myIntent,102);
			 overridePendingTransition(R.anim.anim_translate_b2t, R.anim.anim_translate_t2u);
		 }
	};
	
	/**
	 * Builds a group-type BuddyItem from the stored id and name and asks UtilityMagnager to delete
	 * it; the reply comes back in OnHttpResponse.
	 */
	View.OnClickListener m_OnClose = new View.OnClickListener(){
		@Override 
		public void onClick(View v){
			
			BuddyItem item = new BuddyItem();
			item.strAccount = m_strGroupId;
			item.strNickName = m_strGroupName;
			item.bGroupType = true;
			// Member count covers both sections, e.g. 1 chairman + 4 members = 5.
			item.nGMemberCnt = m_arChildList.get(0).size() +  m_arChildList.get(1).size();
			
			String strMsg = "" ;
			// Mode 112 shows the closing text; every other mode, including 113, shows the quitting
			// text.
			if(m_nViewMode == 112)
			{
				strMsg = AppConfig.GetInfo().getString(R.string.meetroom_closing);
			}
			else
			{
				strMsg = AppConfig.GetInfo().getString(R.string.meetroom_quiting);
			}
			StopProgressDlg();
			m_ProgressDialog = ProgressDialog.show(m_Context, 
		    		"",strMsg, false, false);
			
			UtilityMagnager.GetApi(m_Context).DeleteMemberFromBuddyAndGroupListByAccount(item);
		}
	};
	
	/**
	 * Returns the tapped member's account and nickname to the caller with RESULT_OK and closes the
	 * screen; rows that isChildSelectable reports as not selectable do not reach this listener.
	 */
	ExpandableListView.OnChildClickListener m_OnChildClick = new ExpandableListView.OnChildClickListener(){
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,

		int groupPosition, int childPosition, long id) {
			
			// Gets the item through the list's own adapter, so the row comes from the same lists
			// that were drawn.
			ExpandableListAdapter mAdpter = parent.getExpandableListAdapter();
			BuddyItem o = (BuddyItem)mAdpter.getChild(groupPosition, childPosition);
			
			Bundle mBundle = new Bundle();
			mBundle.putString("Account",o.strAccount);
			mBundle.putString("NickName",o.strNickName);
			mBundle.putBoolean("GroupType", false );
			mBundle.putInt("nGemberCnt", 0);
			mBundle.putBoolean("FromBuddyList", true);
		    
			Intent myIntent = new Intent();
	        myIntent.putExtras(mBundle);
	        // GroupType false and a member count of 0 mark this as a single buddy rather than a
	        // group.
	        BackToChatView(RESULT_OK,myIntent);
		    return true;
		}
	};
	
	/**
	 * Keeps the name at GROUP_NAME_LENGTH_LIMIT characters by cutting off the extra text after an
	 * alert.
	 */
	TextWatcher m_TextChange = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
                int nSize =  s.length();
                // Pasting 25 characters gives nSize 25, so characters 20 to 25 are deleted; the
                // edit calls this watcher again with length 20, which passes the check, so there
                // is no loop.
                if( nSize > GROUP_NAME_LENGTH_LIMIT)
                {
                	String strText = 
                			String.format(AppConfig.GetInfo().getString(R.string.input_msg_above_char),
                					      GROUP_NAME_LENGTH_LIMIT);
                	ImFgManager.GetApi().newAlertDialog(m_Context, 
				            AppConfig.GetInfo().getString(R.string.attention), 
				            strText, 
				            null).show();

                	String strTest = s.toString();
                	// Changes the Editable in place, so the EditText shows the shortened text at
                	// once.
                	s.delete(GROUP_NAME_LENGTH_LIMIT, nSize);
                }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
	    // The layout is inflated by hand and then given to setContentView, so the views are found
	    // on the inflated root.
	    LayoutInflater inflater = LayoutInflater.from(m_Context);
	    View viewGroupSetting = inflater.inflate(R.layout.groupsetting_view, null);
	    
	    
		m_tvTitle =  (TextView) viewGroupSetting.findViewById(R.id.textView_title);
		m_editName = (EditText) viewGroupSetting.findViewById(R.id.editText1);
		m_editName.addTextChangedListener(m_TextChange);
		m_btnCancel =(Button)  viewGroupSetting.findViewById(R.id.btn_cancel);
		m_btnCancel.setOnClickListener(m_OnCancel);
		m_btnDone =  (Button) viewGroupSetting.findViewById(R.id.btn_done);
		m_btnDone.setOnClickListener(m_OnDone);
		m_btnAddBuddy =  (Button) viewGroupSetting.findViewById(R.id.btn_add);
		m_btnAddBuddy.setOnClickListener(m_OnAddBuddy);
		m_btnClose = (Button) viewGroupSetting.findViewById(R.id.btn_close);
		m_btnClose.setOnClickListener(m_OnClose);
		
		m_exGroupMemberListView = (ExpandableListView) viewGroupSetting.
				                                findViewById(R.id.expandableListView_gmemberlist);
		// Returns true to consume group clicks, so users cannot collapse sections; expansion is
		// controlled only by ReLoadListView.
		m_exGroupMemberListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					 int groupPosition, long id) {
				return true;
			}
		});
		//不要出現預設的展開符號
		m_exGroupMemberListView.setGroupIndicator(null);
		
		setContentView(viewGroupSetting);
		
		// Read before ParseIntent so that m_strMySelf is set before the adapter first asks
		// isChildSelectable.
		SharedPreferences prefer = AppConfig.GetInfo().getSharedPreferences();
		if(prefer != null)
			m_strMySelf = prefer.getString("IMAccount","");
		
		// Registers this screen's handler so that UtilityMagnager can post message 2001 to it.
		UtilityMagnager.GetApi(m_Context).setHandler(m_Handler);

	    SettingListener();
	    // ParseIntent ends in InitialView, so it must run after every view above has been found.
	    ParseIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent){
	    super.onNewIntent(intent);
	    ParseIntent(intent);
	}
	
	// -------參數譯碼 -------------
	public void ParseIntent(Intent intent){
		
	    Bundle extras = intent.getExtras(); 
	    
	    if( extras != null){
	    	// With extras but no ViewType the mode defaults to create; Account and GroupName stay
	    	// null if they are missing.
	    	m_nViewMode = extras.getInt("ViewType", 111);
	    	m_strGroupId = extras.getString("Account");
	    	m_strGroupName = extras.getString("GroupName");
	    }
	    else
	    {
	    	m_nViewMode = 111;
	    	m_strGroupName = "";
	    	m_strGroupId = "";
	    }
	    
	    InitialView();
	}
	@Override
	protected void onResume(){
		super.onResume();
		UtilityMagnager.GetApi(m_Context).setHandler(m_Handler);
	}
	@Override
	public void onBackPressed()
	{
		if(m_nViewMode == 111)
		   BackTo(RESULT_CANCELED, new Intent());
		else
		{
			super.setResult(RESULT_CANCELED, new Intent());
		    finish();
		    overridePendingTransition(R.anim.anim_translate_l2c, R.anim.anim_translate_c2r);
		}
	}
	
	@Override
	protected void BackTo(int nResult, Intent intent){
		super.BackTo(nResult, intent);
	}
	
	/**
	 * Finishes with the given code and intent and a right-to-left slide; used for opening a chat
	 * and after a successful delete.
	 */
	protected void BackToChatView(int nResult, Intent intent){
		super.setResult(nResult, intent);
	    finish();
	    overridePendingTransition(R.anim.anim_translate_r2c, R.anim.anim_translate_c2l);
	}
	
	/**
	 * Rebuilds both sections from scratch for the current mode, then binds and expands the list;
	 * it clears m_arChildList and the old-member snapshot first so that repeated calls do not
	 * stack entries.
	 */
	public void InitialView(){
	
		ArrayList<BuddyItem> arGroupCreator = new ArrayList<BuddyItem>();
		ArrayList<BuddyItem> arGroupMember = new ArrayList<BuddyItem>();
		BuddyItem item = new BuddyItem();
		arGroupCreator.clear();
		arGroupMember.clear();
		m_arChildList.clear();
		m_arOldMemberList.clear();
		
		IniGroupList();
	
		// Create mode needs no server call: the user is the chairman and the member section starts
		// empty.
		if(m_nViewMode == 111)
	    {
			m_exGroupMemberListView.setOnChildClickListener(m_OnChildClick);
			m_tvTitle.setText(TITLE_CREATE);
			m_editName.setText("");
			m_editName.setEnabled(true);
			m_btnAddBuddy.setText(STRING_CREATE);
			
			LinearLayout.LayoutParams layParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
			m_btnAddBuddy.setLayoutParams(layParams2);
			m_btnClose.setVisibility(Button.GONE);
						      
			SharedPreferences prefer = AppConfig.GetInfo().getSharedPreferences();
			if(prefer != null){
				// If preferences are missing, the creator item keeps the BuddyItem defaults and is
				// not marked as chairman.
				item.strAccount = prefer.getString("IMAccount","UnKnow");
				item.strNickName = prefer.getString("IMNickname","UnKnow");
				item.bIsChairman = true;
			}
			arGroupCreator.add(item);
			arGroupMember.clear();   
	    }
	    else 
	    {
	    	// The dialog stays up until OnGroupViewResponse closes it.
	    	m_ProgressDialog = ProgressDialog.show(m_Context,"",
        		AppConfig.GetInfo().getString(R.string.reading), false, false);
        	
        	// Asks the server for the group while the local database fills the list right away
        	// below; a successful reply is posted as message 206 carrying the server's member
        	// list.
        	UtilityMagnager.GetApi(m_Context).GetGroupInfoFromWS(m_strGroupId);
        	
        	// Mode 113 is read-only: name disabled, Done hidden, Add removed, and the Close button
        	// widened to fill the row.
        	if(m_nViewMode == 113)
        	{
        		m_editName.setEnabled(false);
        		m_btnDone.setVisibility(Button.INVISIBLE);
        		m_btnClose.setText(STRING_GETOUT);
        		m_btnAddBuddy.setVisibility(Button.GONE);
        		
        		LinearLayout.LayoutParams layParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        		m_btnClose.setLayoutParams(layParams2);
        	}
        	else
        	{
        		m_editName.setEnabled(true);
        		m_btnAddBuddy.setText(STRING_ADD);
        		m_btnClose.setText(STRING_CLOSE);
        		m_btnAddBuddy.setVisibility(Button.VISIBLE);
        	}
        	m_exGroupMemberListView.setOnChildClickListener(m_OnChildClick);
			
			m_tvTitle.setText(TITLE_SETTING);
		
			m_btnCancel.setBackgroundResource(R.drawable.button_bg_back_image_pressed);
		    m_editName.setText(m_strGroupName);
		
		    arGroupCreator.clear();//為了讓自己放到清單的最上面，一開始先空第一筆
		    arGroupMember.clear();

		    // Replaces the empty list made above with the database result, which becomes section
		    // 1.
		    arGroupMember = UtilityMagnager.GetApi(m_Context).
	    		        QueryGroupMemberListTableFromDB(m_strGroupId);
		   
		    int nCnt = arGroupMember.size();
		    // Moves the first chairman found into section 0; the loop breaks right after the
		    // removal, so the index shift does not skip any items.
		    for(int i=0; i<nCnt; i++)
		    {
		    	if(arGroupMember.get(i).bIsChairman)
		    	{
		    		arGroupCreator.add(arGroupMember.get(i));
		    	    arGroupMember.remove(i);
		    	    break;
		    	}
		    }
		    // The snapshot holds members without the chairman, which matches what m_OnDone
		    // compares against section 1.
		    m_arOldMemberList.addAll(arGroupMember);
	    }
	  
	   // Order matters: index 0 must be the chairman section and index 1 the member section, as
	   // the adapter and handlers expect.
	   m_arChildList.add(arGroupCreator);
	   m_arChildList.add(arGroupMember);
    
	   PrepareAdpter(m_arGroupList,m_arChildList);
       ReLoadListView();
       UpdateView();
	}
	
	public void IniGroupList(){
		
		Resources res = m_Context.getResources();
		// Arrays.asList gives a fixed-size list; it is only read here.
		m_arGroupList =  Arrays.asList(res.getStringArray(R.array.groupmember_section));
	}
	
	//預設第0個群組是創會員，1群組為成員
	public void PrepareAdpter(List<String> arGroupList,
         ArrayList<ArrayList<BuddyItem>> arChildList){
		
		// The view mode is passed only on first construction, so the adapter keeps that mode even
		// if a later intent changes m_nViewMode.
		if( m_exGroupMemberAdpter ==null)
			m_exGroupMemberAdpter = new ExpandGroupMemberAdpter(m_Context,m_arGroupList,m_arChildList,m_nViewMode);
		else
		{
			m_exGroupMemberAdpter.SetGroupList(arGroupList);
			m_exGroupMemberAdpter.SetChildList(arChildList);
		}
	}
	
	public void ReLoadListView(){
		//在這邊只開展開，不要隱藏已展開的。
	   m_exGroupMemberListView.setAdapter(m_exGroupMemberAdpter);
	   // setAdapter resets expansion, so each section that has rows is expanded again; empty
	   // sections stay collapsed, and because group clicks are consumed they cannot be opened by
	   // hand.
	   int nGroupCnt =  m_exGroupMemberListView.
			   getExpandableListAdapter().
			   getGroupCount();
	   
	   for(int i =0; i<nGroupCnt; i++)
	   {
		   int nChildCnt = m_exGroupMemberListView.
				              getExpandableListAdapter().
				              getChildrenCount(i);
		   if(nChildCnt >0 )
			   m_exGroupMemberListView.expandGroup(i);
	   }
	}
	
	/**
	 * Rebinds and re-expands the list, then tells the adapter its data changed so the header
	 * counts are drawn again.
	 */
	public void UpdateListView(){
		ReLoadListView();
		if(m_exGroupMemberAdpter !=null)
			m_exGroupMemberAdpter.notifyDataSetChanged();
	}
	
	@Override
	public void UpdateViewByReLoadData(Bundle bBundle){
		
		// A null bundle leaves the current lists as they are.
		if(bBundle == null ) return;
	
		BuddyItem wnerItem = new BuddyItem();
		ArrayList<BuddyItem> arWoner = new ArrayList<BuddyItem>();
		arWoner.clear();

		// Expects the "MemberList" layout: an outer list whose first element is the member list.
		ArrayList arBuddyListOfList = bBundle.getParcelableArrayList("MemberList");
		ArrayList<BuddyItem> arBuddyList = (ArrayList<BuddyItem>) arBuddyListOfList.get(0);
		int nCnt = arBuddyList.size();
		   
		// Moves the first chairman into section 0, the same split that InitialView makes for
		// database rows.
		for(int i=0; i<nCnt; i++)
		{
			if(arBuddyList.get(i).bIsChairman)
			{
				arWoner.add(arBuddyList.get(i));
				arBuddyList.remove(i);
				break;
			}
		}
		   
		// Replaces both sections and the old-member snapshot, so a later update is compared
		// against this list and not the database copy.
		m_arChildList.clear();
		m_arChildList.add(arWoner);
		m_arChildList.add(arBuddyList);
		m_arOldMemberList.clear();
		m_arOldMemberList.addAll(arBuddyList);
		   
		PrepareAdpter(m_arGroupList,m_arChildList);
	    UpdateListView();
	}

	//--------結束動畫
	public void StopProgressDlg(){
    	if(m_ProgressDialog != null){
    		m_ProgressDialog.dismiss();
    		m_ProgressDialog = null;
    	}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go to the base class, whatever the request code.
        if (resultCode == RESULT_OK) {

            if (requestCode == 102) {

                Bundle mBundle = data.getExtras();
                ArrayList<BuddyItem> arAddMemList = null;
                if (mBundle != null) {
                	ArrayList arParList = mBundle.getParcelableArrayList("MemberList");
                	// The added members are taken only when the outer list has exactly one
                	// element.
                	int nListCnt = arParList.size();
                	if(nListCnt== 1)
                		arAddMemList = (ArrayList<BuddyItem>) arParList.get(0);
                	
                	// Appends only when both sections exist, i.e. m_arChildList has as many
                	// entries as there are section titles.
                	if(m_arChildList.size() == m_arGroupList.size())
                	   m_arChildList.get(1).addAll(arAddMemList);
                    //當收到返回值，把資料放到清單上，然後更新清單到画面上
                	PrepareAdpter(m_arGroupList,m_arChildList);
                	UpdateListView();
               }
            }
        }
        else
        {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	//群組建立、更新與讀取的回應
	@Override
	public void OnGroupViewResponse(Byte bstrMsgType, String strGID,//
			 String strGName,ArrayList<BuddyItem> arMember, String strMemberCnt,//
			 String strCountNonePay){
		
		// Every reply closes the progress dialog first, including reply types that none of the
		// branches below handle.
		StopProgressDlg();
		// A successful create or update posts a success notice as message 106 and then leaves the
		// screen.
		if((bstrMsgType == ServerRespDefine.RESP_CREATE_GROUP_SUCCESS) ||
		   (bstrMsgType == ServerRespDefine.RESP_UPDATE_GROUP_SUCCESS	))
		{
			String strMsg = "";
			
			if(m_nViewMode == 111)
				strMsg = AppConfig.GetInfo().getString(R.string.meetroom_insert_success);
			else
				strMsg = AppConfig.GetInfo().getString(R.string.meetroom_updat_success);
			
			 Message message = m_BaseHandler.obtainMessage();
		     message.what = 106;
		   	 Bundle mBundle_a = new Bundle();
		   	 mBundle_a.putString("Dlg_msg", strMsg);
		   	 message.setData(mBundle_a);
		     m_BaseHandler.sendMessage(message);
			
		    // Create mode goes back through BackTo; update returns RESULT_OK with the group's data
		    // so the caller can open it.
		    if(m_nViewMode==111)
		    	BackTo(RESULT_CANCELED, new Intent());
		    else
		    {
		    	// The member count is read through UtilityMagnager by group id rather than from
		    	// the lists on this screen.
		    	int nMemberCnt =   UtilityMagnager.GetApi(m_Context).GetGroupMemberCount(strGID);
		    	Intent myIntent = new Intent();
			    Bundle mBundle = new Bundle();
			    mBundle.putString("Account",strGID);
			    mBundle.putString("NickName",strGName);
			    mBundle.putBoolean("GroupType", true );
			    mBundle.putInt("nGemberCnt", nMemberCnt);
			    mBundle.putBoolean("FromBuddyList", true);
			    myIntent.putExtras(mBundle);
			    setResult(RESULT_OK,myIntent);
			    finish();
			    overridePendingTransition(R.anim.anim_translate_l2c, R.anim.anim_translate_c2r);
			    
		    }
		}
		else if(bstrMsgType == ServerRespDefine.RESP_GET_GROUPINFO_SUCCESS && arMember != null)
		{
			// Wraps arMember the same way UtilityMagnager's readers expect, as the single element
			// of a "MemberList" list, and posts it as message 206.
			Bundle bBundle = new Bundle();
			
			ArrayList arParList = new ArrayList();
			arParList.add(arMember);
			bBundle.putParcelableArrayList("MemberList", arParList);
			
			Message message = m_BaseHandler.obtainMessage();
		    message.what = 206;
		    message.setData(bBundle);
		    m_BaseHandler.sendMessage(message);
		}
		else if((bstrMsgType == ServerRespDefine.RESP_GET_GROUPINFO_ERROR) ||
				(bstrMsgType == ServerRespDefine.RESP_CREATE_GROUP_ERROR)||
				(bstrMsgType == ServerRespDefine.RESP_UPDATE_GROUP_ERROR)||
				(bstrMsgType == ServerRespDefine.RESP_NETWORK_ERROR) ||
				(bstrMsgType == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED))	
		{
			// Every listed error type posts message 104 with the error title and strCountNonePay
			// as the text.
			Message message = m_BaseHandler.obtainMessage();
		    message.what = 104;
		    Bundle mBundle = new Bundle();
		    mBundle.putString("Dlg_title", 
	  				   AppConfig.GetInfo().getString(R.string.error));
		    mBundle.putString("Dlg_msg",strCountNonePay);
		    message.setData(mBundle);			
		    m_BaseHandler.sendMessage(message);
		 }
	}
	
	//多人刪除的回應
	@Override
	public void OnHttpResponse(Byte bstrMsgType,String strErrorCode,String strErrorMsg){
		
		// Handles the reply to the close or leave request sent from m_OnClose.
		StopProgressDlg();
		String strErMsg = strErrorMsg;
		
		// Error code "0004" is checked before the reply type and returns early; it posts message
		// 9995 with the restart-app text added to the server's message.
		if(strErrorCode.equals("0004"))
		{
		    Message message = m_BaseHandler.obtainMessage();
	        message.what = 9995;
		    Bundle mBundle = new Bundle();
		    mBundle.putString("Dlg_title", 
						    	AppConfig.GetInfo().getString(R.string.error));
		    strErMsg = strErMsg+AppConfig.GetInfo().getString(R.string.restart_app);
			mBundle.putString("Dlg_msg",strErMsg);
			message.setData(mBundle);			
			m_BaseHandler.sendMessage(message);
		    return;
		}

		// On success a notice is posted and the screen finishes with code 9997 and an empty
		// intent.
		if(bstrMsgType == ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS)
		{
		    Message message = m_BaseHandler.obtainMessage();
	        message.what = 106;
	        Bundle mBundle = new Bundle();
		    mBundle.putString("Dlg_msg",
		    		AppConfig.GetInfo().getString(R.string.button_done));
			message.setData(mBundle);	
			m_BaseHandler.sendMessage(message);
			// The notice is posted to m_BaseHandler before finishing, so it is handled as a queued
			// message rather than shown here.
			BackToChatView(9997,new Intent());
		}
		else if((bstrMsgType == ServerRespDefine.RESP_DELETE_BUDDYS_ERROR) ||
		(bstrMsgType == ServerRespDefine.RESP_NETWORK_ERROR) ||
		(bstrMsgType == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED)	){
		
		    // Delete and network errors post message 104 with the server's error text.
		    Message message = m_BaseHandler.obtainMessage();
	        message.what = 104;
		    Bundle mBundle = new Bundle();
		    mBundle.putString("Dlg_title", 
		    			       AppConfig.GetInfo().getString(R.string.error));
		    mBundle.putString("Dlg_msg",strErrorMsg);
			message.setData(mBundle);			
			m_BaseHandler.sendMessage(message);
		}
	}
	
	// ---------自處裡函數 ----------------------
	private class ExpandGroupMemberAdpter extends BaseExpandableListAdapter {
        /**
         * Holders are reused across rows; each get*View call sets the field to the holder of the
         * row it is drawing.
         */
        private ItemHolder m_ItemHolder = null;
        private HeaderHolder m_HeaderHolder = null;
        private Context context;
        
        private List<String> arGroupList = null;
        private ArrayList<ArrayList<BuddyItem>>  arChildList = null;
        /**
         * Fixed at construction; SetGroupList and SetChildList do not change it.
         */
        private int nViewMode = 111;
        
        /**
         * Stores references, not copies, so changes to the activity's lists show up here and the
         * other way round.
         */
        public ExpandGroupMemberAdpter(Context context,List<String> arGroupList,
         ArrayList<ArrayList<BuddyItem>>  aChildList,int nViewMode) {
                this.context = context;
                this.arGroupList = arGroupList;
                this.arChildList = aChildList;
                this.nViewMode = nViewMode;
        }
        
        public void SetGroupList(List<String> arGroupList)
        {
        	this.arGroupList = arGroupList;
        }
        
        public void SetChildList(ArrayList<ArrayList<BuddyItem>> arChildList)
        {
        	this.arChildList = arChildList;
        }
        
        
        /**
         * A null list gives zero sections.
         */
        public int getGroupCount() {
                if(arGroupList != null)
                  return arGroupList.size();
                else
                  return 0;
        }

        /**
         * Positions past the end of the list give zero children instead of an error.
         */
        public int getChildrenCount(int groupPosition) {
                if(arChildList != null && 
                   arChildList.size() > groupPosition)
                    return arChildList.get(groupPosition).size();   
                else
                    return 0;
        }

        public Object getGroup(int groupPosition) {
                if(arGroupList != null && arGroupList.size() > groupPosition)
                  return arGroupList.get(groupPosition);
                else
                  return null;
        }

        /**
         * Guards only the section index; a child index out of range still throws.
         */
        public Object getChild(int groupPosition, int childPosition) {
                if(arChildList != null && arChildList.size() > groupPosition)
                      return arChildList.get(groupPosition).get(childPosition);
                else
                    return null;
        }

        /**
         * Ids are plain positions and hasStableIds is false, so rows are matched by position after
         * each change.
         */
        public long getGroupId(int groupPosition) {
                return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
        }
        
        public boolean hasStableIds() {
                return false;
        }

        /**
         * In create mode no row is selectable; in other modes every row except the user's own
         * account is, so m_OnChildClick cannot open a chat with oneself.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
        	
        	if(nViewMode == 111)
                return false;
            else
            {
            	// getChild can return null for a missing section, but the list only asks about
            	// rows that exist.
            	BuddyItem item= (BuddyItem)   getChild(groupPosition, childPosition);
            	if(item.strAccount.equals(m_strMySelf))
            		return false;
            	else
            	    return true;
            }
        }

        /**
         * 設置每個groupItem的視圖
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflates and tags a header only when no view is being recycled; otherwise it reuses
            // the holder from the tag.
            if (convertView == null) {   
            	m_HeaderHolder = new HeaderHolder();
            	convertView = LayoutInflater.from(context).inflate(R.layout.buddylist_item_header,null);
            	m_HeaderHolder.tvTitle = (TextView) convertView .findViewById(R.id.list_header_title);
                convertView.setTag(m_HeaderHolder);
            }
            else
            {
            	m_HeaderHolder = (HeaderHolder) convertView.getTag();
            }
           
            String strTitle = arGroupList.get(groupPosition);
            String strNewTitle = strTitle;
            // Section 1's title gets a count against the limit, e.g. a title followed by "(5/99)"
            // when there are five members.
            if(groupPosition == 1)
            {
            	strNewTitle = arGroupList.get(groupPosition)+"("+
        			  String.valueOf(arChildList.get(groupPosition).size())+"/"+
        			  GROUP_MEMBER_LIMIT+")";
            }
                
            m_HeaderHolder.tvTitle.setText(strNewTitle);
            return convertView;
        }

        /**
         * 設置每個childItem的視圖
         */
        public View getChildView(int groupPosition, int childPosition,
                        boolean isLastChild, View convertView, ViewGroup parent) {
            // Same recycling pattern as getGroupView, with the row layout's three views stored in
            // the holder.
            if (convertView == null) {
            	m_ItemHolder = new ItemHolder();
            	convertView = LayoutInflater.from(context).inflate(R.layout.groupsetting_view_item,null);
            	m_ItemHolder.tvAccount = (TextView) convertView .findViewById(R.id.textView_account);
            	m_ItemHolder.tvNickName = (TextView) convertView .findViewById(R.id.textView_nickname);
            	m_ItemHolder.btnDelete = (Button) convertView .findViewById(R.id.button_delete);
                convertView.setTag(m_ItemHolder);
            }
            else   
            {
            	m_ItemHolder = (ItemHolder) convertView.getTag();
            }
            //如果已經被關閉，那就不能再展開、操作了
            if(m_bGroupIsClose)
            {
            	// Set on every call, closed or not, because recycled rows keep their earlier
            	// state.
            	m_ItemHolder.btnDelete.setAlpha(0.5f);
            	m_ItemHolder.btnDelete.setEnabled(false);
            }
            else
            {
            	m_ItemHolder.btnDelete.setAlpha(1.0f);
            	m_ItemHolder.btnDelete.setEnabled(true);
            	m_ItemHolder.btnDelete.setOnClickListener(m_Delete);
            }
            
            // Hidden rather than removed, so rows in the chairman section and in mode 113 keep the
            // same layout width.
            if(groupPosition == 0 || nViewMode == 113)//創會員不可刪除
            	m_ItemHolder.btnDelete.setVisibility(Button.INVISIBLE);
            else
            	m_ItemHolder.btnDelete.setVisibility(Button.VISIBLE);
            
            // Reads the item directly, so groupPosition and childPosition must be valid for the
            // current lists.
            String strAccount = arChildList.get(groupPosition).get(childPosition).strAccount;
            String strNickName = arChildList.get(groupPosition).get(childPosition).strNickName;
            
            m_ItemHolder.tvAccount.setText(strAccount);
            m_ItemHolder.tvNickName.setText(strNickName);
            
            // The tag holds only the child index; m_Delete always removes from section 1, where
            // the button is visible.
            m_ItemHolder.btnDelete.setTag(childPosition);
            return convertView;
         }
        
        /**
         * Removes the tapped member from section 1, which is the activity's shared list, so
         * m_OnDone later sees the removal.
         */
        View.OnClickListener m_Delete  = new View.OnClickListener(){
			@Override
			 public void onClick(View v){
				 	// The tag was set in getChildView; the Integer cast unboxes it into the child
				 	// index.
				 	int nChild = (Integer) v.getTag();
				 	
				    // Removes only when exactly two sections exist, so section 1 is always there
				    // to remove from.
				    if(arChildList.size()==2)//保護一下，不要被用光了
				    {
				     	ArrayList<BuddyItem> ar = arChildList.get(1);
				        ar.remove(nChild);
				    }
				    notifyDataSetChanged();
			 }
		};

        /**
         * Holds the views of one member row so they are not looked up again on each bind.
         */
        private class ItemHolder {
        	
            TextView tvAccount = null;
            TextView tvNickName = null;
            Button btnDelete = null;
       }
        
        /**
         * Holds the title view of one section header.
         */
        private class HeaderHolder {
        	
            TextView tvTitle=null;
       }
	}
}
