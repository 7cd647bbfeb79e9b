package com.dorbeza.string.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.listener.OnWebServiceRequestListener;
import com.dorbeza.string.R;
import com.dorbeza.string.ui.manager.ImFgManager;

import java.util.ArrayList;

public class LayoutViewBase extends LinearLayout
{

	public Context 		m_Context = null;
	
	public Handler 		m_ActivityHandler = null;
	
	public LayoutViewBase(Context context)
	{
		super(context);
	}
	
	/**
	 * Show the current meeting room menu 
	 */
	public void ShowMeetingRoomMenu()
	{
		
	}
	
	/**
	 * Show system message when system need to show something to user
	 * 
	 * @param strMsg
	 * 			system message
	 */
	public void ShowsystemInfo(String strMsg)
	{
		
	}
	
	/**
	 * Reset view content and the data which saved in the view
	 */
	public void OnReset()
	{
		
	}
	
	/**
	 * Hide keyboard on other thread
	 */
	public void HideKeyBoard()
	{
		Message msg = m_ActivityHandler.obtainMessage();
        // 207: ask the activity to hide the keyboard
        msg.what = 207;
        m_ActivityHandler.sendMessage(msg);
	}
	
	
	/**
	 * Call by handler to update UI
	 * @see UpdateView()
	 * 
	 */
	public Handler m_ViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle data  = null;
			switch(msg.what)
			{
			
			case 111:
				ShowMeetingRoomMenu();
				break;
			case 114:
				data = msg.getData();
				ShowsystemInfo(data.getString("Dlg_msg"));
				break;
			case 204:
				UpdateView();
				break;
			case 205:
				UpdateViewByDeleteData();
				break;
			case 206:
				UpdateViewByReLoadData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 *  Call by Handler in Handler Thread
	 * 
	 *  After calling handler's sendMessage, handler will call this interface
	 * */
	public void UpdateView()
	{
		
	}
	
	/**
	 *  Call by Handler in Handler Thread
	 * 
	 *  After calling handler's sendMessage, handler will call this interface
	 * */
	public void UpdateViewByDeleteData()
	{
		
	}
	
	/**
	 *  Call by Handler in Handler Thread
	 * 
	 *  After calling handler's sendMessage, handler will call this interface
	 * */
	public void UpdateViewByReLoadData()
	{
		
	}
	
	
	/**
	 *  Call by Activity's onDestroy, for view release memory
	 * */
	public void OnDestroy()
	{
	
	}
	
	/**
	 *  Call by Activity's onResume, for view reset
	 * */
	public void OnResume()
	{
	
	}
	
	/**
	 *  Call by Activity's onPause, for view release memory
	 * */
	public void OnPause()
	{
	
	}
	
	/**
	 * Webservice callback for messages response
	 */
	public void OnMessageResponse(Byte nResultID, String strResultMsg, int nCommand, 
			ArrayList<ChatItem> listMsg, String strCount,
			String strMaxDecodeSeqID) 
	{
		
	}
	
	/**
	 * Webservice callback FOR search buddy result
	 */
	public void OnSearchBuddyResult(Byte byteResultID, 
			ArrayList<BuddyItem> lstBuddyItems, String strResultMsg, 
			String strAction)
	{
		
	}
	
	/**
	 * Webservice callback for received group info
	 */
	public void OnGroupViewResponse(Byte byteResultID, String strServerID, String strMeetingRoomID,
			ArrayList<BuddyItem> arrGroupMembers, String strResultMsg, String strReqType)
	{
		
	}
	/**
	 * Webservice callback for received group's conversation
	 */
	public void OnGroupMessageResponse(Byte byteResultID, String strResultMsg,
			ArrayList<ChatItem> arrayListGroupMessages,
			ArrayList<Integer> lstDownLoadReadStatusMSGDatas, int nCount,
			String strMaxDecodeSeqID, String strReqType)
	{
		
	}
	
	/**
	 * Webservice callback for downloading file response
	 */
	public void OnDownloadFileResponse(Byte byteResultID, String strResultMsg, byte[] content, String strSubType, String strFileName)
	{
		
	}
	
	/**
	 * Webservice callback for HTTP response
	 */
	public void OnHttpResponse(Byte byteResultID, String strResultMsg, String strAction)
	{
		
	}

	/**
	 * Webservice callback for unread group messages
	 */
	public void OnCheckUnReadMsg(Byte byteResultID, ArrayList<CHKReadItem> lstCHKReadItems, String strResultMsg, String strAction)
	{
		
	}
	
	/**
	 * Default drawable for an undefined push content icon
	 */
	public static final int PUSH_CONTENT_UNDEFINED	 			= R.drawable.push_type_icon_undefined;
	/**
	 * Default drawable for an undefined push photo
	 */
	public static final int PUSH_IMAGE_UNDEFINED 				= R.drawable.push_type_photo_undefined;
	
	/**
	 * Prefix of the drawable name of a push content icon
	 */
	public static final String PUSH_TYPE_ICON_TAG  			= "push_type_icon_";
	/**
	 * Prefix of the drawable name of a push photo
	 */
	public static final String PUSH_TYPE_PHOTO_TAG  			= "push_type_photo_";
	
	/**
	 * Get the icon of system message
	 * @param context
	 * 			Context
	 * @param nType
	 * 			System message type
	 * 
	 * @param bPhoto
	 * 			Icon type
	 * 
	 * @return Return icon resource 
	 */
	public int GetPushMsgImageType(Context context, int nType, Boolean bPhoto)
	{
		int nRetContentIcon = PUSH_CONTENT_UNDEFINED;
		int nRetImageIcon = PUSH_IMAGE_UNDEFINED;
		String strContentType = ImFgManager.GetApi().GetPushContentType(context, String.valueOf(nType));
		
		nRetContentIcon = ImFgManager.GetApi().getResId(PUSH_TYPE_ICON_TAG + strContentType, context);
		nRetImageIcon = ImFgManager.GetApi().getResId(PUSH_TYPE_PHOTO_TAG + strContentType, context);
		
		if(bPhoto)
		{
			return nRetImageIcon;
		}
		else
		{
			return nRetContentIcon;
		}
	}
	
	/**
	 * Webservice callback for upper messages response
	 */
	OnWebServiceRequestListener m_onWebServiceRequestListener = new OnWebServiceRequestListener()
	{

		@Override
		public void OnCheckUnReadMsg(Byte byteResultID,
				ArrayList<CHKReadItem> lstCHKReadItems, String strResultMsg,
				String strAction) 
		{
			LayoutViewBase.this.OnCheckUnReadMsg(byteResultID, lstCHKReadItems, strResultMsg, strAction);
		}

		@Override
		public void OnDownloadFileResponse(Byte byteResultID,
				String strResultMsg, byte[] content, String strSubType,
				String strFileName)
		{
			LayoutViewBase.this.OnDownloadFileResponse(byteResultID, strResultMsg, content, strSubType, strFileName);
		}

		@Override
		public void OnHttpResponse(Byte byteResultID, String strResultMsg,
				String strAction) 
		{
			LayoutViewBase.this.OnHttpResponse(byteResultID, strResultMsg, strAction);
		}

		@Override
		public void OnMessageResponse(Byte byteResultID, String strResultMsg,
				int nCmd, ArrayList<ChatItem> lstAllReadMsgData, String strCount,
				String strDcdSeqID)
		{
			LayoutViewBase.this.OnMessageResponse(byteResultID, strResultMsg, nCmd, lstAllReadMsgData, strCount, strDcdSeqID);
		}

		@Override
		public void OnSearchBuddyResult(Byte byteResultID,
				ArrayList<BuddyItem> lstBuddyItems, String strResultMsg,
				String strAction) 
		{
			LayoutViewBase.this.OnSearchBuddyResult(byteResultID, lstBuddyItems, strResultMsg, strAction);
		}

		@Override
		public void OnGroupViewResponse(Byte byteResultID, String strServerID,
				String strMeetingRoomID, ArrayList<BuddyItem> lstBuddyItems, String strResultMsg,
				String strReqType) 
		{
			LayoutViewBase.this.OnGroupViewResponse(byteResultID, strServerID, strMeetingRoomID, lstBuddyItems, strResultMsg, strReqType);
		}

		@Override
		public void OnGroupMessageResponse(Byte byteResultID, String strResultMsg,
				ArrayList<ChatItem> arrayListGroupMessages,
				ArrayList<Integer> lstDownLoadReadStatusMSGDatas, int nCount,
				String strDcdSeqID, String strReqType)
		{
			LayoutViewBase.this.OnGroupMessageResponse(byteResultID, strResultMsg, arrayListGroupMessages, lstDownLoadReadStatusMSGDatas, nCount, strDcdSeqID, strReqType);
		}
	};
}
