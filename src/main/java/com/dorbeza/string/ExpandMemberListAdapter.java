/*
 * Adapts a list of group names and a parallel list of per-group BuddyItem lists into the rows of
 * an expandable list view, with one header per group and one row per contact or group member.
 * Position lookups read both lists directly, so the caller owns them and can swap them through the
 * setters. Row views are recycled through holder objects stored as view tags. An edit-type flag
 * switches a multi-select area on or off in every child row.
 */
package com.dorbeza.string;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.dorbeza.string.define.IMUiDefine;

import java.util.ArrayList;
import java.util.List;

public class ExpandMemberListAdapter extends BaseExpandableListAdapter {
	
	//////////////////////////////////////////////////////////////////////////////////
	// member variable
	//////////////////////////////////////////////////////////////////////////////////
	protected Context context = null;
	
	/*Member list item holder*/
	protected ItemHolder m_ItemHolder = null;
	/**
	 * Reassigned on every getGroupView call, like m_ItemHolder in getChildView, so it points at
	 * the holder of the row being bound only during that call.
	 */
	protected HeaderHolder	m_HeaderHolder		= null;
	
	/**
	 * Index g of arGroupList names the group whose children are in arChildList.get(g); the two
	 * lists may differ in length, and the count methods return zero for a missing child list.
	 */
	protected List<String> arGroupList = null;
	protected ArrayList<ArrayList<BuddyItem>> arChildList = null;

	protected Handler handler = null;
	/**
	 * Any value other than IMUiDefine.VIEW_TYPE_NORMAL makes getChildView show the multi-select
	 * area.
	 */
	protected Byte			m_byEditType		= IMUiDefine.VIEW_TYPE_EDIT;
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constructor define
	//////////////////////////////////////////////////////////////////////////////////
	public ExpandMemberListAdapter(Handler handler, Context ctx, List<String> ArrayList, ArrayList<ArrayList<BuddyItem>> ArrayChildList) {
		this.handler = handler;
		this.context = ctx;
		// Keeps the caller's lists by reference, so later changes to them show up in the list once
		// the view is told to refresh.
		this.arGroupList = ArrayList;
		this.arChildList = ArrayChildList;
	}
	
	public ExpandMemberListAdapter(Handler handler, Context ctx, List<String> ArrayList, ArrayList<ArrayList<BuddyItem>> ArrayChildList, Byte byEditType) {
		this.handler = handler;
		this.context = ctx;
		this.arGroupList = ArrayList;
		this.arChildList = ArrayChildList;
		// Same as the constructor above, except the edit type is chosen up front instead of
		// defaulting to VIEW_TYPE_EDIT.
		this.m_byEditType = byEditType;
	}
	
	
	// 設定編輯狀態
	public void SetEditType(Byte byEditType) {
		// Nothing is redrawn here; the new type takes effect as rows are bound again in
		// getChildView.
		this.m_byEditType = byEditType;
	}
	//////////////////////////////////////////////////////////////////////////////////
	// 自定函式
	//////////////////////////////////////////////////////////////////////////////////
	// 設定GroupList
	public void SetGroupList(List<String> ArrayList)
	{
		// Replaces the reference only; the caller must call notifyDataSetChanged for the list to
		// pick it up.
		this.arGroupList = ArrayList;
	}
	
	// 設定ChildList
	public void SetChildList(ArrayList<ArrayList<BuddyItem>> ArrayChildList)
	{
		this.arChildList = ArrayChildList;		
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// 自定類別
	//////////////////////////////////////////////////////////////////////////////////
	
	public class ItemHolder
	{
		/**
		 * Hidden with GONE in normal mode, so the row collapses without the select area.
		 */
		public RelativeLayout		editlayout		= null;									// 多選狀態顯示
		public TextView tvAccount = null;
		public TextView tvNickName = null;
		public ImageView			imvSelect		= null;								// 多選圖
		public Boolean				bSelect			= false;									// 多選
		public TextView tvGMemCnt = null;

	}
	
	protected class HeaderHolder 
	{
		TextView tvTitle = null;
	}
		
	//////////////////////////////////////////////////////////////////////////////////
	// BaseExpandableListAdapter - override define
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getGroupCount() {
		// A null group list shows as an empty list instead of failing.
		if (arGroupList != null) {
			return arGroupList.size();
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (arChildList != null) {
			// A group with no matching child list reports zero children, so its header can still
			// expand to nothing.
			if ((arChildList.size() > groupPosition)) {
				return arChildList.get(groupPosition).size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(arGroupList != null){
			if (arGroupList.size() > 0) {
				return arGroupList.get(groupPosition);
			}
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(arChildList != null)
		{
			if ((arChildList.size() > groupPosition)) {
				return arChildList.get(groupPosition).get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so the list view does not keep
		// row state across data changes.
		return (long) groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so children at the same index in different groups share
		// an id.
		return (long) childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		String groupname = "";

		// Inflates the header layout only when there is no view to recycle; otherwise the holder
		// saved in the view's tag avoids repeated findViewById calls.
		if(convertView == null)
		{
			m_HeaderHolder = new HeaderHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.buddylist_item_header, null);
			m_HeaderHolder.tvTitle = (TextView) convertView.findViewById(R.id.list_header_title);
			convertView.setTag(m_HeaderHolder);
		}
		else
		{
			m_HeaderHolder = (HeaderHolder) convertView.getTag();
		}

		groupname = arGroupList.get(groupPosition);
		// Appends the child count when the group has a child list, e.g. a group named "Team" with
		// 3 children shows "Team(3)"; with no child list the bare name is shown.
		if(arChildList.size() > groupPosition)
		{
			// 群組名稱後附上成員數
			String gpcnt = String.valueOf(arChildList.get(groupPosition).size());
			groupname = arGroupList.get(groupPosition) + "(" + gpcnt + ")";
		}

		m_HeaderHolder.tvTitle.setText(groupname);
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		String nickName = "";
		String account = "";
		int Gcount = 0;
		
		if(convertView == null)
		{
			m_ItemHolder = new ItemHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.buddylist_view_item, null);
				
			m_ItemHolder.tvAccount	= (TextView) convertView.findViewById(R.id.textView_account);
			m_ItemHolder.tvNickName = (TextView) convertView.findViewById(R.id.textView_nickname);
			m_ItemHolder.tvGMemCnt	= (TextView) convertView.findViewById(R.id.textView_gmembercnt);
			m_ItemHolder.editlayout = (RelativeLayout)convertView.findViewById(R.id.editlayout);
			m_ItemHolder.imvSelect	= (ImageView)convertView.findViewById(R.id.imageView_edit);
			
			convertView.setTag(m_ItemHolder);
		}
		else
		{
			m_ItemHolder =(ItemHolder)convertView.getTag();
		}
		
		// 根據是否為編輯狀態來顯示選項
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
		
		// Selection state is read from the data item, not the holder, so it survives view
		// recycling.
		if(arChildList.get(groupPosition).get(childPosition).bSelect)
		{
			m_ItemHolder.imvSelect.setImageResource(R.drawable.edit_select_on);
		}
		else
			m_ItemHolder.imvSelect.setImageResource(R.drawable.edit_select_off);
		
		//nickName這個是nickname(暱稱)
		nickName = arChildList.get(groupPosition).get(childPosition).strNickName;
		Gcount = arChildList.get(groupPosition).get(childPosition).nGMemberCnt;
		account = arChildList.get(groupPosition).get(childPosition).strAccount;
		
		// Caps the nickname at 80% of the screen width, e.g. a width of 1080 gives 864 after
		// truncation to int.
		int maxWidtn = (int) (AppConfig.GetInfo().getScreenWith() * 0.8);
		m_ItemHolder.tvNickName.setMaxWidth(maxWidtn);
		m_ItemHolder.tvNickName.setText(nickName);
		m_ItemHolder.tvGMemCnt.setText(String.valueOf(Gcount));
		
		// Group rows show the chairman label and name plus the member count; contact rows show the
		// account, and INVISIBLE keeps the count's space so the layout does not shift.
		if(arChildList.get(groupPosition).get(childPosition).bGroupType)
		{
			String ChairmanName = AppConfig.GetInfo().getString(R.string.chairman);
			String ChairmanNickName = arChildList.get(groupPosition).get(childPosition).strChairmanNickName;
			
			//群組顯示群主的暱稱與成員數
			m_ItemHolder.tvAccount.setText(ChairmanName+ChairmanNickName);
			m_ItemHolder.tvGMemCnt.setVisibility(View.VISIBLE);
		}
		else
		{
			//一般聯絡人顯示帳號
			m_ItemHolder.tvAccount.setText(account);
			m_ItemHolder.tvGMemCnt.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be clicked or selected.
		return true;
	}
}
