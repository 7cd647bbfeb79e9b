/*
 * Shows one stored push message in a dialog. onCreate hands the activity to the push and download
 * managers, onCreateView looks up the message by the static m_strMessageId and fills the header,
 * media area, date, text and read icon, and onResume loads the HTML body into a WebView,
 * downloading the body first when it is empty. Tapping the dialog or touching the WebView
 * dismisses it and opens the full detail fragment. The message id, item, activity and like/reply
 * labels are static and shared across instances until onDestroy clears them, and the static
 * Handler refreshes the counts from the database when a listener callback posts message 204.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.dialog.AsyncLoadContactInfo;
import com.dorbeza.srmApp.dialog.SendPhotoParams;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.listener.OnPushMessageListener;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.PushMsgGetDetail;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses m_WebView, m_ActionBar and the webView* setup hooks without declaring them, so they come
 * from BaseWebViewDialogFragment. Implementing View.OnClickListener lets one onClick serve the
 * like, reply and likeAccs views.
 */
public class PushMsgDetailDialogFragment extends BaseWebViewDialogFragment
														 implements View.OnClickListener
{
	private static final String TAG = "PushMsgDetailFragment";

	/**
	 * Static and set in onCreate; AsyncTaskSendingLike and onCollectionClick read it, and
	 * onDestroy resets it to null.
	 */
	private static Activity m_Activity = null;
	/**
	 * Copy of the database row for m_strMessageId. onCreateView, onResume, the listener callbacks
	 * and updateView each replace it with a fresh lookup rather than editing it in place.
	 */
	private static PushMessageItem m_pushMessageItem = null;
	/**
	 * Static so the static updateView can reach them; onDestroy nulls both, and that null is what
	 * updateView checks before writing text.
	 */
	private static TextView tvLike;
	private static TextView tvReply;
	private ImageButton ibLike;
	private ImageButton ibReply;
	private ImageButton ibGift;
	private ImageView ivStatus;
	private AsyncTaskSendingLike m_AsyncTaskSendingLike;
	private AsyncLoadPushMsgDetailTask m_AsyncLoadPushMsgDetailTask;
	private AsyncLoadContactInfo m_AsyncLoadContactInfo;
	/**
	 * Current like state as this dialog knows it; it flips only after AsyncTaskSendingLike gets a
	 * non-null response.
	 */
	private boolean liked=false;
	private boolean present=false;
	/**
	 * Read from the SEND_GIFT_COUNT preference, and only when a gift-count URL is configured;
	 * otherwise it stays 0.
	 */
	private int giftCount=0;
	//The intent value of message ID.
	public static String m_strMessageId;
	// Load message item details Handler
	private static Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 204 is the code both listener callbacks post; any other what value is ignored.
			if(msg.what == 204)
			{
				Log.i(TAG, "reLoadPushList by Handler");
				// 刷新喜歡與回應資料
				updateView();
			}
		}
	};
	/**
	 * Public static handle to the open dialog, set in onCreateView and cleared in onDestroy.
	 */
	public static PushMsgDetailDialogFragment thisDialog = null;

	public PushMsgDetailDialogFragment()
    {
       // Empty constructor required for DialogFragment
    }
	
    /**
     * Because onCreate runs before onCreateView, PushManager receives the activity before the item
     * is looked up there. ChangelInstandMessage is then called for the current message id with
     * false and an empty string.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "m_showHeader = " + m_showHeader );
		Log.i(TAG, "m_lastWebView = " + m_lastWebView );
		Log.i(TAG, "m_strURL = " + m_strURL );
		
		m_Activity = getActivity();
		
		PushManager.getInstance().setContextForSQLite(getActivity());
		DownloadManager.getInstance().setContext(getActivity());
		
		WebServiceApi.GetApi().ChangelInstandMessage(m_Activity, m_strMessageId, false, "");
	}
    
    /**
     * Builds arguments for the full-screen PushMsgDetailFragment: header shown, not the last
     * WebView, the same message id, and the main_pushmsg string as group name. It then swaps that
     * fragment into content_frame under the tag messageDetail and adds it to the back stack, so
     * Back returns to the previous screen.
     */
    private void gotoPushMsgDetailFragment(){
    	Bundle bundle = new Bundle();
		bundle.putBoolean("SHOW_HEADER", true);
		bundle.putBoolean("LAST_WEBVIEW", false);
		bundle.putString("messageId", m_strMessageId);
		bundle.putString("MESSAGE_GROUP_NAME", AppConfig.GetInfo().getString(R.string.main_pushmsg));
		Fragment pushMsgDetailFragment = new PushMsgDetailFragment();
		pushMsgDetailFragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, pushMsgDetailFragment, "messageDetail");
        transaction.addToBackStack("messageDetail");
        // commitAllowingStateLoss does not throw when the activity state has already been saved;
        // in that case the transaction is simply not part of the saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * m_strMessageId must name a stored message, because the item found here is dereferenced
     * throughout. The method wires the header, media area, text fields and WebView in that order,
     * then hands the WebView to the base setup hooks.
     */
    @Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
    	thisDialog = this;
    	// requestWindowFeature only works before the dialog content is set, which is why it runs
    	// before inflation.
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);
		
		Log.i("fling", "onCreateView"+m_strMessageId);
		
		View result = inflater.inflate(R.layout.dorbeza_app_push_msg_detail, container,	false);
		
		LinearLayout messageAllView = (LinearLayout) result.findViewById(R.id.messageAllView);//整個dialog
		LinearLayout linearMessageContent = (LinearLayout) result.findViewById(R.id.linearlayoutMessageContent);	

		RelativeLayout customHeader = (RelativeLayout)result.findViewById(R.id.customHeader);
		customHeader.setBackgroundColor(m_Activity.getResources().getColor(R.color.background_tab_pressed));
		
		final ImageButton ibtn_header_back = (ImageButton) result.findViewById(R.id.customHeader_ibtn_back);
		// The left back button is hidden; the right-hand close button below takes its place.
		ibtn_header_back.setVisibility(View.GONE);
		
		TextView tv_header_Back = (TextView) result.findViewById(R.id.customHeader_tv_back);
		tv_header_Back.setText("即時訊息");
		
		final ImageButton ibtn_header_back_right = (ImageButton) result.findViewById(R.id.customHeader_ibtn_back_right);
		ibtn_header_back_right.setVisibility(View.VISIBLE);
		LayoutParams param = ibtn_header_back_right.getLayoutParams();
		param.height = m_ActionBar.getHeight();			//set symmetric to left button
		ibtn_header_back_right.setLayoutParams(param);
			
		// Making the root clickable means a tap anywhere not consumed by a child dismisses the
		// dialog and opens the full detail fragment.
		messageAllView.setFocusable(true);
		messageAllView.setClickable(true);
		messageAllView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
				gotoPushMsgDetailFragment(); 
			}
		});
		
		// The right header button only closes the dialog, without navigating anywhere.
		ibtn_header_back_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		
		final ImageButton ibtn_header_share_right = (ImageButton) result.findViewById(R.id.customHeader_ibtn_Share_right);
		ibtn_header_share_right.setVisibility(View.GONE);
		
		//gift function 
		try {
			// The gift-count URL comes from the remote config, with #{empid} and #{hash} replaced
			// by the stored IMAccount and IMPassword. quoteReplacement keeps $ or \ in those
			// values literal, so an account A$1 stays A$1 instead of being read as a group
			// reference. Any exception, including a missing key, is swallowed, so the dialog still
			// opens without gift data.
			String url= MainActivity.getConfigs().getString("APP_URL_GIFT_COUNT");
			if(url!=null)
			{
				SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
				url=url.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sp.getString("IMAccount",""))).replaceAll("#\\{hash\\}", Matcher.quoteReplacement(sp.getString("IMPassword","")));
				WebServiceApi.GetApi().getGiftCounts(this.getActivity(), url);
				giftCount=sp.getInt("SEND_GIFT_COUNT", 0);
			}
		}
		catch (Exception e) {}
		((MainActivity)getActivity()).m_btn_back_fragment = ibtn_header_back_right;
		
		//WebView
		m_WebView = new WebView(getActivity());
		// The WebView is built in code, at full width with height wrapping its content, and
		// appended to linearMessageContent.
		m_WebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearMessageContent.addView(m_WebView);
		// The delete button from the shared layout is hidden in this dialog.
		result.findViewById(R.id.ib_delete).setVisibility(View.GONE);
		
		final ImageView imgV_image_photo = (ImageView)result.findViewById(R.id.PhotoImageBG);
		ImageView imgV_reportImage_photo = (ImageView)result.findViewById(R.id.imageViewPushTypePhoto);
		RelativeLayout iv_pushhistorylist_photo = (RelativeLayout)result.findViewById(R.id.PhotoImageBG1);
		ImageView imgBtn_reloadPic = (ImageButton) result.findViewById(R.id.imageButton_reload);
		final ImageButton imgBtn_Youtube = (ImageButton) result.findViewById(R.id.imageButton_youtube);
		ibGift = (ImageButton) result.findViewById(R.id.ib_gift);
		
		float scale = getActivity().getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels and rounds to the nearest pixel: at density 2.75, 27.5 + 0.5 =
        // 28.0 gives 28; at density 2.0, 20.5 truncates to 20.
        int pixl = (int) (10 * scale + 0.5f);
       
        imgV_reportImage_photo.setPadding(0, pixl, pixl, pixl); //(left, top, right, bottom). 
        
        try
        {
			JSONObject jo;
			// m_strExtraMsg is a JSON object with type and data. An empty value or the literal
			// text null hides the media area. A parse error or a missing key throws JSONException
			// before any view is touched, so the views keep their inflated state.
			if(m_pushMessageItem.m_strExtraMsg.length() > 0 && (!m_pushMessageItem.m_strExtraMsg.equals("null")) )
			{
				jo = new JSONObject(m_pushMessageItem.m_strExtraMsg);
				final String _type = jo.getString("type");
				final String _data = jo.getString("data");
				
				// URL type: data is an image address downloaded through DialogFragmentLoadImage.
				// The cache age in hours comes from APP_PHOTO_CACHE_HOUR, or 12 when that key is
				// unset.
				if(_type.equals("URL")){
					if(iv_pushhistorylist_photo.getVisibility() == View.GONE) {
						iv_pushhistorylist_photo.setVisibility(View.VISIBLE);
					}
					imgV_reportImage_photo.setVisibility(View.VISIBLE);
			    	final int photoCache= Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
					asyncLoadImage(imgV_image_photo, _data, photoCache);
					// Reload re-parses m_strExtraMsg at click time, so it uses whichever item was
					// stored last by onResume or a listener callback, not the value captured here.
					imgBtn_reloadPic.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(final View v)
						{
							try
							{
								final JSONObject jo = new JSONObject(m_pushMessageItem.m_strExtraMsg);
								final String _data = jo.getString("data");
								final int photoCache= Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
								asyncLoadImage(imgV_image_photo, _data, photoCache);
							}catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}else if(_type.equals("YouTube")){
					if(iv_pushhistorylist_photo.getVisibility() == View.GONE) {
						iv_pushhistorylist_photo.setVisibility(View.VISIBLE);
					}
					imgV_reportImage_photo.setVisibility(View.GONE);
					// YouTube type: data is a video id, the play button is shown, and the small
					// report image is hidden.
					imgBtn_Youtube.setVisibility(View.VISIBLE);
					try 
					{
				    	final int photoCache= Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
				    	// For the id abc123 the thumbnail address ends in
				    	// /vi/abc123/mqdefault.jpg. The surrounding catch discards any failure,
				    	// including a bad cache-hour value, so the rest of the view still fills.
				    	String _url = "http://img.youtube.com/vi/"+_data+"/mqdefault.jpg";
						asyncLoadImage(imgV_image_photo, _url, photoCache);
					}
					catch (Exception e) {}
				}else if(_type.equals("Report")){
					// Report type: data is passed as the command to AsyncLoadContactInfo, together
					// with both image views, the reload button and the photo container.
					// reloadPicFlag is false for this first load and true when the reload button
					// repeats it.
					iv_pushhistorylist_photo.setVisibility(View.VISIBLE);
					imgV_reportImage_photo.setVisibility(View.VISIBLE);
					
					SendPhotoParams params = new SendPhotoParams();
					params.n_strCommand = _data;
					params.n_Context = getActivity();
					params.n_imgv_photo = imgV_reportImage_photo;
					params.n_imgv_top = imgV_image_photo;
					params.n_imgv_reloadPic = imgBtn_reloadPic;
					params.n_ContactFlag = false;
					params.reloadPicFlag = false;
					params.linearPhotoView = iv_pushhistorylist_photo;
					//Image async load for list views.  
					m_AsyncLoadContactInfo = new AsyncLoadContactInfo(params);
					m_AsyncLoadContactInfo.execute();
					// Each reload creates a new AsyncLoadContactInfo and overwrites
					// m_AsyncLoadContactInfo, so only the latest task stays referenced.
					imgBtn_reloadPic.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View v)
						{
							SendPhotoParams params = new SendPhotoParams();
		    				params.n_strCommand = _data;
		    				params.n_Context = getActivity();
		    				params.n_imgv_photo = imgV_reportImage_photo;
		    				params.n_imgv_top = imgV_image_photo;
		    				params.n_imgv_reloadPic = imgBtn_reloadPic;
		    				params.n_ContactFlag = false;
		    				params.reloadPicFlag = true;
		    				params.linearPhotoView = iv_pushhistorylist_photo;
		    				//Image async load for list views.  
		    				m_AsyncLoadContactInfo = new AsyncLoadContactInfo(params);
		    				m_AsyncLoadContactInfo.execute();
						}
					});
				}
			}
			else
			{
				// With no extra payload, the photo container is hidden.
				if(iv_pushhistorylist_photo.getVisibility() == View.VISIBLE){
					iv_pushhistorylist_photo.setVisibility(View.GONE);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		TextView datetime= (TextView) result.findViewById(R.id.textViewDatetime);
		// Date and time are shown as stored, joined by one space.
		String datetimeText = m_pushMessageItem.m_strCreateDate + " " + m_pushMessageItem.m_strCreateTime;
		datetime.setText(datetimeText);
		
		TextView content = (TextView) result.findViewById(R.id.textViewContent);
		content.setText(m_pushMessageItem.m_strMessageText);
		// Text containing the #{ marker is passed to PushMsgListAdapter.setDorbezaColorIconContent
		// along with the type photo view; plain text keeps the value set just above.
		if(m_pushMessageItem.m_strMessageText != null && m_pushMessageItem.m_strMessageText.indexOf("#{") >= 0)
		{
			PushMsgListAdapter.setDorbezaColorIconContent(getActivity(), content, (ImageView) result.findViewById(R.id.imageViewPushTypePhoto), m_pushMessageItem.m_strMessageText, "");
		}
		
		ivStatus = (ImageView) result.findViewById(R.id.imageViewPushStatus);
		// Status 0 shows the unread icon and any other value shows read.
		// AsyncLoadPushMsgDetailTask switches the icon to read after a successful download.
		if(m_pushMessageItem.m_strStatus.equals("0"))
		{
			ivStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_unread);
		}
		else
		{
			ivStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_read);
		}
		
		TextView imageViewPushTypeText = (TextView) result.findViewById(R.id.imageViewPushTypeText);
		imageViewPushTypeText.setText("即時訊息");
		
        ibLike = (ImageButton) result.findViewById(R.id.ib_like);
		ibReply = (ImageButton) result.findViewById(R.id.ib_reply);
		tvLike = (TextView) result.findViewById(R.id.tv_like);
		tvReply = (TextView) result.findViewById(R.id.tv_reply);
		tvLike.setText(String.valueOf(m_pushMessageItem.m_iLikeCounts));
		tvReply.setText(String.valueOf(m_pushMessageItem.m_iReplyCounts));
		
		// The labels are made visible and the buttons get listeners, but then both buttons are
		// disabled and all four views are set to GONE. updateView still keeps the label text
		// current.
		tvLike.setVisibility(View.VISIBLE);
		tvReply.setVisibility(View.VISIBLE);
		
		tvLike.setOnClickListener(this);
		tvReply.setOnClickListener(this);
		
		ibLike.setOnClickListener(this);
		ibReply.setOnClickListener(this);

		ibLike.setEnabled(false);
		ibReply.setEnabled(false);
		
		ibLike.setVisibility(View.GONE);
		ibReply.setVisibility(View.GONE);
		
		tvLike.setVisibility(View.GONE);
		tvReply.setVisibility(View.GONE);

		// webViewSettings and webViewTouchListenerSetup are overridden below; the other three
		// hooks run the inherited versions.
		webViewSettings();
		webViewDownloadListenerSetup();
		webViewTouchListenerSetup();
		webViewWebViewClientSetup();
		webViewWebChromeClientSetup();

		return result;
	}

	/**
	 * Re-reads the item on every resume. An empty m_strExtraData starts
	 * AsyncLoadPushMsgDetailTask, but the empty body is still loaded right away, so the WebView
	 * stays blank until the task's onPostExecute replaces it. Like and reply counts are requested
	 * from the server on every resume.
	 */
	@Override
	public void onResume()
	{
		Log.i("fling","onResume"+"WebServiceApi.GetApi().SetGetPushMessageListener");
	
		m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);
		
		Log.i("fling","m_strExtraData: "+m_pushMessageItem.m_strExtraData);
		//Get Detail datatool.
		if("".equals(m_pushMessageItem.m_strExtraData))
		{
			m_AsyncLoadPushMsgDetailTask = new AsyncLoadPushMsgDetailTask(m_WebView);
			m_AsyncLoadPushMsgDetailTask.execute(m_pushMessageItem);
		}

		WebServiceApi.GetApi().GetLikeAndReplyCount(getActivity(), m_pushMessageItem.m_strExtraId);

		String messageTitle = m_pushMessageItem.m_strMessageText;
		String messageDetail = m_pushMessageItem.m_strExtraData;

		Log.i(TAG, "messageTitle = " + messageTitle );
		Log.i(TAG, "messageDetail = " + messageDetail );

		String html =	"<html><body>" +
								modifiedExtraData(m_pushMessageItem.m_strExtraData) +	
						"</body></html>";

        if(html.contains("dorbezaActionFirst")){
			webViewLoadUrlFirstShare(m_WebView, m_pushMessageItem.m_strExtraData, null, null);
		}else{
			m_WebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
			
		super.onResume();
		Log.i("fling","super.onResume()");
	}
		
	/**
	 * Cancels a detail download or like request still in flight; a cancelled AsyncTask calls
	 * onCancelled instead of onPostExecute, so neither touches the paused dialog. cancel(true)
	 * also interrupts the worker thread.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		if(m_AsyncLoadPushMsgDetailTask != null) 
		{
			m_AsyncLoadPushMsgDetailTask.cancel(true);
		}

		if(m_AsyncTaskSendingLike != null) 
		{
			m_AsyncTaskSendingLike.cancel(true);
		}
	}
	
    /**
     * Drops MainActivity's reference to this dialog's close button before the view is torn down.
     */
    @Override
    public void onDestroyView() {   	 
    	((MainActivity)getActivity()).m_btn_back_fragment = null;
        super.onDestroyView();
      }
	
	/**
	 * Resets the static state so updateView's null check stops further label writes, removes any
	 * pending 204 refresh, and clears the instant-message notification flag in GlobalValue.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		thisDialog = null;
		m_Handler.removeMessages(204);
		m_Activity = null;
		tvLike = null;
		tvReply = null;
		GlobalValue.IS_INSTAND_MSG_NOTIFICATION = false;
	}

	/**
	 * A button and its counter share one case. textView_likeAccs goes straight to onReplyClick
	 * with fromLikeAccs true and skips the type and feedback check.
	 */
	@Override
	public void onClick(final View v)
	{
		switch(v.getId())
		{
		case R.id.ib_like:
		case R.id.tv_like:
			// 喜歡or取消訊息
			// type為 6: 純廣告文，是沒有喜歡和回應功能的
			// feedback為N，沒有喜歡和回應
			// p1.{empid}
			// p2.{hash}
			// p3.{messageId}
			// p4.{status}  //Y: 喜歡, N: 取消喜歡
			
			if(m_pushMessageItem.m_strExtraType.equals("6") || 
			   m_pushMessageItem.m_strFeedback.equalsIgnoreCase("N"))
			{
				return;
			}
			
			onLikeClick(v);
			break;
		case R.id.ib_reply:
		case R.id.tv_reply:
			// 回應
			// type為 6: 純廣告文，是沒有喜歡和回應功能的
			// feedback為N，沒有喜歡和回應
			if(m_pushMessageItem.m_strExtraType.equals("6") || 
			   m_pushMessageItem.m_strFeedback.equalsIgnoreCase("N"))
			{
				return;
			}
			
			onReplyClick(v, false);
			break;
		case R.id.textView_likeAccs:
			onReplyClick(v, true);
			break;
		default:
			break;
		}
	}
	


	/**
	 * Adds to the base settings: no wide viewport, no horizontal scrollbar, and LOAD_NO_CACHE so
	 * every load goes to the network. Long presses are consumed, so no selection or context menu
	 * opens.
	 */
	@Override
	public void webViewSettings()
	{
		super.webViewSettings();
		
		m_WebView.getSettings().setUseWideViewPort(false);
		m_WebView.setHorizontalScrollBarEnabled(false);
		
		m_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		m_WebView.setOnLongClickListener(new View.OnLongClickListener() 
		{
		    @Override
		    public boolean onLongClick(final View arg0) {
		        return true;
		    }
		});
		m_WebView.setLongClickable(false);
	}
	
	/**
	 * Every touch event on the WebView, not just a tap, dismisses the dialog and opens the full
	 * detail fragment; on down and up events focus is requested first. Returning false still
	 * passes the event on to the WebView.
	 */
	@Override
	public void webViewTouchListenerSetup()
	{
		m_WebView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(final View v, final MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP)
				{
					if(!v.hasFocus())
					{
						v.requestFocus();
					}
				}
				dismiss();
				gotoPushMsgDetailFragment();   
				return false;
			}
		});
	}

	/**
	 * When the data contains <![CDATA[, only the text between the first opening marker and the
	 * last ]]> is kept; then #{empid}, #{hash} and #{lan} are substituted. Example:
	 * x<![CDATA[<p>#{lan}</p>]]>y becomes <p>, then the language code from GlobalValue, then </p>.
	 */
	private String modifiedExtraData(final String extraData)
	{
		String modifiedData = "";
		String startIdentifier = "<![CDATA[";
		String endIdentifier = "]]>";

		final SharedPreferences sp =  AppConfig.GetInfo().getSharedPreferences();
		
		final String empid = sp.getString("IMAccount", "");
		final String hash = sp.getString("IMPassword", "");
		
		if(extraData.indexOf(startIdentifier) > -1)
		{
			int start = extraData.indexOf(startIdentifier) + startIdentifier.length();
			int end = extraData.lastIndexOf(endIdentifier);

			modifiedData = extraData.substring(start, end);
		}
		else
		{
			modifiedData = extraData;
		}
		
		//取代內容中的 Field 變數
		modifiedData = modifiedData.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(empid));
		modifiedData = modifiedData.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(hash));
		modifiedData = modifiedData.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
		
		return modifiedData;
	}	
	
	/**
	 * Each tap starts a new AsyncTaskSendingLike and keeps only the latest in
	 * m_AsyncTaskSendingLike, which onPause cancels. Debug builds show a toast first.
	 */
	private void onLikeClick(final View v)
	{	
		if(VersionControlManager.getInstance().bIsDebug())
		{
			Toast.makeText(getActivity(), "Touch Like ImageButton" , Toast.LENGTH_SHORT).show();
		}

		m_AsyncTaskSendingLike = new AsyncTaskSendingLike();
		m_AsyncTaskSendingLike.execute();
	}
	
	/**
	 * Opens PushMsgReplyFragment in content_frame and then dismisses the dialog, but only while
	 * PushManager still has the message; otherwise nothing happens and the dialog stays open. It
	 * uses plain commit, which throws IllegalStateException if the activity state has already been
	 * saved.
	 */
	private void onReplyClick(final View v, final boolean fromLikeAccs)
	{	
		if(VersionControlManager.getInstance().bIsDebug())
		{
			Toast.makeText(getActivity(), AppConfig.GetInfo().getString(R.string.touch_xx_xx_response) , Toast.LENGTH_SHORT).show();
		}
		
		Log.i("FragmentStack", "Call onReplyClick at PushMsgDetailFragment");

		//Reply intent.
		Bundle bundle = new Bundle();
		//推播訊息是否存在
		if(PushManager.getInstance().checkPushMessageItemById(m_strMessageId) != null)
		{
			bundle.putString("messageId", m_strMessageId);
			bundle.putString("backTo", "");
			Fragment pushMsgReplyFragment = new PushMsgReplyFragment();
							 
			FragmentManager fragmentManager = this.getFragmentManager();
			pushMsgReplyFragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, pushMsgReplyFragment, "messageReply");
            transaction.addToBackStack("messageReply");
            transaction.commit();
            
            dismiss();
		}
	}
	
	/**
	 * Toggles the collected flag: a stored value of true, in any letter case, sends false, and
	 * anything else sends true.
	 */
	private void onCollectionClick(final View v)
	{		
		if(VersionControlManager.getInstance().bIsDebug())
		{
			Toast.makeText(getActivity(), AppConfig.GetInfo().getString(R.string.touch_collected) , Toast.LENGTH_SHORT).show();
		}
		// 收藏or取消訊息
		boolean newCollectedStatus = false;
		
		newCollectedStatus = !m_pushMessageItem.m_strCollectedStatus.equalsIgnoreCase("true");
		
		WebServiceApi.GetApi().SetCollectedStatus(m_Activity, m_strMessageId, newCollectedStatus);
	}

	/**
	 * Only the collected-status and count callbacks act. Each reloads the item and posts 204, so
	 * updateView runs on the handler's looper thread.
	 */
	OnPushMessageListener m_onPushMessageListener = new OnPushMessageListener()
	{
		@Override
		public void savePushMessageListToDBFinished()
		{
		}

		@Override
		public void savePushMessageDetailToDBFinished()
		{
		}

		@Override
		public void onGetInvalidHashCode() {
			// apps 回應Hash驗證失敗，必需重新登入
			Log.i("PushMsgDetailFragment", "apps 回應Hash驗證失敗，必需重新登入!");
		}

		@Override
		public void removePushMessageFromDBFinished(List<Integer> withErrorCode)
		{
		}

		@Override
		public void saveCollectedStatusToDBFinished(String messageId)
		{
			m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(messageId);
			
			Log.i("PushMsgDetailFragment", "saveCollectedStatusToDBFinished --> CollectedStatus = " + m_pushMessageItem.m_strCollectedStatus);
			
			Message message = new Message();
			message.what = 204;
			m_Handler.sendMessage(message);
		}
		
		@Override
		public void saveLikeAndReplyCountsToDBFinished(String messageId)
		{
			// The id argument may be a comma-separated list, and only a single id triggers a
			// refresh: 12 refreshes, 12,13 does not. updateView then re-reads the item by
			// m_strMessageId, not by the id received here.
			String[] messageIds = messageId.split(",");
			
			if(messageIds.length == 1)
			{
				m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(messageIds[0]);
				
				Message message = new Message();
				message.what = 204;
				m_Handler.sendMessage(message);
			}
		}
	};
	
	/**
	 * Static so the static handler can call it; AsyncTaskSendingLike also calls it after every
	 * attempt. It returns early once onDestroy has cleared the labels, otherwise it writes the
	 * freshly read like and reply counts.
	 */
	private static void updateView()
	{
		if(tvLike == null || tvReply == null)
		{
			return;
		}
		m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);
		
		tvLike.setText(String.valueOf(m_pushMessageItem.m_iLikeCounts));
		tvReply.setText(String.valueOf(m_pushMessageItem.m_iReplyCounts));
		
		Log.i("PushMsgDetailFragment", "updateView() --> m_pushMessageItem.m_iLikeCounts = " + m_pushMessageItem.m_iLikeCounts);
		Log.i("PushMsgDetailFragment", "updateView() --> m_pushMessageItem.m_iReplyCounts =" + m_pushMessageItem.m_iReplyCounts);
	}

	/**
	 * The third argument is the cache age in hours; each call starts its own
	 * DialogFragmentLoadImage task.
	 */
	public void asyncLoadImage(final ImageView imageView, final String defaultPic, final int satus)
    {
        //Image async load.
		new DialogFragmentLoadImage(imageView, satus).execute(defaultPic);
    }

	public void dataChanged(List<PushMessageItem> pushMsgList)
	{

	}

	/**
	 * Downloads one image through HttpRequest.getImageURI into a cache folder under the app
	 * storage path, passing the cache age in hours. A null result or an exception falls back to
	 * the whitepic drawable.
	 */
	private final class DialogFragmentLoadImage extends AsyncTask<String, Integer, Uri>
	{
		private ImageView imageView;
		private int cacheLimit;
		
		public DialogFragmentLoadImage(final ImageView imageView, int cacheHours)
		{
			this.imageView = imageView;
			this.cacheLimit = cacheHours;
		}

		@Override
		protected Uri doInBackground(final String... params)
		{
			try {
				// Creates the cache folder on first use.
				File cacheFolder = new File(GlobalValue.getStorageFilePath().getPath(), "cache");
				if( !cacheFolder.exists() )
					cacheFolder.mkdirs();
				
				return HttpRequest.getImageURI(params[0], cacheFolder, cacheLimit);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Uri result)
		{
			if(result != null) {
				if(imageView != null) {
					imageView.setImageURI(result);
					return;
				}
			}
			imageView.setImageResource(R.drawable.whitepic);
		}
	}

    /**
     * Sends status Y when not yet liked and N when liked, along with the stored account, hash and
     * m_strMessageId. Any non-null JSON response counts as success and its content is not
     * inspected: the task then flips liked, stores the new state in PushManager and requests fresh
     * counts, all on the worker thread.
     */
    class AsyncTaskSendingLike extends AsyncTask<Void, Integer, Boolean>
	{
   		@Override
   		protected Boolean doInBackground(Void... params)
   		{
     		boolean isError = true;
   			final String wSUrl = URLDefine.getUrlLikeMessage();
   			//Check the box still unchecked?
     	    final boolean isChecked = liked;
   			String strStatus = (isChecked==true?"N":"Y");
   			
   			Log.d("chk",!isChecked?"This checkbox is: checked":"This checkbox is: unchecked");

   			List<BasicNameValuePair> params_request = new ArrayList<BasicNameValuePair>();
   			params_request.add(new BasicNameValuePair("empId", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
   			params_request.add(new BasicNameValuePair("hashCode", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
   			params_request.add(new BasicNameValuePair("messageId", m_strMessageId));
   			params_request.add(new BasicNameValuePair("status", strStatus));
   	    	
   			JSONObject result = HttpRequest.sendRequest(wSUrl, params_request);
   			
   			if(result != null)
   	    	{
   	    		isError = false;   				    		
   	    		
   	    		// 修改成功，更新本地資料
				liked =!(isChecked);
				Log.i("PushMsgDetailFragment", (liked? "like ":"unlike ") + "messageId " + m_strMessageId);
				
				PushManager.getInstance().updatePushMessageItemLikeStatus(m_pushMessageItem.m_strMessageId, liked?"true":"false");
				
				// 取得喜歡與回應資料
				WebServiceApi.GetApi().GetLikeAndReplyCount(m_Activity, m_pushMessageItem.m_strExtraId);
   	    	}
   	    	else
   	    	{
   	    		isError = true;
   	    	}
   			
   			return !isError;   	    	
   		}   		

   		@Override
   		protected void onPostExecute(Boolean result)
   		{
   			// The icon changes only on success, but the counters are re-read from the database
   			// either way.
   			if(result) 
   			{
   				ibLike.setImageResource((liked==true? R.drawable.icon_like_a : R.drawable.icon_like));
   			}
   			updateView();
   		}
  	}
	
	/**
	 * Sends a body built by PushMsgGetDetail over SSL and decodes the reply with it. On the
	 * success code it stores the item and returns a fresh copy from PushManager; otherwise it
	 * returns null and onPostExecute leaves the WebView unchanged.
	 */
	private final class AsyncLoadPushMsgDetailTask extends AsyncTask<PushMessageItem, Integer, PushMessageItem>
	{
		private WebView webView;
		
		public AsyncLoadPushMsgDetailTask(final WebView webView)
		{
			this.webView = webView;
		}
		
		@Override
		protected PushMessageItem doInBackground(final PushMessageItem... params)
		{
			final PushMsgGetDetail msgDetail = new PushMsgGetDetail(params[0]);
			final JSONObject jo = msgDetail.PackageBody(getActivity());
			
    		int ret = msgDetail.DecodeJSON(HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastContent(), jo));
    		
    		if(ret == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS)
    		{
    			PushManager.getInstance().updatePushMessageItem(msgDetail.GetPushMessageItem());
    			return PushManager.getInstance().selectPushMessageItemById(params[0].m_strMessageId);
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(final PushMessageItem result)
		{
			// Applies the same loading rule as onResume to the downloaded data, then switches the
			// status icon to read.
			if(result != null)
			{
				if(result.m_strExtraData.contains("dorbezaActionFirst")){
					webViewLoadUrlFirstShare(webView, result.m_strExtraData, null, null);
				}else{
					String html =	"<html><body>" +
							modifiedExtraData(result.m_strExtraData) +	
							"</body></html>";
					webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
				}
				ivStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_read);
			}
		}
	}
}
