/*
 * Shows a list of push messages, reading them from the local store through UtilityMagnager's API
 * and rendering them through the inner PushAdapter, with each row's subviews cached in an
 * ItemHolder. OnResume registers the response listener, loads rows and starts a Timer that calls
 * the web service every ten seconds; OnPause stops the timer and clears the listener. The edit
 * button switches to an edit mode where taps toggle each row's bSelect flag and a counter, polling
 * is paused, and the delete button sends the selected chat ids. OnHttpResponse closes any progress
 * dialog and turns results into numbered messages for the view handler or the activity handler.
 */
package com.dorbeza.string.ui.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.PushItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.R;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PushMsgListView extends LayoutViewBase implements View.OnClickListener, AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener
{
	
	private Button m_btnEdit = null;
	private Button m_btnDelete = null;
	
	private ListView m_ListView = null;
	/**
	 * This list object is replaced, not refilled, by each QueryPushListTable call, so the adapter
	 * must be re-pointed with SetData after every load.
	 */
	private ArrayList<PushItem> m_arPushMessage = new ArrayList<PushItem>();
	private PushAdapter m_PushMsgAdapter = null;
	
	
	/**
	 * Flipped between normal and edit only by ChangeButton; the adapter keeps its own copy, which
	 * callers sync through SetViewType.
	 */
	private Byte m_byViewType = IMUiDefine.VIEW_TYPE_NORMAL;
	/**
	 * Number of rows selected in edit mode, moved up or down by each tap and reset to 0 by
	 * ChangeButton and UpdateViewByDeleteData; RemoveItem does nothing while it is 0 or less.
	 */
	private int  m_nDeleteCnt = 0;	
	/**
	 * Stays 0 until a load returns at least one row, and keeps its old value when a later load is
	 * empty.
	 */
	private int  m_nChatId = 0;
	
	/**
	 * Row to scroll to on the next resume, taken from the "POS" key that ShowPushContent also
	 * writes; -1 means no scroll is pending.
	 */
	private int  m_nPosition = -1;
	
	/**
	 * Non-null exactly while polling is scheduled, which lets StartTimer and StopTimer be called
	 * repeatedly without creating or cancelling twice.
	 */
	private Timer m_Timer = null;
	
	/**
	 * Held so OnHttpResponse can close it; it is shown before every delete request and cancelled
	 * on the next response of any type.
	 */
	private ProgressDialog m_prCheckDeleteDlg = null;
	
	

	/**
	 * Row subviews looked up once per inflated row and stored as that row's tag, so recycled rows
	 * skip findViewById.
	 */
	class ItemHolder
	{
		RelativeLayout contentlayout;
		RelativeLayout editlayout;
		ImageView imvMsgImage;
		ImageView imvStatus;
		TextView  tvMsgType;
		ImageView imvMsgType;
		TextView  tvSendTime;
		TextView  tvMsg;
		ImageView imvSelect;
	}
	
	
	
	/**
	 * Inflates nothing and wires no views, so only the three-argument constructor prepares the
	 * fields the other methods dereference.
	 */
	public PushMsgListView(Context context) 
	{
		super(context);
	}

	public PushMsgListView(Context context,Handler viewHandler,Bundle data) 
	{
		super(context);

		m_Context = context;
		m_ActivityHandler = viewHandler;
		LayoutInflater.from(m_Context).inflate(R.layout.pushmsg_view, this);
						
		LinearLayout MainLayout	= (LinearLayout)this.findViewById(R.id.backgroundlayout);	
		MainLayout.setOnClickListener(this);
		
		m_btnEdit = (Button)this.findViewById(R.id.btn_edit);
		m_btnEdit.setOnClickListener(this);
		
		m_btnDelete = (Button)this.findViewById(R.id.btn_delete);
		m_btnDelete.setOnClickListener(this);
		// Hidden until ChangeButton enters edit mode and slides it in.
		m_btnDelete.setVisibility(View.INVISIBLE);
		
		m_ListView   = (ListView)findViewById(R.id.listview_pushmsg);
		
    	m_ListView.setOnItemClickListener(this);
    	m_ListView.setOnItemLongClickListener(this);
    	
    	
    	if(data != null)
    	{
    		m_nPosition = data.getInt("POS", -1);
    	}
    	
    	
	}

	@Override
	public void OnResume() 
	{
		// Registered before the timer starts, so the first poll, which runs with no delay, already
		// has a listener to answer.
		UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(m_onWebServiceRequestListener);
		
		// In edit mode a resume reloads nothing and leaves polling stopped, keeping the current
		// selection intact.
		if(m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL)
		{
			//從DB讀取資料顯示
			QueryPushListTable();					
			UpdateView();		
			
			//從WebService取資料
			StartTimer();
			
			if(m_nPosition!=-1)
    		{
        		// Posting defers setSelection until the list has laid out the adapter's rows; the
        		// position is then reset so later resumes do not jump again.
        		m_ListView.post(new Runnable() 
            	{
                    @Override
                    public void run() 
                    {
                    	m_ListView.setSelection(m_nPosition);
                    	m_nPosition = -1;
                    }
            	});	    		
    		}
		}
	}
	
	@Override
	public void OnPause()
	{
		Log.d("WelreTix_Im", "WelreTix_Im GetPushListFromWS OnPause");
		// The timer is stopped before the listener is cleared so no poll is scheduled after this
		// view stops listening.
		StopTimer();
		
		UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(null);
	}
	
	@Override
	public void OnDestroy()
	{
		//刪除超過最大限制
		int nMax = getResources().getInteger(R.integer.PushList_Max_DataRecords);
		// Trims the stored push records down to the count configured in PushList_Max_DataRecords.
		UtilityMagnager.GetApi(m_Context).CheckPushListLimitRecords(m_Context,nMax);	
	}
	

	
	public void StartTimer()
	{
		if(m_Timer == null)
		{
			Log.d("WelreTix_Im", "WelreTix_Im GetPushListFromWS New Timer ");
			
			//宣告一個排程物件
			m_Timer = new Timer();
			//開始執行排程工作
		    m_Timer.schedule(new GetPushListFromWS(), 0, 1*10*1000);	    
		}
	}	
	
	public void StopTimer()
	{
		if(m_Timer != null)
		{
			m_Timer.purge();
			// A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
			// StartTimer builds a fresh one.
			m_Timer.cancel();	
			
			m_Timer= null;
		}
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		// Clicks on the background layout match neither button and fall through without effect.
		if(id==m_btnEdit.getId())
		{
			// Entering edit mode is refused on an empty list, but leaving it is always allowed.
			if(m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL)
			{
				//如果無資料，則不給進入編輯
				if(m_arPushMessage.size() == 0)
					return;
			}
			
			// ChangeButton only changes this view's mode; the adapter must be told separately or
			// rows would keep their old layout.
			ChangeButton();
			m_PushMsgAdapter.SetViewType(m_byViewType);
			
			if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT)
			{
				StopTimer();
			}
			else
			{
				StartTimer();
			}
			
			//把已點選的列表狀態改為false
			int Listsize = m_arPushMessage.size();
			for(int i=0;i<Listsize;i++)
			{
				if(m_arPushMessage.get(i).bSelect== true)
				{
					m_arPushMessage.get(i).bSelect= false;
				}
			}
			
			UpdateView();
		}
		else if(id==m_btnDelete.getId())
		{
			RemoveItem();
		}
	}
	
	public void RemoveItem()
	{
		if(m_nDeleteCnt<=0)
			return;
			
		//構造出要顯示的文字	
		String strDelete = String.format(AppConfig.GetInfo().getString(R.string.is_delete_record),m_nDeleteCnt,m_Context.getString(R.string.main_pushmsg));			
		new AlertDialog.Builder(m_Context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("")
		.setMessage(strDelete)
		.setPositiveButton(AppConfig.GetInfo().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() 
		{
 				public void onClick(DialogInterface dialog, int which) 
 				{
 					ArrayList<Integer> arDelete = new ArrayList<Integer>();
 					arDelete.clear();			
 					// Ids are collected from the last row back to the first, so the list holds
 					// them in reverse display order.
 					for(int i=m_arPushMessage.size()-1;i>=0;i--)
 					{
 						if(m_arPushMessage.get(i).bSelect==true)
 						{
 							arDelete.add(m_arPushMessage.get(i).nChatId);
 						}	
 					}
 					
 					// Shown with cancelable false so the user cannot dismiss it; only
 					// OnHttpResponse closes it.
 					m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", AppConfig.GetInfo().getString(R.string.deleteing), false, false);
 			
 					// Local rows are not removed here; they stay until a delete-success response
 					// removes every row still flagged bSelect.
 					UtilityMagnager.GetApi(m_Context).DeletePushMessageFromPushListTable(arDelete);	
				}
		}).setNegativeButton(AppConfig.GetInfo().getString(R.string.button_cancel), null).create().show();
	}
	

	
	/**
	 * In edit mode a long press toggles selection exactly like a tap; returning true in both modes
	 * consumes the event so no click follows.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int nPosition, long id) 
	{
		if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT)
		{
					
			final ArrayList<PushItem> ars = this.m_arPushMessage;
			if(ars!=null && ars.size()>nPosition)
			{
				if(m_arPushMessage.get(nPosition).bSelect==true)
				{
					m_arPushMessage.get(nPosition).bSelect=false;
					m_nDeleteCnt--;
				}
				else
				{
					m_arPushMessage.get(nPosition).bSelect=true;
					m_nDeleteCnt++;
				}
			}

			UpdateDeleteItem();		
			UpdateView();
		
			
			return true;
		}
		else
		{
			final PushItem pushInfo = (PushItem)parent.getAdapter().getItem(nPosition);
			final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.backgroud);
			
			// Menu indexes are fixed: 0 views the content, 1 deletes this row and 2 cancels.
			CharSequence[] sequences = {AppConfig.GetInfo().getString(R.string.see_context),AppConfig.GetInfo().getString(R.string.delete),AppConfig.GetInfo().getString(R.string.button_cancel)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
			
			 builder.setItems(sequences, new DialogInterface.OnClickListener() 
			 {
			        public void onClick(DialogInterface dialog, int pos) 
			        {
			        	if(pos==0)
			        	{
			        		//檢視內容
			        		ShowPushContent(pushInfo,layout,nPosition);
			        	}
			        	else if(pos==1)
			        	{
			        		//刪除這筆資料
			        		final int nChatId = m_arPushMessage.get(nPosition).nChatId;
			        		// Flagging the row lets the delete-success branch of OnHttpResponse
			        		// find and remove it with the same loop used for batch deletes.
			        		m_arPushMessage.get(nPosition).bSelect=true;
							
							m_prCheckDeleteDlg = ProgressDialog.show(m_Context, "", AppConfig.GetInfo().getString(R.string.deleteing), false, false);
							
							UtilityMagnager.GetApi(m_Context).DeletePushMessageFromPushListTable(nChatId);					
			        	}
			        	else
			        	{
			        		dialog.dismiss();
			        	}
			        }
			  });
			 
			builder.create().show();
			return true;
		}

	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT)
		{
					
			final ArrayList<PushItem> ars = this.m_arPushMessage;
			// The bounds check skips the toggle for out-of-range positions, but the refresh still
			// runs; for example two taps on row 2 set it selected with count 1, then clear it with
			// count 0.
			if(ars!=null && ars.size()>position)
			{
				if(m_arPushMessage.get(position).bSelect==true)
				{
					m_arPushMessage.get(position).bSelect=false;
					m_nDeleteCnt--;
				}
				else
				{
					m_arPushMessage.get(position).bSelect=true;
					m_nDeleteCnt++;
				}
			}

			UpdateDeleteItem();		
			UpdateView();
			
			return;
		}
		
		final int Index = position;
		final PushItem pushInfo = (PushItem)parent.getAdapter().getItem(position);
		// Same view id the adapter caches as contentlayout, so the snapshot covers the row's
		// content area.
		final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.backgroud);

		ShowPushContent(pushInfo,layout,Index);
	}
	
	public void ShowPushContent(PushItem pushInfo,RelativeLayout layout,int position)
	{
		// Enabling the drawing cache makes the row render to a Bitmap that is then JPEG-compressed
		// at quality 80 and passed as bytes under "FileContent".
		layout.setDrawingCacheEnabled(true);
		Bitmap currentImage = layout.getDrawingCache();		
		
		Bundle data = new Bundle();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		currentImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		data.putByteArray("FileContent", baos.toByteArray());
		
		data.putInt("CHATID", pushInfo.nChatId);
		data.putInt("TYPE", pushInfo.nType); 
		data.putString("TIME", pushInfo.strSendTime);
		data.putString("TITLE", pushInfo.strTitle);
		data.putString("CONTENT", pushInfo.strContent); 
		
		// Returned later through the constructor's "POS" bundle key, so the list scrolls back to
		// this row.
		data.putInt("POS", position);
		
		Message msg = m_ActivityHandler.obtainMessage();
		msg.what = 203;		
		msg.setData(data);			
		m_ActivityHandler.sendMessage(msg);	
	}
	
	
	public void UpdateDeleteItem()
	{
		
	}
		

	
	/**
	 * Entering edit shows the delete button with a slide-in; leaving uses GONE rather than the
	 * constructor's INVISIBLE, and both paths zero the delete counter.
	 */
	public void ChangeButton()
	{
		if(m_byViewType ==  IMUiDefine.VIEW_TYPE_NORMAL)
		{		
			m_byViewType = IMUiDefine.VIEW_TYPE_EDIT;
			
			m_btnEdit.setBackgroundResource(R.drawable.button_bg_cancel_image_pressed);		
			
			m_btnDelete.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_r2c);
			m_btnDelete.setAnimation(a);		
		}
		else
		{	
			m_byViewType = IMUiDefine.VIEW_TYPE_NORMAL;
			
			m_btnEdit.setBackgroundResource(R.drawable.button_bg_edit_image_pressed);
			
			Animation a = AnimationUtils.loadAnimation(m_Context, R.anim.anim_translate_c2r);
			m_btnDelete.setAnimation(a);
			m_btnDelete.setVisibility(View.GONE);
		}
		
		m_nDeleteCnt = 0;
	}
	
	public void UpdateChatID()
	{
		if(m_arPushMessage.size()>0) //以第一筆為下次查詢ChatID的參考值
		{
			m_nChatId = m_arPushMessage.get(0).nChatId;
		}
	}
	
	/**
	 * clear empties the old list object, which the adapter still points to until SetData or the
	 * first adapter creation below.
	 */
	public void QueryPushListTable()
	{
		m_arPushMessage.clear();
		
		int nRecordCnt = getResources().getInteger(R.integer.PushList_Load_Data_Count);
		m_arPushMessage = UtilityMagnager.GetApi(m_Context).QueryPushListTable(nRecordCnt);
		// The adapter is created lazily on the first load and reused afterwards.
		if(m_PushMsgAdapter==null)
		{
			m_PushMsgAdapter = new PushAdapter(m_Context, m_arPushMessage);
			m_ListView.setAdapter(m_PushMsgAdapter);
		}
		else
		{
			m_PushMsgAdapter.SetData(m_arPushMessage);
		}
		
		UpdateChatID();
	}
	
	public void UpdateView() 
	{	
		// Guards calls made before the first load has created the adapter.
		if(m_PushMsgAdapter!=null)
		{
			m_PushMsgAdapter.notifyDataSetChanged();
		}
	}
	
	//重新從DB顯示更新資料
	public void UpdateViewByReLoadData()
	{
		QueryPushListTable();	
		UpdateView();			
	}
	
	/**
	 * Called after a delete finishes: resets the counter, leaves edit mode if needed, reloads from
	 * the store and resumes polling.
	 */
	public void UpdateViewByDeleteData()
	{
		m_nDeleteCnt = 0;		
		UpdateDeleteItem();
		
		if(m_byViewType == IMUiDefine.VIEW_TYPE_EDIT)
		{
			ChangeButton();
			m_PushMsgAdapter.SetViewType(m_byViewType);
		}
		
		UpdateViewByReLoadData();
		// StartTimer is a no-op if polling never stopped, as on the single-row delete path in
		// normal mode.
		StartTimer();
	}
	
	
	//處理回應訊息
	@Override
	public void OnHttpResponse(Byte respType, String errorCode, String errorMsg) 
	{		
		// Any response, including a poll result, closes a pending delete dialog.
		if(m_prCheckDeleteDlg!=null)
		{
			m_prCheckDeleteDlg.cancel();
			m_prCheckDeleteDlg = null;
		}
		
		// Error code "0004" is checked before respType and overrides every other branch, sending
		// message 9995 with the restart text appended to the server message.
		if(errorCode.equals("0004"))
		{
			Message msg = m_ActivityHandler.obtainMessage();
			msg.what = 9995;
			
			Bundle data = new Bundle();
			data.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error)); 
			data.putString("Dlg_msg", errorMsg+AppConfig.GetInfo().getString(R.string.restart_app)); 
			msg.setData(data);
			
			m_ActivityHandler.sendMessage(msg); 
		}
		else
		{			
			if(respType==ServerRespDefine.RESP_GET_PUSHLIST_SUCCESS)
			{
				// Poll results arriving while in edit mode are ignored so the selection is not
				// disturbed.
				if(m_byViewType == IMUiDefine.VIEW_TYPE_NORMAL)
				{
					Message StartMsg = m_ViewHandler.obtainMessage();
					StartMsg.what = 206;
					m_ViewHandler.sendMessage(StartMsg);	
				}
			}
			else if(respType==ServerRespDefine.RESP_DELETE_PUSH_MSG_SUCCESS)
			{
				// Walking backwards keeps indexes valid while removing flagged rows in place.
				for(int i=m_arPushMessage.size()-1;i>=0;i--)
				{
					if(m_arPushMessage.get(i).bSelect==true)
					{
						m_arPushMessage.remove(i);
					}	
				}
				
				Message StartMsg = m_ViewHandler.obtainMessage();
				StartMsg.what = 205;
				m_ViewHandler.sendMessage(StartMsg);			
			}
			else if(respType==ServerRespDefine.RESP_DELETE_MSGLIST_ERROR || respType==ServerRespDefine.RESP_DELETE_PUSH_MSG_ERROR)
			{
				// Delete failures send an error dialog to the activity, then message 204 to the
				// view handler.
				Message ErrorMsg = m_ActivityHandler.obtainMessage();
				ErrorMsg.what = 104;
				
				Bundle data = new Bundle();
				data.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error)); 
				data.putString("Dlg_msg", errorMsg); 
				ErrorMsg.setData(data);			
				m_ActivityHandler.sendMessage(ErrorMsg); 		
				
				Message StartMsg = m_ViewHandler.obtainMessage();
				StartMsg.what = 204;
				m_ViewHandler.sendMessage(StartMsg);
			}		
			else if(respType==ServerRespDefine.RESP_GET_PUSHLIST_ERROR||respType==ServerRespDefine.RESP_NETWORK_ERROR||respType==ServerRespDefine.RESP_NETWORK_NOT_CONNECTED)
			{
				// List and network failures send message 105 carrying only the message text,
				// without a title.
				Message ErrorMsg = m_ActivityHandler.obtainMessage();
				ErrorMsg.what = 105;
				
				Bundle data = new Bundle();
				data.putString("Dlg_msg", errorMsg); 
				ErrorMsg.setData(data);			
				m_ActivityHandler.sendMessage(ErrorMsg); 		
			}
		}
	}
	
	private class GetPushListFromWS extends TimerTask   
	{ 
		/**
		 * Each tick requests rows using the current m_nChatId; results come back through
		 * OnHttpResponse, not through this method.
		 */
		public void run() 
		{
			//呼叫WebService取PushList資料
			Log.d("WelreTix_Im", "WelreTix_Im GetPushListFromWS Timer Run");
			UtilityMagnager.GetApi(m_Context).GetPushListFromWS(m_nChatId);
		}
	}
	
	/**
	 * Holds a reference to the caller's list rather than a copy, so edits to m_arPushMessage are
	 * seen by the adapter after notifyDataSetChanged.
	 */
	public class PushAdapter extends BaseAdapter
	{
	    Context m_context = null;
	    private ArrayList<PushItem> m_arData = null;
	    
	    private ItemHolder m_holder = null;
	    private byte m_ViewType = IMUiDefine.VIEW_TYPE_NORMAL;
	    private byte m_PreViewType = IMUiDefine.VIEW_TYPE_NORMAL;
	    
	    
	    /** 建構子 */
	    public PushAdapter(Context c, ArrayList<PushItem> a) 
	    {
	        m_context = c;
	        m_arData = a;
	    }	
	    
	    public void SetViewType(Byte byType) 
	    {
	    	// Remembers the previous mode before storing the new one; the boxed Byte is unboxed
	    	// into the primitive field.
	    	m_PreViewType = m_ViewType;
	    	m_ViewType = byType;
	    }
	    
	    public void SetData(ArrayList<PushItem> a) 
	    {
	        // Only swaps the reference; callers must still call notifyDataSetChanged, as
	        // UpdateView does.
	        m_arData = a;
	    }
	    
	    public Boolean DeleteItem(int i) 
	    {
	    	if(m_arData != null)
	    	{
	    		// Removes from the shared list, so an out-of-range index throws
	    		// IndexOutOfBoundsException.
	    		m_arData.remove(i);
	    		return true;
	    	}   	
	    	
	        return false;
	    }
	    
	    public int getCount() 
	    {
	    	if(m_arData != null)
	    	{
	    		return m_arData.size();
	    	}    	
	    	return 0;
	    }

	    /** 取得某一個項目 */
	    public Object getItem(int position) 
	    {
	    	if(m_arData != null)
	    	{
	    		return m_arData.get(position);
	    	}   	
	    	return null;
	    }

	    /** 取得項目的 id */
	    public long getItemId(int position) 
	    {
	        // Positions serve as ids, so an id does not follow a row across reloads or deletes.
	        return position;
	    }


	    /** 傳回一個 View 來顯示 DataSet 中
	     * 指定 position 上的資料
	     * 其中 parent 是包含該 View 的 ListView */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        // m_holder is shared across calls and always ends up pointing at the holder of the row
	        // being bound.
	        if (convertView == null) 
	        {
	        	m_holder = new ItemHolder();
	            LayoutInflater factory = LayoutInflater.from(m_context);
	            // 把 R.layout.pushmsg_view_item 資源放進來
	            convertView =factory.inflate(R.layout.pushmsg_view_item, null);
	            
	            m_holder.contentlayout = (RelativeLayout) convertView.findViewById(R.id.backgroud);
	            m_holder.editlayout = (RelativeLayout) convertView.findViewById(R.id.editlayout);
	            
	            m_holder.imvMsgImage = (ImageView) convertView.findViewById(R.id.imageView_msgimage);
	            m_holder.imvStatus = (ImageView) convertView.findViewById(R.id.imageView_status);
	            m_holder.tvMsgType = (TextView) convertView.findViewById(R.id.textView_msgtype);
	            m_holder.imvMsgType = (ImageView) convertView.findViewById(R.id.imageView_msgtype);
	            m_holder.tvSendTime = (TextView) convertView.findViewById(R.id.textView_sendtime);
	            m_holder.tvMsg = (TextView) convertView.findViewById(R.id.textView_msg);
	            m_holder.imvSelect = (ImageView) convertView.findViewById(R.id.imageView_edit);
	            convertView.setTag(m_holder);  
	        } 
	        else 
	        {
	        	m_holder = (ItemHolder) convertView.getTag();																											
	        }

	        
	        // The selection column is visible only in edit mode, with an on or off icon mirroring
	        // bSelect.
	        if(m_ViewType == IMUiDefine.VIEW_TYPE_EDIT)
	        {
	        	m_holder.editlayout.setVisibility(View.VISIBLE);
	        	
				if(m_arData.get(position).bSelect == true)
				{
					m_holder.imvSelect.setImageResource(R.drawable.edit_select_on);
				}							
				else
				{
					m_holder.imvSelect.setImageResource(R.drawable.edit_select_off);
				}
	        }
	        else
	        {
	        	m_holder.editlayout.setVisibility(View.GONE);							
	        }
	        
	        // Rows whose content string is empty get the unread icon, all others the read icon.
	        if(m_arData.get(position).strContent.length()<=0)
	        {
	        	m_holder.imvStatus.setImageResource(R.drawable.push_msg_icon_unread);
	        }
	        else
	        {
	        	m_holder.imvStatus.setImageResource(R.drawable.push_msg_icon_readed);
	        }
	        
	        int nType = m_arData.get(position).nType;
	        // The same type lookup is made twice, with true for the message image and false for
	        // the type icon.
	        m_holder.imvMsgImage.setImageResource(GetPushMsgImageType(m_context,nType,true));
	        m_holder.imvMsgType.setImageResource(GetPushMsgImageType(m_context,nType,false));
	        
	        m_holder.tvSendTime.setText(m_arData.get(position).strSendTime);
	        // The row shows the title only; the full content is sent by ShowPushContent when a row
	        // is opened.
	        m_holder.tvMsg.setText(m_arData.get(position).strTitle); 

	        return convertView;
	    }
	    
	}
	
	
	
}
