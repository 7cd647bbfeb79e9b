/*
 * Shows one push message: the header icons, time and title come from the bundle given to the
 * constructor, and the HTML body is shown in a WebView. The body is read from the local database
 * first. If it is empty, OnResume asks the web service for it and shows a progress dialog. The
 * answer arrives through the inherited listener at OnHttpResponse, which on success posts 206 to
 * m_ViewHandler so that UpdateViewByReLoadData reads the database again and redraws. The listener
 * is registered in OnResume and removed in OnPause.
 */
package com.dorbeza.string.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.string.R;
import com.dorbeza.string.ui.manager.UtilityMagnager;

public class PushMsgContentView extends LayoutViewBase implements View.OnClickListener
{
	private Button m_btnBack = null;
	private ImageView m_ImageView = null;
	private RelativeLayout m_editlayout = null;
	private ImageView m_imvMsgImage = null;
	private ImageView m_imvStatus = null;
	private ImageView m_imvMsgType = null;
	private TextView m_tvSendTime = null;
	private TextView m_tvMsg = null;
	private WebView m_WebView = null;
	private Bundle m_bundle = null;
	private int m_nChatId = 0;
	/**
	 * List position taken from the bundle key "POS" (0 if absent) and handed back to the activity
	 * by BackTo.
	 */
	private int m_nPosition = 0;
	/**
	 * An empty body means the content has not been downloaded yet; this decides the status icon
	 * and whether OnResume fetches it.
	 */
	private String m_strBody = null;
	/**
	 * Non-null only while a web service request started by OnResume is waiting for its answer.
	 */
	private ProgressDialog m_prLoadData= null;
	
	public PushMsgContentView(Context context) 
	{
		super(context);
	}
	
	/**
	 * The bundle must not be null, since its CHATID, TYPE, TIME and TITLE values are read
	 * directly.
	 */
	public PushMsgContentView(Context context, Handler ActivityHandler, Bundle bundle) 
	{
		super(context);	
		m_Context = context;
		m_ActivityHandler = ActivityHandler;	
        LayoutInflater inflater = LayoutInflater.from(m_Context);
        View view = inflater.inflate(R.layout.pushmsg_view_content, this);
        m_btnBack = (Button)view.findViewById(R.id.button_back);    
        m_btnBack.setOnClickListener(PushMsgContentView.this);  
        
        m_bundle = bundle;
        m_nChatId = m_bundle.getInt("CHATID");
        int nType = m_bundle.getInt("TYPE");
        String strSendTime = m_bundle.getString("TIME");
        String strTitle = m_bundle.getString("TITLE");
        m_nPosition = m_bundle.getInt("POS", 0);
         
        m_imvMsgImage = (ImageView)view.findViewById(R.id.imageView_msgimage);
        m_imvStatus = (ImageView)view.findViewById(R.id.imageView_status);
        m_imvMsgType = (ImageView)view.findViewById(R.id.imageView_msgtype);
        m_tvSendTime = (TextView)view.findViewById(R.id.textView_sendtime);
        m_tvMsg = (TextView)view.findViewById(R.id.textView_msg);
        
        // The same message type gives the photo drawable when the flag is true and the content
        // icon when it is false.
        m_imvMsgImage.setImageResource(GetPushMsgImageType(m_Context, nType, true));
        m_imvMsgType.setImageResource(GetPushMsgImageType(m_Context, nType, false));
        m_tvSendTime.setText(strSendTime);
        m_tvMsg.setText(strTitle);
        
        m_WebView = (WebView)view.findViewById(R.id.webView_content);
        m_WebView.getSettings().setSupportZoom(true);          // 支援縮放
        m_WebView.getSettings().setBuiltInZoomControls(true);  // 支援放大及縮小控制
        m_WebView.getSettings().setJavaScriptEnabled(true);
        m_WebView.getSettings().setLoadsImagesAutomatically(true);
        
        // Built-in zoom stays enabled for pinch gestures; this only hides the on-screen zoom
        // buttons, and only on API levels above 11.
        if (Build.VERSION.SDK_INT > 11)
        		m_WebView.getSettings().setDisplayZoomControls(false);
                
        m_strBody	= UtilityMagnager.GetApi(m_Context).GetPushDetailContentFromDB(m_nChatId);
        
    	if (m_strBody.length() > 0)
    		m_imvStatus.setImageResource(R.drawable.push_msg_icon_readed);
    	else
    		m_imvStatus.setImageResource(R.drawable.push_msg_icon_unread);
		
    	Reload();
    	
	    // The empty override means a page's request to show a custom view gets no response from
	    // this code.
	    m_WebView.setWebChromeClient(new WebChromeClient()
	    {
    		@Override  
	        public void onShowCustomView(View view, CustomViewCallback callback)
	        {
	        }
	    });
	}
	
	/**
	 * The body is inserted unescaped into the page, so "<p>Hi</p>" becomes
	 * "<html><body><p>Hi</p></body></html>". Relative links and images are resolved against the
	 * app's asset folder.
	 */
	public void Reload()
	{	
		if (m_strBody.length() > 0)
		{
			String htmlString = String.format(	"<html><body>"
												+ "%s"
												+"</body></html>", m_strBody);
			try
			{
				m_WebView.loadDataWithBaseURL("file:///android_asset/", htmlString,
						"text/html", "utf-8", null);
				
				m_WebView.requestFocus();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			m_imvStatus.setImageResource(R.drawable.push_msg_icon_readed);
		}
		else
		{
			m_imvStatus.setImageResource(R.drawable.push_msg_icon_unread);
		}
	}
		
	/**
	 * Any link clicked in the page is not followed; the stored body is loaded again instead, and
	 * returning true tells the WebView that the click was handled.
	 */
	private class Callback extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			PushMsgContentView.this.Reload();
			return (true);
		
		}
	}

	/**
	 * Message 200 carries the stored position so the list can return to the same item.
	 */
	public void BackTo()
	{
		Bundle data = new Bundle();
		data.putInt("POS", m_nPosition);
		Message msg = m_ActivityHandler.obtainMessage();
        // 200: return to the push message list
        msg.what = 200;
        msg.setData(data);
        m_ActivityHandler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) 
	{
		int nId = v.getId();
		
		if(nId == m_btnBack.getId())
		{
			BackTo();
		}
	}

	@Override
	public void OnResume()
	{
		UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(m_onWebServiceRequestListener);
		
		if (m_strBody.length() <= 0)
		{
			// The null check keeps repeated resumes from stacking several dialogs for one pending
			// request.
			if (m_prLoadData == null)
				m_prLoadData = ProgressDialog.show(m_Context, "", AppConfig.GetInfo().getString(R.string.restoring), false, false);
			UtilityMagnager.GetApi(m_Context).GetPushDetailContentFromWS(m_nChatId);
		}
	}
	
	/**
	 * Clears the listener so web service answers that arrive while paused do not reach this view.
	 */
	@Override
	public void OnPause() 
	{
		UtilityMagnager.GetApi(m_Context).SetHttpReqParseListener(null);
	}
	
	@Override
	public void OnDestroy() 
	{
		if(m_prLoadData != null)
		{
			m_prLoadData.dismiss();
			m_prLoadData = null;
		}
	}
	
	/**
	 * Reached through message 206 after a successful download, which has already stored the body
	 * in the database.
	 */
	@Override
	public void UpdateViewByReLoadData()
	{
		m_strBody	= UtilityMagnager.GetApi(m_Context).GetPushDetailContentFromDB(m_nChatId);
		
		Reload();
	}

	@Override
	public void OnHttpResponse(Byte byteResultID, String strResultMsg, String strAction) 
	{
		// The dialog is dismissed before any branch, so it closes on success, on error and on the
		// restart case.
		if(m_prLoadData != null)
		{
			m_prLoadData.dismiss();
			m_prLoadData = null;
		}
		
		// "0004": authorization failed, the app has to be restarted
		if(strResultMsg.equals("0004"))
        {
			Message msg = m_ActivityHandler.obtainMessage();
	        msg.what = 9995;
	        
	        Bundle data = new Bundle();
	        data.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
	        data.putString("Dlg_msg", strAction + AppConfig.GetInfo().getString(R.string.restart_app));
	        msg.setData(data);
	        m_ActivityHandler.sendMessage(msg);
	        
	        return;
        }
		
		// The reload goes through m_ViewHandler rather than being called directly, so the WebView
		// is updated on that handler's thread.
		if(byteResultID == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS)
		{
			Message msg = m_ViewHandler.obtainMessage();
			msg.what = 206;
			m_ViewHandler.sendMessage(msg);
		}
		else if(byteResultID == ServerRespDefine.RESP_GET_PUSHCONTENT_ERROR || byteResultID == ServerRespDefine.RESP_NETWORK_ERROR
				|| byteResultID == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED)
		{
			Message msg = m_ActivityHandler.obtainMessage();
	        msg.what = 104;
	        Bundle data = new Bundle();
	        data.putString("Dlg_title", AppConfig.GetInfo().getString(R.string.error));
	        data.putString("Dlg_msg", strAction);
	        msg.setData(data);
	        m_ActivityHandler.sendMessage(msg);	        
			
			// Message 204 runs UpdateView, which this class does not override, so the empty base
			// version runs.
			Message msg2 = m_ViewHandler.obtainMessage();
			msg2.what = 204;
			m_ViewHandler.sendMessage(msg2);
		}
	}
}
