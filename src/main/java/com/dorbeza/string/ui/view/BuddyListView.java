/*
 * Shows the user's groups and buddies as sections of an expandable list, lets the user filter them
 * with a search box, and deletes them one at a time or in bulk. Two lists are shared with the
 * adapter: section headers and the members under each header. Table queries and search results
 * rebuild those lists, ReLoadListView rebinds them, and UpdateListView redraws them. An edit mode,
 * switched by ChangeButton, turns row clicks into selection toggles for bulk delete. OnResume
 * registers this view for HTTP responses and requests fresh data; OnHttpResponse turns each result
 * into a handler message.
 */
package com.dorbeza.string.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.ExpandMemberListAdapter;
import com.dorbeza.string.R;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.popupwindow.BuddyMenu_popwindows;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and as the text watcher for the search field, so
 * both kinds of callback share the fields below.
 */
public class BuddyListView extends LayoutViewBase implements View.OnClickListener, TextWatcher
{
    /**
     * Section titles from a string array resource. Index 0 heads the group section and index 1
     * heads the buddy section, so the array needs at least two entries.
     */
    private String[] GROUP_SECTION = null;

    private Button                    m_btnBackToPushMsg      = null;
    private Button                    m_btnEdit               = null;
    private Button                    m_btnDelete             = null;
    private Button                    m_btnAddBuddy           = null;
    private Button                    m_btnSearchCancel       = null;
    private EditText                  m_editSearch            = null;
    private TextView                  m_tvTitle               = null;
    private RelativeLayout            m_LayoutBar             = null;
    private ExpandableListView        m_exBuddyListView       = null;
    private ExpandMemberListAdapter   m_exBuddyListAdapter    = null;
    /**
     * Parallel to m_ararMemberList: entry i is the header for the children in m_ararMemberList
     * entry i. Both list objects go to the adapter when it is first built, so clearing or filling
     * them changes what the adapter sees.
     */
    private List<String>              m_arGroupList           = new ArrayList<String>();
    private ArrayList<ArrayList<BuddyItem>> m_ararMemberList  = new ArrayList<ArrayList<BuddyItem>>();

    /**
     * Holds either the normal or the edit type. Only ChangeButton switches it, and the adapter
     * gets a copy through SetEditType.
     */
    private Byte                      m_byViewType            = IMUiDefine.VIEW_TYPE_NORMAL;
    /**
     * True while the search field holds text. OnResume skips its reload and web requests while
     * this is set, and list-fetch responses then trigger no refresh message.
     */
    private Boolean                   m_bIsSearch             = false;
    /**
     * Counts the rows whose bSelect was switched on through clicks in edit mode. It goes back to 0
     * when the mode switches, when the search text changes and after a delete, and the delete
     * button does nothing while it is 0 or below.
     */
    private int                       m_nDeleteCnt            = 0;

    /**
     * Shown while a delete request is running. OnHttpResponse cancels it and clears the field on
     * any response.
     */
    private ProgressDialog            m_prCheckDeleteDlg      = null;
    /**
     * Built on the first add-buddy click and reused after that. DismissBuddyMenu sets it back to
     * null.
     */
    private BuddyMenu_popwindows      m_BuddyMenu             = null;

    public final int P2P_MEMBER_COUNT    = 2;
    public final int VIEW_LISTVIEW_REFLASH = 100;

    /**
     * Every id looked up below must exist in the buddylist_view layout, because each result is
     * used at once without a null check.
     */
    public BuddyListView(Context contx, Handler Handler)
    {
        super(contx);

        m_Context       = contx;
        m_ActivityHandler = Handler;

        LayoutInflater inflater = LayoutInflater.from(m_Context); 
        // Passing this as the root attaches the inflated layout as children of this view, so
        // findViewById below searches that layout.
        inflater.inflate(R.layout.buddylist_view, this);

        LinearLayout bg = (LinearLayout)this.findViewById(R.id.backgroundlayout);
        bg.setOnClickListener(this);

        m_LayoutBar = (RelativeLayout) findViewById(R.id.layout_titlebar);

        m_btnBackToPushMsg = (Button) findViewById(R.id.btn_back_to_push_msg);
        m_btnBackToPushMsg.setOnClickListener(this);

        m_btnEdit = (Button) findViewById(R.id.btn_edit);
        m_btnEdit.setOnClickListener(this);

        m_btnDelete = (Button) findViewById(R.id.btn_delete);
        m_btnDelete.setOnClickListener(this);
        m_btnDelete.setVisibility(View.GONE);

        m_btnAddBuddy = (Button) findViewById(R.id.btn_add_buddy);
        m_btnAddBuddy.setOnClickListener(this);

        m_btnSearchCancel = (Button) findViewById(R.id.btn_search_cancel);
        m_btnSearchCancel.setOnClickListener(this);
        
        m_editSearch = (EditText) findViewById(R.id.edittext_search);
        m_editSearch.addTextChangedListener(this);

        m_exBuddyListView = (ExpandableListView) findViewById(R.id.expandableListView_buddylist);
        // The group click listener consumes every click, so users cannot collapse the sections
        // that ReLoadListView expands.
        m_exBuddyListView.setOnGroupClickListener(m_OnGroupClick);
        m_exBuddyListView.setOnChildClickListener(m_OnChildClick);
        m_exBuddyListView.setOnItemLongClickListener(m_OnLongClick);

        m_tvTitle = (TextView) findViewById(R.id.textView_title);
        m_tvTitle.setOnClickListener(this);
        
        // Has to be loaded before any call that builds the sections, because those calls index
        // this array.
        GROUP_SECTION = m_Context.getResources().getStringArray(R.array.addmember_section);

        // Starts with the cancel button hidden and the search field across the full bar.
        AdjustSearchBarPosition();

        Rect rect = new Rect();
        if (AppConfig.GetInfo().GetActivity() != null)
            AppConfig.GetInfo().GetActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    }

    @Override
    public void OnDestroy()
    {
        /** Do Nothing **/
    }

    /**
     * The listener is registered before the two web requests, so this view receives their
     * responses.
     */
    @Override
    public void OnResume()
    {
        // Set HttpResponse Listener
        UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(m_onWebServiceRequestListener);

        // Do not load data when change button for edit buddy
        if (m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL && (!m_bIsSearch))
        {
            // Refresh List View
            QueryBuddyFromBuddyListTable();
            // Table data is shown first. The web requests that follow only cause a refresh later,
            // through OnHttpResponse and the view handler.
            UpdateListView();

            // Get GroupList and BuddyList from WS
            UtilityMagnager.GetApi(m_Context).GetGroupsFromWS();
            UtilityMagnager.GetApi(m_Context).getBuddyListFromWS();
        }
    }

    /**
     * Removes the listener set in OnResume.
     */
    @Override
    public void OnPause()
    {
        // Release HttpResponse Listener
        UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(null);
    }

    @Override
    public void OnReset()
    {
        // Leaves edit mode first, so the reload below runs with normal-mode row layout.
        if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT)
            ChangeButton();
      
        // true makes SearchCancel query the tables again after clearing the search.
        SearchCancel(true);
    }

    @Override
    public void UpdateViewByDeleteData()
    {
        // Selections belong to rows that have just been deleted, so the count starts again at
        // zero.
        m_nDeleteCnt = 0;
        UpdateDeleteItem();
        if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT)
            ChangeButton();
        
        // Clears the search, then rebuilds both lists from the tables.
        UpdateViewByReLoadData();
    }
    
    @Override
    public void UpdateViewByReLoadData()
    {
        // false avoids a second query, because the next two lines reload anyway.
        SearchCancel(false);
        
        // Refresh List View
        QueryBuddyFromBuddyListTable();
        UpdateListView();
    }

    @Override
    public void UpdateView()
    {
        // Rebinds the current lists without querying, for example after selection flags change in
        // onClick.
        ReLoadListView();
        UpdateListView();
    }

    /**
     * setText("") notifies the text watcher, so afterTextChanged runs with empty text and already
     * reloads the tables. ReLoad then adds one more query and redraw on top of that.
     */
    public void SearchCancel(Boolean ReLoad)
    {
        //---------- search bar -----------------------------------------------------
        m_editSearch.setText("");
        HideKeyBoard();
        
        m_bIsSearch = false;
        AdjustSearchBarPosition();
        //---------- search bar -----------------------------------------------------
        
        if(ReLoad == true)
        {
            // Refresh List View
            QueryBuddyFromBuddyListTable();
            UpdateListView();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Finds the branch by view id. The background layout and the title also use this listener,
        // but their ids match no branch, so their clicks do nothing.
        int id = v.getId();
        
        if (id == m_btnSearchCancel.getId())
        {
            SearchCancel(true);
        }
        else if (id == m_btnAddBuddy.getId())
        {
            HideKeyBoard();

            // For this one package name, adding a buddy goes to the activity as message 101
            // instead of the popup menu.
            if (m_Context.getPackageName().equals("com.dorbeza.string.fa00"))
            {
                // Let the activity handle adding a buddy
                Message msg = m_ActivityHandler.obtainMessage();
                msg.what = 101;
                m_ActivityHandler.sendMessage(msg);
            }
            else if (m_BuddyMenu == null)
            {
                // The popup spans the parent's width and is 100 density-scaled units tall, so a
                // scale of 2.0 gives 200 pixels.
                final float scale = AppConfig.GetInfo().getScaleDensity();
                int defaultwidth  = RelativeLayout.LayoutParams.FILL_PARENT;
                int defaultheight = (int) (scale * 100.0f);
                m_BuddyMenu = new BuddyMenu_popwindows(m_ActivityHandler, m_ViewHandler, m_Context, defaultwidth , defaultheight);
                
                // showAsDropDown(anchor, xoff, yoff);
                // @anchor: The view to use as an anchor.
                // @xoff: A horizontal offset from the anchor in pixels
                // @yoff: A vertical offset from the anchor in pixels 
                m_BuddyMenu.showAsDropDown(m_LayoutBar, -m_LayoutBar.getWidth(), 0);
            }
            else if (!m_BuddyMenu.isShowing())
            {
                // showAsDropDown(anchor, xoff, yoff);
                // @anchor: The view to use as an anchor.
                // @xoff: A horizontal offset from the anchor in pixels
                // @yoff: A vertical offset from the anchor in pixels 
                m_BuddyMenu.showAsDropDown(m_LayoutBar, -m_LayoutBar.getWidth(), 0);
                // Shows the existing popup again instead of building a new one.
                m_BuddyMenu.update();
            }
        }
        else if (id == m_btnBackToPushMsg.getId())
        {
            Log.i("STRING", "BuddyListView --> BackPressed!");
            
            Message msg = m_ActivityHandler.obtainMessage();
            msg.what = 9998;
            m_ActivityHandler.sendMessage(msg);
        }
        else if (id == m_btnEdit.getId())
        {
            // QueryBuddyFromBuddyListTable always adds the buddy section, so the list is empty
            // only after a search with no matches. Entering edit mode is blocked then, but leaving
            // it is always allowed.
            if (m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL && m_ararMemberList.size() == 0)
                return;
            
            // Switches the mode, resets m_nDeleteCnt and passes the new mode to the adapter before
            // the flags are cleared below.
            ChangeButton();
            
            int nGroupSize = m_ararMemberList.size();
            
            // Clears every bSelect flag on entering and on leaving edit mode, so each edit session
            // starts with nothing selected.
            for (int i=0;i<nGroupSize;i++)
            {
                int nChildSize = m_ararMemberList.get(i).size();
                for (int j=0;j<nChildSize;j++)
                if (m_ararMemberList.get(i).get(j).bSelect)
                    m_ararMemberList.get(i).get(j).bSelect = false;
            }
            
            UpdateView();
        }
        else if (id == m_btnDelete.getId())
        {
            // Nothing is selected, so no confirmation dialog appears.
            if (m_nDeleteCnt <= 0)
                return;
            
            // The format string gets the selected count and the buddy label, and a further notice
            // is appended after it.
            String strIsDel = String.format(AppConfig.GetInfo().getString(R.string.is_delete_this_item),m_nDeleteCnt , m_Context.getString(R.string.main_buddy));
            strIsDel += m_Context.getString(R.string.buddylist_deletemsg_all);
            
            new AlertDialog.Builder(m_Context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(AppConfig.GetInfo().getString(R.string.attention))
            .setMessage(strIsDel)
            .setPositiveButton(AppConfig.GetInfo().getString(R.string.button_label_ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Arguments are not indeterminate and not cancelable, so the dialog stays
                        // up until OnHttpResponse cancels it.
                        m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", 
                                                                 AppConfig.GetInfo().getString(R.string.deleteing) , false, false);
                        
                        ArrayList<String> Groups = new ArrayList<String>();
                        ArrayList<String> Buddys = new ArrayList<String>();
                        
                        Groups.clear();
                        Buddys.clear();
                        
                        // Reads the selection from the adapter's data and splits it by bGroupType.
                        // For example, a selected group G1 and a selected buddy B1 give Groups
                        // [G1] and Buddys [B1].
                        if (m_exBuddyListAdapter != null)
                        {
                            for (int i = 0; i < m_exBuddyListAdapter.getGroupCount(); i++)
                            {
                                int subCnt = m_exBuddyListAdapter.getChildrenCount(i);
                                
                                for (int j = 0; j < subCnt; j++)
                                {
                                    BuddyItem buddyItem = (BuddyItem) m_exBuddyListAdapter.getChild(i, j);            
                                    
                                    if (buddyItem.bSelect && buddyItem.bGroupType)
                                        Groups.add(buddyItem.strAccount);
                                    else if (buddyItem.bSelect)
                                        Buddys.add(buddyItem.strAccount);
                                }
                            }
                        }

                        // Delete selected items
                        UtilityMagnager.GetApi(m_Context).DeleteMemberFromBuddyAndGroupListByAccount(Groups, Buddys);
                    }
                }).setNegativeButton(AppConfig.GetInfo().getString(R.string.button_cancel),null).create().show(); 
        }
    }

    /**
     * Every edit of the field runs the search again. Only non-empty results get a section, with
     * groups before buddies.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        m_bIsSearch = true;
        String text = s.toString();
        
        if ( text.length() > 0 )
        {// query matching records from table and put data in UI 
            // For example, text that matches no group and three buddies yields one section:
            // GROUP_SECTION[1] at list index 0 with three children.
            ArrayList<BuddyItem> buddys = UtilityMagnager.GetApi(m_Context).SearchBuddyFromBuddyList(text);
            ArrayList<BuddyItem> group  = UtilityMagnager.GetApi(m_Context).SearchGroupFromGroupList(text);
            
            m_arGroupList.clear();
            m_ararMemberList.clear();

            // A section is left out when it has no match, so a list index need not equal the
            // GROUP_SECTION index.
            if (group.size() > 0)
            {
                m_arGroupList.add(GROUP_SECTION[0]);
                m_ararMemberList.add(group);
            }

            if (buddys.size() > 0)
            {
                m_arGroupList.add(GROUP_SECTION[1]);
                m_ararMemberList.add(buddys);
            }
            
            // Rebinds the adapter to the filtered lists. The redraw happens at the end of this
            // method.
            ReLoadListView();
        }
        else
        {
            // Empty text ends search mode: the cancel button is hidden, the field widens, and both
            // full sections are loaded again.
            m_bIsSearch = false;
            AdjustSearchBarPosition();
            QueryBuddyFromBuddyListTable();
        }

        // A new result set starts with a selection count of zero.
        m_nDeleteCnt = 0;
        UpdateDeleteItem();
        UpdateListView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        /** Do Nothing **/
    }

    /**
     * Runs on each change, but the block acts only while the cancel button is hidden, normally at
     * the first typed character.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if(View.GONE == m_btnSearchCancel.getVisibility())
        {
            m_btnSearchCancel.setVisibility(View.VISIBLE);
            // Slides the cancel button in and narrows the field so it ends to the left of the
            // button.
            Animation anim = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_r2c);
	        m_btnSearchCancel.setAnimation(anim);
	        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        ll.addRule(RelativeLayout.CENTER_VERTICAL);
	        
	        ll.addRule(RelativeLayout.LEFT_OF, m_btnSearchCancel.getId());
	        // A margin of 7 density-scaled units, so a scale of 3.0 gives 21 pixels.
	        ll.rightMargin = (int) (7 * AppConfig.GetInfo().getScaleDensity());
	        
	        m_editSearch.setLayoutParams(ll);
	        // Keeps focus in the field after its layout parameters are replaced.
	        m_editSearch.requestFocus();
        }
    }

    /**
     * Returns null before the first popup is built and after DismissBuddyMenu.
     */
    public BuddyMenu_popwindows GetBuddyMenu()
    {
        return m_BuddyMenu;
    }
    
    /**
     * Acts only on a popup that is showing. A popup that exists but is hidden is kept and reused
     * by the next add-buddy click.
     */
    public void DismissBuddyMenu()
    {
        if (m_BuddyMenu != null)
        if (m_BuddyMenu.isShowing())
        {
            m_BuddyMenu.dismiss();
            m_BuddyMenu = null;
        }
    }
    
    /**
     * Reverses the onTextChanged layout: the cancel button slides out and the field again spans
     * both edges of the bar.
     */
    private void AdjustSearchBarPosition()
    {
        Animation anim = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_c2r);
        m_btnSearchCancel.setAnimation(anim);
        m_btnSearchCancel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ll.addRule(RelativeLayout.CENTER_VERTICAL);
        m_editSearch.setLayoutParams(ll);
    }
    
    /**
     * Packs the item's account, nickname, group flag, member count and chairman into a bundle,
     * marks it as coming from the buddy list and sends it to the activity as message 100. The
     * receiver must read the same key strings.
     */
    public void GoConversation(BuddyItem chlidObj)
    {
        Bundle bundle = new Bundle();
        bundle.putString ("Account",             chlidObj.strAccount);
        bundle.putString ("NickName",            chlidObj.strNickName);
        bundle.putBoolean("GroupType",           chlidObj.bGroupType);
        bundle.putInt    ("nGemberCnt",          chlidObj.nGMemberCnt);
        bundle.putString ("ChairMan",            chlidObj.strChairmanAccount);
        bundle.putBoolean("FromBuddyList",       true);
        
        Message msg = m_ActivityHandler.obtainMessage();
        msg.what = 100;
        msg.setData(bundle);
        m_ActivityHandler.sendMessage(msg); 
    }
    
    /**
     * Toggles between normal and edit mode. Edit mode hides the back button, shows the delete
     * button and sets the add button INVISIBLE, which keeps its space in the bar.
     */
    public void ChangeButton()
    {
        if(m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL)
        {
            m_byViewType = IMUiDefine.VIEW_TYPE_EDIT;
            m_btnBackToPushMsg.setVisibility(View.GONE);
            m_btnEdit.setBackgroundResource(R.drawable.button_bg_cancel_image_pressed);
            Animation anim = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_r2c);
            m_btnDelete.setAnimation(anim);
            m_btnDelete.setVisibility(View.VISIBLE);
            m_btnAddBuddy.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_byViewType = IMUiDefine.VIEW_TYPE_NORMAL;
            m_btnBackToPushMsg.setVisibility(View.VISIBLE);
            m_btnEdit.setBackgroundResource(R.drawable.button_bg_edit_image_pressed);
            Animation anim = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_c2r);
            m_btnDelete.setAnimation(anim);
            m_btnDelete.setVisibility(View.GONE);
            m_btnAddBuddy.setVisibility(View.VISIBLE);
        }

        // Selections never carry over a mode change.
        m_nDeleteCnt = 0;
        UpdateDeleteItem();
        
        // The adapter may not exist yet. It then receives the mode in its constructor inside
        // ReLoadListView.
        if(m_exBuddyListAdapter != null)
            m_exBuddyListAdapter.SetEditType(m_byViewType);
    }

    /**
     * Clears the shared lists first, because the adapter holds the same list objects.
     */
    public void QueryBuddyFromBuddyListTable()
    {
        m_arGroupList.clear();
        m_ararMemberList.clear();

        ArrayList<BuddyItem> group  = UtilityMagnager.GetApi(m_Context).QueryGroupFromGroupListTable();

        // The group section appears only when at least one group exists.
        if (0 < group.size())
        { 
            m_arGroupList.add(GROUP_SECTION[0]);
            m_ararMemberList.add(group);
        }
        
        // The buddy section is always added, even with no buddies, so after this call the lists
        // hold one or two sections.
        m_arGroupList.add(GROUP_SECTION[1]);
        m_ararMemberList.add(UtilityMagnager.GetApi(m_Context).QueryBuddyFromBuddyListTable());
        
        ReLoadListView();
    }

    /**
     * Builds the adapter once with the current lists and mode. Later calls hand the lists to it
     * again.
     */
    public void ReLoadListView()
    {
        if(m_exBuddyListAdapter == null)
            m_exBuddyListAdapter = new ExpandMemberListAdapter(m_ViewHandler, m_Context, m_arGroupList, m_ararMemberList, m_byViewType);
        else
        {
            m_exBuddyListAdapter.SetGroupList(m_arGroupList);
            m_exBuddyListAdapter.SetChildList(m_ararMemberList);
        }
        
        // setAdapter runs on every call and resets the list's expansion state, so the loop below
        // expands the sections again.
        m_exBuddyListView.setAdapter(m_exBuddyListAdapter);
        
        // Expands only sections that have children, so an empty buddy section stays collapsed.
        for (int i = 0; i < m_exBuddyListView.getExpandableListAdapter().getGroupCount(); i++)
        {
            if (m_exBuddyListView.getExpandableListAdapter().getChildrenCount(i) > 0)
                m_exBuddyListView.expandGroup(i);
        }
    }
    
    /**
     * Redraws from the current list contents without rebinding or expanding.
     */
    public void UpdateListView()
    {
        if (m_exBuddyListAdapter != null)
            m_exBuddyListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Adapter subclass that binds each child row to the buddylist_view_item layout, showing a
     * selection icon, nickname, account or chairman, and member count.
     */
    public class ExpandBuddyListAdapter extends ExpandMemberListAdapter 
    {
        public ExpandBuddyListAdapter(Handler handler, Context context, List<String> groupList, ArrayList<ArrayList<BuddyItem>> childList)
        {
            super(handler, context, groupList, childList);
        }

        public ExpandBuddyListAdapter(Handler handler, Context context, List<String> groupList, ArrayList<ArrayList<BuddyItem>> childList, Byte byEditType)
        {
            super(handler, context, groupList, childList, byEditType);
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // View holder pattern: the row is inflated once and its child views are cached in the
            // tag, so a recycled row skips the lookups.
            if (convertView == null)
            {
                m_ItemHolder = new ExpandMemberListAdapter.ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.buddylist_view_item, null);
                m_ItemHolder.tvAccount  = (TextView) convertView.findViewById(R.id.textView_account);
                m_ItemHolder.tvNickName = (TextView) convertView.findViewById(R.id.textView_nickname);
                m_ItemHolder.tvGMemCnt  = (TextView) convertView.findViewById(R.id.textView_gmembercnt);
                m_ItemHolder.editlayout = (RelativeLayout) convertView.findViewById(R.id.editlayout);
                m_ItemHolder.imvSelect  = (ImageView) convertView.findViewById(R.id.imageView_edit);
                convertView.setTag(m_ItemHolder);
            }
            else
            {
                m_ItemHolder = (ExpandMemberListAdapter.ItemHolder) convertView.getTag();
            }
            
            // Any mode other than normal shows the selection area on each row.
            if(m_byEditType != IMUiDefine.VIEW_TYPE_NORMAL)
            {
                if(m_ItemHolder.editlayout != null)
                	m_ItemHolder.editlayout.setVisibility(View.VISIBLE);
            }
            else
            {
            	if(m_ItemHolder.editlayout != null)
                	m_ItemHolder.editlayout.setVisibility(View.GONE);
            }
            
            // The icon follows the item's bSelect flag, which the click listeners toggle.
            if (arChildList.get(groupPosition).get(childPosition).bSelect)
                m_ItemHolder.imvSelect.setImageResource(R.drawable.edit_select_on);
            else
                m_ItemHolder.imvSelect.setImageResource(R.drawable.edit_select_off);
            
            // Limit the nickname width to 80% of the screen
            int nMaxWidth = (int) (AppConfig.GetInfo().getScreenWith() * 0.8);
            // With a screen width of 1080 pixels the nickname is capped at 864 pixels.
            m_ItemHolder.tvNickName.setMaxWidth(nMaxWidth);
            m_ItemHolder.tvNickName.setText(arChildList.get(groupPosition).get(childPosition).strNickName);
            m_ItemHolder.tvGMemCnt.setText(String.valueOf(arChildList.get(groupPosition).get(childPosition).nGMemberCnt));
            
            // A group row shows the chairman label with the chairman's nickname and its member
            // count. A buddy row shows its account, and its count becomes INVISIBLE so the row
            // keeps the same alignment.
            if (arChildList.get(groupPosition).get(childPosition).bGroupType)
            {
                m_ItemHolder.tvAccount.setText(AppConfig.GetInfo().getString(R.string.chairman) + arChildList.get(groupPosition).get(childPosition).strChairmanNickName);
                m_ItemHolder.tvGMemCnt.setVisibility(View.VISIBLE);
            }
            else
            {
                m_ItemHolder.tvAccount.setText(arChildList.get(groupPosition).get(childPosition).strAccount);
                m_ItemHolder.tvGMemCnt.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
    
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Every row is selectable, so child clicks reach the child click listener.
            return true;
        }
    }

    ExpandableListView.OnChildClickListener m_OnChildClick = new ExpandableListView.OnChildClickListener()
    {
        // Edit mode toggles the item's selection and the delete count. Normal mode opens a
        // conversation with the item. Returning true consumes the click.
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        { 
            ExpandableListAdapter adapter = parent.getExpandableListAdapter();
            BuddyItem chlidObj = (BuddyItem) adapter.getChild(groupPosition, childPosition);

            if( m_byViewType == IMUiDefine.VIEW_TYPE_EDIT )
            {
                if(chlidObj != null)
                {
                    if (chlidObj.bSelect)
                    {
                        chlidObj.bSelect = false;
                        m_nDeleteCnt--;
                    }
                    else
                    {
                        chlidObj.bSelect = true;
                        m_nDeleteCnt++;
                    }
                    
                    // Passes the clicked view as the recycled view, so only that row is rebound in
                    // place without notifying the whole adapter.
                    adapter.getChildView(groupPosition, childPosition, false, v, parent);
                }
                
                UpdateDeleteItem();
            }
            else
            {
                GoConversation(chlidObj);
            }
            
            return true; 
        } 
    };
    
    // Consume group clicks so the sections cannot be collapsed
    ExpandableListView.OnGroupClickListener  m_OnGroupClick = new ExpandableListView.OnGroupClickListener()
    { 
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
        {
            return true; 
        } 
    }; 
    
    AdapterView.OnItemLongClickListener m_OnLongClick = new AdapterView.OnItemLongClickListener() 
    {
        // position is a flat list position. Items that are not a BuddyItem are not handled, and
        // false lets the system treat the long press as unhandled.
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            Adapter ladp = parent.getAdapter();
            if (!(ladp.getItem(position) instanceof BuddyItem))
                return false;
            final BuddyItem buddy = (BuddyItem) ladp.getItem(position);
            
            // In edit mode a long press toggles selection like a child click, then rebinds that
            // one row and consumes the press.
            if( m_byViewType == IMUiDefine.VIEW_TYPE_EDIT )
            {
                if (buddy.bSelect)
                {
                    buddy.bSelect = false;
                    m_nDeleteCnt--;
                }
                else
                {
                    buddy.bSelect = true;
                    m_nDeleteCnt++;
                }

                ladp.getView(position, view, parent);

                return true;
            }
            
            // The order must match the which values checked below: 0 chat, 1 delete, 2 cancel.
            final String[] items = {AppConfig.GetInfo().getString(R.string.charts), AppConfig.GetInfo().getString(R.string.delete), AppConfig.GetInfo().getString(R.string.button_cancel)};

            AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
            builder.setTitle(buddy.strNickName);
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Any which other than 0 or 1, meaning the cancel entry, only dismisses the
                    // dialog.
                    if (which == 0)// chat
                        GoConversation(buddy);
                    else if (which == 1)// delete
                    {
                        // Confirm the delete action for groups
                        if (buddy.bGroupType)
                        {
                            AlertDialog.Builder groupbuilder = new AlertDialog.Builder(m_Context);
                            groupbuilder.setTitle(AppConfig.GetInfo().getString(R.string.attention));
                            groupbuilder.setIcon(android.R.drawable.ic_dialog_alert);
                            groupbuilder.setMessage(R.string.buddylist_deletemsg_group);

                            // The positive button carries the cancel label and only dismisses; the
                            // negative button carries the OK label and starts the delete.
                            groupbuilder.setPositiveButton(AppConfig.GetInfo().getString(R.string.button_cancel), 


                                new DialogInterface.OnClickListener() 
                                {
                                    public void onClick(DialogInterface dialog, int whichButton) 
                                    {
                                        dialog.dismiss();
                                    }
                                }
                            );
                            
                            groupbuilder.setNegativeButton(AppConfig.GetInfo().getString(R.string.button_label_ok), 

                                new DialogInterface.OnClickListener() 
                                {
                                    public void onClick(DialogInterface dialog, int whichButton) 
                                    {
                                        // The non-cancelable progress dialog stays up until
                                        // OnHttpResponse handles the delete result.
                                        m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", 
                                                                                 AppConfig.GetInfo().getString(R.string.deleteing) , false, false);
                                        
                                        UtilityMagnager.GetApi(m_Context).DeleteMemberFromBuddyAndGroupListByAccount(buddy);
                                    }
                                }
                            );

                            AlertDialog groupDialog = groupbuilder.create();
                            groupDialog.show();  
                            
                        }
                        else
                        {
                            // Shown before the request so that OnHttpResponse can close it when
                            // the delete result arrives.
                            m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", 
                            							AppConfig.GetInfo().getString(R.string.deleteing) , false, false);
                            
                            //Delete buddy with buddy account 
                            UtilityMagnager.GetApi(m_Context).DeleteMemberFromBuddyAndGroupListByAccount(buddy);
                        }  
                    }
                    else//cancel
                        dialog.dismiss();
                }
            });
            
            AlertDialog dialog = builder.create();
            dialog.show(); 
            
            return true;
        }
    };

    /**
     * Every response first closes any delete progress dialog, then leads to at most one branch:
     * the special error code ends the method early, and otherwise the response code picks the
     * messages.
     */
    @Override
    public void OnHttpResponse(Byte RespCode, String ErrorCode, String ErrorMessage)
    {
        if (m_prCheckDeleteDlg != null)
        {
            m_prCheckDeleteDlg.cancel();
            m_prCheckDeleteDlg = null;
        }

        // ErrorCode must not be null here. This code skips all response-code handling and sends
        // message 9995 to the activity, with the error text followed by the restart notice.
        if (ErrorCode.equals("0004"))
        {
            Message message = m_ActivityHandler.obtainMessage();
            message.what = 9995;
            Bundle budle = new Bundle();
            budle.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
            budle.putString("Dlg_msg", ErrorMessage+AppConfig.GetInfo().getString(R.string.restart_app));
            message.setData(budle);
            m_ActivityHandler.sendMessage(message);
            return;
        }
        
        // A successful group or buddy list fetch asks the view handler to refresh with message
        // 206. Nothing is sent during a search or edit mode, so results on screen and selections
        // stay as they are.
        if (RespCode == ServerRespDefine.RESP_GET_BUDDYS_SUCCESS ||
            RespCode == ServerRespDefine.RESP_GET_GROUPLIST_SUCCESS)
        {
            // Do not refresh while searching or editing
            if (!m_bIsSearch && m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL )
            {
                Message msg = m_ViewHandler.obtainMessage();
                msg.what = 206;
                m_ViewHandler.sendMessage(msg);
            }
        }
        else if (RespCode == ServerRespDefine.RESP_DELETE_BUDDYS_SUCCESS)
        {
            // A successful delete sends message 205 to the view handler.
            Message msg = m_ViewHandler.obtainMessage();
            msg.what = 205;
            m_ViewHandler.sendMessage(msg);
        }
        else if (RespCode == ServerRespDefine.RESP_GET_BUDDYS_ERROR  || 
                 RespCode == ServerRespDefine.RESP_DELETE_BUDDYS_ERROR ||
                 RespCode == ServerRespDefine.RESP_GET_GROUPLIST_ERROR)
        {
            // A fetch or delete error sends both a titled error dialog request, message 104, to
            // the activity and message 204 to the view handler.
            Message message = m_ActivityHandler.obtainMessage();
            message.what = 104;
            Bundle budle = new Bundle();
            budle.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
            budle.putString("Dlg_msg", ErrorMessage);
            message.setData(budle);
            m_ActivityHandler.sendMessage(message);
                
            Message msg = m_ViewHandler.obtainMessage();
            msg.what = 204;
            m_ViewHandler.sendMessage(msg);
        }
        else if (RespCode == ServerRespDefine.RESP_NETWORK_ERROR ||
                 RespCode == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED)
        {
            // Network failures send message 105 with only the error text and no title, and nothing
            // goes to the view handler.
            Message message = m_ActivityHandler.obtainMessage();
            message.what = 105;
            Bundle budle = new Bundle();
            budle.putString("Dlg_msg", ErrorMessage);
            message.setData(budle);
            m_ActivityHandler.sendMessage(message);
        }
    }

    public void UpdateDeleteItem()
    {
    }
   
}
