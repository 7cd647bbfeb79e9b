/*
 * Shows the detail screen for one push message: its header, text, date, read status, an optional
 * photo, video thumbnail or report image, and an HTML body in a WebView, with like, reply and gift
 * actions. onCreateView reads the message from PushManager using the "messageId" argument and
 * builds the views. onResume registers the detail listener and starts AsyncLoadPushMsgDetailTask
 * when the body is still empty. It also asks for fresh like and reply counts and loads the body
 * after replacing the account placeholders. A like runs on AsyncTaskSendingLike and saves the new
 * status; reply and gift swap in another fragment. The message id, the item and the two count
 * TextViews are static so the static Handler can run updateView on message 204; onDestroyView
 * clears the TextViews so late updates are skipped.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorbeza.srmApp.manager.DownloadAlertDialogManager;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.listener.OnPushMessageListener;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.PushMsgGetDetail;
import com.dorbeza.srmApp.utility.service.SnSetLike;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_WebView, m_ibtnShare, m_ActionBar, m_showHeader, m_lastWebView and m_strURL are used here but
 * not declared here, so they come from BaseWebViewFragment, as do the webView setup and
 * webViewLoadUrlFirstShare methods.
 */
public class PushMsgDetailFragment extends BaseWebViewFragment implements View.OnClickListener {
    
    private static final String TAG = "PushMsgDetailFragment";
    
    private ImageButton ibLike;
    private ImageButton ibReply;
    private ImageButton ibGift;
    private ImageView ivStatus;

    LinearLayout m_linearlayoutMessageTopItem;

    private AsyncLoadPushMsgDetailTask m_AsyncLoadPushMsgDetailTask;
    private AsyncTaskSendingLike m_AsyncTaskSendingLike;

    /**
     * liked tracks whether the current user has liked this message: it is set from m_strLikeStatus
     * in onCreateView and flipped only after the server accepts a like request.
     */
    private boolean liked = false, present = false;
    /**
     * These are static so the static m_Handler and updateView can reach them; they hold whatever
     * the most recently created instance stored.
     */
    private static String m_strMessageId = null;
    private static PushMessageItem m_pushMessageItem = null;
    private static Activity m_Activity = null;
    
    /**
     * Static so updateView can write the counts; both are set to null in onDestroyView, which
     * makes updateView return without touching any view.
     */
    private static TextView tvLike;
    private static TextView tvReply;

    /**
     * Filled in onCreateView from the SEND_GIFT_COUNT preference, defaulting to 0.
     */
    private int giftCount = 0;
    
    private AsyncLoadContactInfo m_AsyncLoadContactInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "m_showHeader = " + m_showHeader);
        Log.i(TAG, "m_lastWebView = " + m_lastWebView);
        Log.i(TAG, "m_strURL = " + m_strURL);
        
        // Kept for onCollectionClick and cleared in onDestroy.
        m_Activity = getActivity();
        
        // Get the SQLiteDatabase Context
        PushManager.getInstance().setContextForSQLite(getActivity());
        // Both managers get the Activity here in onCreate, before onCreateView queries PushManager
        // for the message.
        DownloadManager.getInstance().setContext(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        MainActivity.hideKeyboard((MainActivity)getActivity());
        
        // The message id must be passed as the "messageId" argument; the rest of onCreateView
        // reads its fields from the item looked up here.
        m_strMessageId = getArguments().getString("messageId");
        m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);

        Log.i("fling", "onCreateView" +m_strMessageId);
        
        View m_RootView = inflater.inflate(R.layout.dorbeza_app_push_msg_detail, container, false);
        
        LinearLayout m_linearlayoutMessageContent = (LinearLayout)m_RootView.findViewById(R.id.linearlayoutMessageContent);        
        m_linearlayoutMessageTopItem = (LinearLayout)m_RootView.findViewById(R.id.messageTopItem);
        
        ImageButton btn_back_detailFragment = (ImageButton) m_RootView.findViewById(R.id.customHeader_ibtn_back);     
        
        //調整返回鍵的大小和ActionBar的高度一致
        ViewGroup.LayoutParams imageViewLayout = btn_back_detailFragment.getLayoutParams();
        imageViewLayout.height = m_ActionBar.getHeight();
        btn_back_detailFragment.setLayoutParams(imageViewLayout);        
        
        btn_back_detailFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customHeaderBackAction();
            }
        });
                
        m_ibtnShare = (ImageButton) m_RootView.findViewById(R.id.customHeader_ibtn_Share_right);  
        // The share button starts hidden; its height is still matched to the ActionBar below.
        m_ibtnShare.setVisibility(View.GONE);
        
        //調整右方Share的size大小和ActionBar的高度一致
        ViewGroup.LayoutParams m_ibtnShare_layoutParams;
        m_ibtnShare_layoutParams = m_ibtnShare.getLayoutParams();
        m_ibtnShare_layoutParams.height = m_ActionBar.getHeight();
        m_ibtnShare.setLayoutParams(m_ibtnShare_layoutParams);     
        
        // Shares whatever URL the WebView currently shows; if the WebView or its URL is null the
        // click does nothing.
        m_ibtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_WebView != null) {
                    String strUrl = m_WebView.getUrl();
                    if (strUrl != null) {
                        DownloadAlertDialogManager m_AlertDialog = new DownloadAlertDialogManager();
                        Log.i(TAG, "m_ibtnShare URL: " + strUrl);
                        m_AlertDialog.setAlertDialogContent(getActivity(), strUrl, getActivity(), "");
                        m_AlertDialog.setActivity(getActivity());
                        m_AlertDialog.showShareAlertDiaglod();                
                    }
                } 
            }
        }); 
        
        // Builds the gift-count request from the APP_URL_GIFT_COUNT config by filling in the
        // account values. Any exception in this block is swallowed, so a failure here only skips
        // the request and leaves giftCount at 0.
        try {
            String giftCountStr = MainActivity.getConfigs().getString("APP_URL_GIFT_COUNT");
            if (giftCountStr != null) {
                SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
                // Matcher.quoteReplacement makes a '$' or '\' inside the stored account value
                // literal text rather than a group reference in replaceAll.
                giftCountStr = giftCountStr.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sp.getString("IMAccount", "")));
                giftCountStr = giftCountStr.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(sp.getString("IMPassword", "")));
                WebServiceApi.GetApi().getGiftCounts(getActivity(), giftCountStr);
                // Reads the count as it is stored at this moment, defaulting to 0 when the key is
                // absent.
                giftCount = sp.getInt("SEND_GIFT_COUNT", 0);
            }
        } catch (Exception ex) {
            // nothing
        }

        ((MainActivity) this.getActivity()).m_btn_back_fragment = btn_back_detailFragment;
        
        // The WebView is created in code rather than from the layout and becomes the m_WebView
        // that every webView setup method below works on.
        m_WebView = new WebView(getActivity());
        
        // Full width and content height, so the WebView grows with its HTML inside the message
        // content layout.
        ViewGroup.LayoutParams webParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        m_WebView.setLayoutParams(webParam);
        
        m_linearlayoutMessageContent.addView(m_WebView);
        
        ImageView ibDelete = (ImageView)m_RootView.findViewById(R.id.ib_delete);
        // The delete control is always hidden on this screen.
        ibDelete.setVisibility(View.GONE);
        
        final ImageView PhotoImageBG = (ImageView)m_RootView.findViewById(R.id.PhotoImageBG);
        final ImageView imageViewPushTypePhoto = (ImageView)m_RootView.findViewById(R.id.imageViewPushTypePhoto);
        final RelativeLayout PhotoImageBG1 = (RelativeLayout)m_RootView.findViewById(R.id.PhotoImageBG1);
        final ImageButton imageButton_reload = (ImageButton)m_RootView.findViewById(R.id.imageButton_reload);
        final ImageButton imageButton_YouTube = (ImageButton)m_RootView.findViewById(R.id.imageButton_youtube);
        
        ibGift = (ImageButton)m_RootView.findViewById(R.id.ib_gift);
        ibGift.setVisibility(View.VISIBLE);
        ibGift.setOnClickListener(this);
        
        try {
            // An extra message is only parsed when it is non-empty and not the literal text
            // "null". It must be JSON with "type" and "data"; a JSONException is caught below and
            // leaves the photo area as the layout defines it.
            if (m_pushMessageItem.m_strExtraMsg.length() > 0 && !m_pushMessageItem.m_strExtraMsg.equals("null")) {
                JSONObject json = new JSONObject(m_pushMessageItem.m_strExtraMsg);
                String type = json.getString("type");
                final String data = json.getString("data");
                
                // For type "URL", data is an image address; the cache lifetime in hours comes from
                // APP_PHOTO_CACHE_HOUR, defaulting to "12".
                if (type.equals("URL")) {
                    // Reload Photo
                    if (PhotoImageBG1.getVisibility() == View.GONE) { PhotoImageBG1.setVisibility(View.VISIBLE); }
                    imageViewPushTypePhoto.setVisibility(View.VISIBLE);
                    int APP_PHOTO_CACHE_HOUR = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
                    asyncLoadImage(PhotoImageBG, data, APP_PHOTO_CACHE_HOUR);
                    // The reload button parses m_pushMessageItem again rather than reusing the
                    // captured data, so it uses whichever item the static field holds when
                    // clicked.
                    imageButton_reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject json = new JSONObject(m_pushMessageItem.m_strExtraMsg);
                                String data = json.getString("data");
                                int APP_PHOTO_CACHE_HOUR = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
                                asyncLoadImage(PhotoImageBG, data, APP_PHOTO_CACHE_HOUR);
                            } catch (JSONException e) { e.printStackTrace(); }
                        }                
                    });
                } else if (type.equals("YouTube")) {
                    // YouTube Thumbnail
                    if (PhotoImageBG1.getVisibility() == View.GONE) { PhotoImageBG1.setVisibility(View.VISIBLE); }
                    imageViewPushTypePhoto.setVisibility(View.GONE);
                    imageButton_YouTube.setVisibility(View.VISIBLE);
                    try {
                        asyncLoadImage(PhotoImageBG, "http://img.youtube.com/vi/"+data+"/mqdefault.jpg", Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12")));
                    } catch (Exception e) { }
                } else if (type.equals("Report")) {
                    // Reload Contact Table Photo
                    PhotoImageBG1.setVisibility(View.VISIBLE);
                    // For type "Report", data is passed as the command to AsyncLoadContactInfo,
                    // which receives the image views and reload button to fill.
                    imageViewPushTypePhoto.setVisibility(View.VISIBLE);
                    
                    SendPhotoParams params = new SendPhotoParams();
                    params.n_strCommand = data;
                    params.n_Context = getActivity();
                    params.n_imgv_photo = imageViewPushTypePhoto;
                    params.n_imgv_top = PhotoImageBG;
                    params.n_imgv_reloadPic = imageButton_reload;
                    params.n_ContactFlag = false;
                    // The first load passes reloadPicFlag false; the reload button below passes
                    // true with otherwise identical parameters.
                    params.reloadPicFlag = false;
                    params.linearPhotoView = PhotoImageBG1;
                    
                    m_AsyncLoadContactInfo = new AsyncLoadContactInfo(params);
                    m_AsyncLoadContactInfo.execute();
                    
                    imageButton_reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SendPhotoParams params = new SendPhotoParams();
                            params.n_strCommand = data;
                            params.n_Context = getActivity();
                            params.n_imgv_photo = imageViewPushTypePhoto;
                            params.n_imgv_top = PhotoImageBG;
                            params.n_imgv_reloadPic = imageButton_reload;
                            params.n_ContactFlag = false;
                            params.reloadPicFlag = true;
                            params.linearPhotoView = PhotoImageBG1;
                            
                            m_AsyncLoadContactInfo = new AsyncLoadContactInfo(params);
                            m_AsyncLoadContactInfo.execute();
                        }
                    });
                }
            } else {
                // With no usable extra message the photo area is hidden.
                if (PhotoImageBG1.getVisibility() == View.VISIBLE) { PhotoImageBG1.setVisibility(View.GONE); }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }        
        
        TextView tvDatetime = (TextView)m_RootView.findViewById(R.id.textViewDatetime);
        // Shown as the date and time joined by one space.
        tvDatetime.setText(m_pushMessageItem.m_strCreateDate+" "+m_pushMessageItem.m_strCreateTime);
        
        TextView tvMsgText = (TextView)m_RootView.findViewById(R.id.textViewContent);
        
        tvMsgText.setText(m_pushMessageItem.m_strMessageText);       
        if(m_pushMessageItem.m_strMessageText != null) {     
            // Text containing a "#{" marker is passed with the photo ImageView to the adapter's
            // helper instead of staying as plain text.
            if (m_pushMessageItem.m_strMessageText.indexOf("#{") >= 0) {
                PushMsgListAdapter.setDorbezaColorIconContent(getActivity(), tvMsgText, (ImageView)m_RootView.findViewById(R.id.imageViewPushTypePhoto), m_pushMessageItem.m_strMessageText, "");
            }
        }
        
        ivStatus = (ImageView)m_RootView.findViewById(R.id.imageViewPushStatus);
        
        // Status "0" shows the unread icon; any other value shows the read icon.
        if (m_pushMessageItem.m_strStatus.equals("0")) {
            ivStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_unread);
        } else {
            ivStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_read);
        }
        
        TextView tvMessageGroupName = (TextView)m_RootView.findViewById(R.id.imageViewPushTypeText);
        
        // The group name argument is also used to build SEND_GIFT_FROM in onGiftClick.
        String strMessageGroupName = getArguments().getString("MESSAGE_GROUP_NAME");
        
        tvMessageGroupName.setText(strMessageGroupName);
        
        tvLike = (TextView)m_RootView.findViewById(R.id.tv_like);
        tvReply = (TextView)m_RootView.findViewById(R.id.tv_reply);
        ibLike = (ImageButton)m_RootView.findViewById(R.id.ib_like);
        ibReply = (ImageButton)m_RootView.findViewById(R.id.ib_reply);
                    
        // Initial counts come from the stored item; updateView replaces them when fresh counts
        // arrive.
        tvLike.setText(String.valueOf(m_pushMessageItem.m_iLikeCounts));
        tvReply.setText(String.valueOf(m_pushMessageItem.m_iReplyCounts));
        
        tvLike.setVisibility(View.VISIBLE);
        tvReply.setVisibility(View.VISIBLE);
        
        tvLike.setOnClickListener(this);
        tvReply.setOnClickListener(this);
        ibLike.setOnClickListener(this);
        ibReply.setOnClickListener(this);
               
        // ExtraType 6 或 Feedback 為 N 時不可按讚與回覆
        if (m_pushMessageItem.m_strExtraType.equals("6") || m_pushMessageItem.m_strFeedback.equalsIgnoreCase("N")) {
            ibLike.setEnabled(false);
            ibReply.setEnabled(false);
            ibLike.setVisibility(View.GONE);
            ibReply.setVisibility(View.GONE);
            tvLike.setVisibility(View.GONE);
            tvReply.setVisibility(View.GONE);
        } else {
            // 可回覆時才設置Listener並顯示
            tvLike.setOnClickListener(this);
            tvReply.setOnClickListener(this);
            ibLike.setOnClickListener(this);
            ibReply.setOnClickListener(this);
            ibLike.setVisibility(View.VISIBLE);
            ibReply.setVisibility(View.VISIBLE);
            tvLike.setVisibility(View.VISIBLE);
            tvReply.setVisibility(View.VISIBLE);
            
            // Only the exact text "true" counts as liked; any other value shows the plain icon and
            // clears liked.
            if (m_pushMessageItem.m_strLikeStatus.equals("true")) {
                ibLike.setImageResource(R.drawable.icon_like_a);
                liked = true;
            } else {
                ibLike.setImageResource(R.drawable.icon_like);
                liked = false;
            }
        }
        
        // webViewSettings is overridden in this class, so this call runs the super settings plus
        // the local changes before the listeners and clients are attached.
        webViewSettings();
        webViewDownloadListenerSetup();
        webViewTouchListenerSetup();
        webViewWebViewClientSetup();
        webViewWebChromeClientSetup();
        return m_RootView;
    }

    
    @Override
    public void onResume() {    	
        //GA API

        WebServiceApi.GetApi().addAppAnalytics(getActivity(), 
    			"screenName", 
    			"msg", 
    			m_pushMessageItem.m_strMessageType, 
    			AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), 
    			AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""), 
    			AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
    			GlobalValue.getStrIdSelected(),
    			"Message Detail");
    	
    	Log.i("fling","onResume WebServiceApi.GetApi().SetGetPushMessageListener");
        // Registered on each resume and removed in onPause, so count and collection callbacks
        // reach m_onPushMessageListener only while the fragment is resumed.
        WebServiceApi.GetApi().SetGetPushMessageDetailListener(m_onPushMessageListener);
        // The item is read again so this resume uses the stored values, not the copy taken in
        // onCreateView.
        m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);
        Log.i("fling", "m_strExtraData: " + m_pushMessageItem.m_strExtraData);        
        // Only an empty string starts the download; the body shown just below is then empty until
        // onPostExecute loads the fetched one.
        if ("".equals(m_pushMessageItem.m_strExtraData)) {
            m_AsyncLoadPushMsgDetailTask = new AsyncLoadPushMsgDetailTask(m_WebView);
            m_AsyncLoadPushMsgDetailTask.execute(m_pushMessageItem);
        }
        // The reply arrives through saveLikeAndReplyCountsToDBFinished once the counts are saved.
        WebServiceApi.GetApi().GetLikeAndReplyCount(getActivity(), m_pushMessageItem.m_strExtraId);
        
        Log.i(TAG, "messageTitle = " + m_pushMessageItem.m_strMessageText);
        Log.i(TAG, "messageDetail = " + m_pushMessageItem.m_strExtraData);
        String messageDetail = "<html><body>" + modifiedExtraData(m_pushMessageItem.m_strExtraData) + "</body></html>";
        // The marker is searched in the substituted HTML, but that branch is handed the raw extra
        // data rather than messageDetail.
        if (messageDetail.contains("dorbezaActionFirst")) {           
            webViewLoadUrlFirstShare(m_WebView, m_pushMessageItem.m_strExtraData, m_ibtnShare, m_linearlayoutMessageTopItem );
        } else {
            // The asset base URL lets relative references in the body resolve against the app's
            // bundled assets.
            m_WebView.loadDataWithBaseURL("file:///android_asset/", messageDetail, "text/html", "utf-8", null);
        }  
        
        // super.onResume runs only after the listener is registered and the body load has started.
        super.onResume();
        Log.i("fling","super.onResume()");
    }  
	
    @Override
    public void onPause() {
	    super.onPause();
	    
	    // Removing the listener first stops count callbacks from posting updates while the
	    // fragment is paused.
	    WebServiceApi.GetApi().SetGetPushMessageDetailListener(null);
	    if (m_AsyncLoadPushMsgDetailTask != null) {
            // cancel(true) may interrupt the running request, and a cancelled AsyncTask does not
            // call onPostExecute, so a late result does not touch the views.
            m_AsyncLoadPushMsgDetailTask.cancel(true);
        }
        if (m_AsyncTaskSendingLike != null) {
            m_AsyncTaskSendingLike.cancel(true);
        }
    }
    
   
    /**
     * Fetches the message body in the background, saves it through PushManager and then loads it
     * into the WebView. It returns the item freshly read from the store on success, or null on any
     * other server response.
     */
    private final class AsyncLoadPushMsgDetailTask extends AsyncTask<PushMessageItem, Integer, PushMessageItem> {
        private WebView webView;
        public AsyncLoadPushMsgDetailTask(WebView webView) { this.webView = webView; }
        
        @Override
        protected PushMessageItem doInBackground(PushMessageItem... params) {
            PushMsgGetDetail pushMsgGetDetail = new PushMsgGetDetail(params[0]);
            JSONObject jsonObject = pushMsgGetDetail.PackageBody(getActivity());                        
            // The body comes from PackageBody, and DecodeJSON turns the server reply into a
            // response code.
            JSONObject strServerDecodeResult = HttpRequest.sendSSLRequest(URLDefine.getUrlGetBroadcastContent(), jsonObject);
            int iServerResp = pushMsgGetDetail.DecodeJSON(strServerDecodeResult);
            // Only RESP_GET_PUSHCONTENT_SUCCESS saves the decoded item; the item is then read back
            // by id so the result matches what is stored.
            if (iServerResp == ServerRespDefine.RESP_GET_PUSHCONTENT_SUCCESS) {
                PushManager.getInstance().updatePushMessageItem(pushMsgGetDetail.GetPushMessageItem());
                return PushManager.getInstance().selectPushMessageItemById(params[0].m_strMessageId);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(PushMessageItem result) {
            // A null result changes nothing, so the WebView keeps the body it already shows.
            if (result != null) {
                if (result.m_strExtraData.contains("dorbezaActionFirst")) { 
                    webViewLoadUrlFirstShare(m_WebView, result.m_strExtraData, m_ibtnShare, m_linearlayoutMessageTopItem );
                } else {
                    String messageDetail = "<html><body>" + modifiedExtraData(result.m_strExtraData) + "</body></html>";
                    webView.loadDataWithBaseURL("file:///android_asset/", messageDetail, "text/html", "utf-8", null);
                }                
                
                // A successful fetch switches the status icon to read.
                ivStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_read);
            }
        }
        
    }

    @Override
    public void onDestroyView() {
        // release the button reference to deallocate memory
        ((MainActivity)this.getActivity()).m_btn_back_fragment = null;
        // Pending update messages are removed so the static handler does not run updateView for
        // this view after it is gone.
        m_Handler.removeMessages(204);
        // With these null, updateView returns at once for any message that still arrives.
        tvLike = null;
        tvReply = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        m_Activity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_like:
            case R.id.ib_like:
                // This repeats the check from onCreateView, so clicks do nothing for messages
                // where like and reply are hidden.
                if (m_pushMessageItem.m_strExtraType.equals("6") || m_pushMessageItem.m_strFeedback.equalsIgnoreCase("N")) {
                    // Like not allowed for this message
                } else {
                    onLikeClick(v);
                }
                break;
            case R.id.tv_reply:
            case R.id.ib_reply:
                if (m_pushMessageItem.m_strExtraType.equals("6") || m_pushMessageItem.m_strFeedback.equalsIgnoreCase("N")) {
                    // Reply not allowed for this message
                } else {
                    onReplyClick(v, false);
                }
                break;
            case R.id.ib_gift:
                // The gift receiver is cut from the message text. If "#{A" starts at index 10,
                // index 13 must be 'B' and a "}" must follow; the seven characters at indexes 15
                // to 21 (substring 15, 22) are passed to onGiftClick.
                int nPos = m_pushMessageItem.m_strMessageText.indexOf("#{A");
                if (nPos >= 0) {                   
                    if ((m_pushMessageItem.m_strMessageText.charAt((nPos+3)) == 'B') && m_pushMessageItem.m_strMessageText.indexOf("}",nPos)>nPos ){
                        onGiftClick(v,m_pushMessageItem.m_strMessageText.substring(nPos+5, nPos+12));
                    }
                }
                break;                
            default:
                // Do nothing
        }
    }
    
	@Override
    public void webViewSettings() {
        super.webViewSettings();
        // Turns off the wide viewport and horizontal scrollbar and bypasses the cache, so each
        // load fetches fresh content.
        m_WebView.getSettings().setUseWideViewPort(false);
        m_WebView.setHorizontalScrollBarEnabled(false);
        m_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);      
        
        m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               // Returning true marks the long press as handled, so the WebView's own long-press
               // handling does not run.
               return true;
            }
        });
        m_WebView.setLongClickable(false);
    }
    
    private String modifiedExtraData(String extraData) {
        SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
        String empid = sp.getString("IMAccount", "");
        String hash = sp.getString("IMPassword", "");
        // When the body is wrapped in CDATA, only the text between the first "<![CDATA[" (9
        // characters) and the last "]]>" is kept: "<![CDATA[<p>Hi</p>]]>" becomes "<p>Hi</p>".
        if (extraData.indexOf("<![CDATA[")>-1) {
            extraData = extraData.substring(extraData.indexOf("<![CDATA[")+9, extraData.lastIndexOf("]]>"));
        }
        // Fills the #{empid}, #{hash} and #{lan} placeholders; the account values are quoted for
        // replaceAll, while the language value is inserted as is.
        String rtn = extraData.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(empid));
        rtn = rtn.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(hash));
        rtn = rtn.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
        return rtn;
    }

    // 按Like給某人

    private void onLikeClick(View v) {
        // The toast is shown only in debug builds.
        if(VersionControlManager.getInstance().bIsDebug()) {
            Toast.makeText(getActivity(), "Touch Like ImageButton", Toast.LENGTH_SHORT).show();
        }
        // Each click starts a new task; the field keeps the latest one so onPause can cancel it.
        m_AsyncTaskSendingLike = new AsyncTaskSendingLike();
        m_AsyncTaskSendingLike.execute();
    }
    
    /**
     * Sends the like or unlike request, saves the new status and counts on success, and then
     * refreshes the icon and counts on the UI thread.
     */
    class AsyncTaskSendingLike extends AsyncTask<Void, Integer, Boolean> {
        
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            success = false;
            
            //debug info to know the checkbox status
            Boolean checked = liked;
            if(checked)
                Log.d("chk","This checkbox is: unchecked");
            else
                Log.d("chk","This checkbox is: checked");
   
            URLDefine.getUrlLikeMessage();
            // A message that is already liked logs a "Remove Like" event; otherwise it logs
            // "Like".
            if(checked) {
            	WebServiceApi.GetApi().addAppAnalytics(getActivity(), 
            			"event", 
            			"msg", 
            			m_pushMessageItem.m_strMessageType, 
            			AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), 
            			AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""), 
            			AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
            			"Remove Like",
            			"Message Detail");
            } else {
            	WebServiceApi.GetApi().addAppAnalytics(getActivity(), 
            			"event", 
            			"msg", 
            			m_pushMessageItem.m_strMessageType, 
            			AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), 
            			AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""), 
            			AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
            			"Like",
            			"Message Detail");
            }
            Log.d(TAG, "b_Update PushMsgContent(like@Detail): MsgId = " + m_pushMessageItem.m_strMessageId);            
            Log.d(TAG, "b_Update PushMsgContent(like@Detail): ChatId = " + m_pushMessageItem.m_strExtraId);                           
            Log.d(TAG, "b_Update PushMsgContent(like@Detail): LikeCounts = " + m_pushMessageItem.m_iLikeCounts);
            Log.d(TAG, "b_Update PushMsgContent(like@Detail): LikeStatus = " + m_pushMessageItem.m_strLikeStatus);
            Log.d(TAG, "b_Update PushMsgContent(like@Detail): ReplyCounts = " + m_pushMessageItem.m_iReplyCounts);
            SnSetLike setLike = new SnSetLike(m_pushMessageItem);
            // The request passes 1 when the message is currently liked and 0 when it is not.
            JSONObject jsonObject = setLike.PackageBody(getActivity(), AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""), m_strMessageId, checked ? 1 : 0);
            JSONObject strServerDecodeResult = HttpRequest.sendSSLRequest(URLDefine.getUrlLikeMessage(), jsonObject);
            
            int iServerResp = setLike.DecodeJSON(strServerDecodeResult);
            
            // Only a RESP_SET_SN_LIKE_SUCCESS response flips liked and saves the new status,
            // together with the like and reply counts the server returned.
            if (iServerResp == ServerRespDefine.RESP_SET_SN_LIKE_SUCCESS) {
                Log.d(TAG, "a_Update PushMsgContent(like@Detail): MsgId = " + setLike.GetPushMessageItem().m_strMessageId);            
                Log.d(TAG, "a_Update PushMsgContent(like@Detail): ChatId = " + setLike.GetPushMessageItem().m_strExtraId);   
                Log.d(TAG, "a_Update PushMsgContent(like@Detail): LikeCounts = " + setLike.GetPushMessageItem().m_iLikeCounts);
                Log.d(TAG, "a_Update PushMsgContent(like@Detail): LikeStatus = " + setLike.GetPushMessageItem().m_strLikeStatus);
                Log.d(TAG, "a_Update PushMsgContent(like@Detail): ReplyCounts = " + setLike.GetPushMessageItem().m_iReplyCounts);  
                success = true;
                liked = !checked;
                
                Log.i(TAG, ((liked) ? "like " : "unlike ") + "messageId " + m_pushMessageItem.m_strMessageId);
                String likeStatus = (liked) ? "true" : "false";
                PushManager.getInstance().updatePushMessageItemLikeStatus(m_pushMessageItem.m_strMessageId, likeStatus);
                
                PushManager.getInstance().updatePushMessageItemLikeAndReplyCounts(m_pushMessageItem.m_strMessageId, setLike.GetPushMessageItem().m_iLikeCounts, setLike.GetPushMessageItem().m_iReplyCounts);                
                // The in-memory item is updated as well as the store, so another click in this
                // session starts from the new status.
                m_pushMessageItem.m_strLikeStatus = likeStatus;
            }

            return success;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // The icon changes only on success, but updateView runs in either case and shows the
            // counts currently stored.
            if (result) {
                ibLike.setImageResource(liked ? R.drawable.icon_like_a : R.drawable.icon_like);
            }
            updateView();
        }
    }
    
    private void onGiftClick(View v, String sender) {
        // Without a network connection this shows an error toast and returns without building the
        // URL.
        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        } else {
            // build the send-gift URL
            String strUrl = null;
            SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
            // The gift URL template comes from APP_URL_GIFT_SENDLIST, defaulting to an empty
            // string; the placeholders below are filled in order.
            strUrl = MainActivity.getConfigs().getString("APP_URL_GIFT_SENDLIST", "");
            strUrl = strUrl.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sp.getString("IMAccount", "")));
            strUrl = strUrl.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(sp.getString("IMPassword", "")));
            strUrl = strUrl.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
            strUrl = strUrl.replaceAll("#\\{go\\}", "alert");
            // #{go} becomes "alert", and #{receiver} becomes the code parsed from the message text
            // in onClick.
            strUrl = strUrl.replaceAll("#\\{receiver\\}", sender);
            
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            
            getActivity().setTitle("送禮");
            // The reload flag is set before the gift page's fragment is created.
            GlobalValue.setbReloadWebview(true);
            
            BaseWebViewFragment m_BaseWebViewFragment = new BaseWebViewFragment();
            // keep the hash out of the log
            String hash = sp.getString("IMPassword", "");
            // Any occurrence of the hash in the logged URL is replaced with "***"; an empty hash
            // logs the URL unchanged.
            Log.i(TAG, "strURL: " + (hash.isEmpty() ? strUrl : strUrl.replace(hash, "***")));
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOW_HEADER", true);
            bundle.putBoolean("LAST_WEBVIEW", false);
            bundle.putString("PROTOCOL", "http");
            bundle.putString("WEBVIEW_URL", strUrl);
            bundle.putString("MESSAGE_ID", m_strMessageId);
            // SEND_GIFT_FROM is "MESSAGE_DETAIL." plus the group name argument, so group "News"
            // gives "MESSAGE_DETAIL.News".
            bundle.putString("SEND_GIFT_FROM", "MESSAGE_DETAIL."+getArguments().getString("MESSAGE_GROUP_NAME"));
            m_BaseWebViewFragment.setArguments(bundle);
            // Replaces the content frame with the gift page under the back-stack name "sendGift",
            // so Back returns to this detail screen.
            fragmentTransaction.replace(R.id.content_frame, m_BaseWebViewFragment, "sendGift");
            fragmentTransaction.addToBackStack("sendGift");
            fragmentTransaction.commit();
        }
    }

    // 按Reply給某人

    private void onReplyClick(View view, boolean isReplyNewMsg) {
        if(VersionControlManager.getInstance().bIsDebug()) {
            Toast.makeText(getActivity(), AppConfig.GetInfo().getString(R.string.touch_xx_xx_response), Toast.LENGTH_SHORT).show();
        }     
        
        Log.i("FragmentStack","Call onReplyClick at PushMsgDetailFragment");
        
        Bundle bundle = new Bundle();
        // The reply screen opens only when PushManager still finds the message; otherwise the
        // click does nothing.
        PushMessageItem item = PushManager.getInstance().checkPushMessageItemById(m_strMessageId);
        if (item != null) {
            bundle.putString("messageId", m_strMessageId);
            // The reply fragment receives this message id and an empty backTo value.
            bundle.putString("backTo", "");
            Fragment m_MessageReplyFragment = new PushMsgReplyFragment();
            FragmentManager fragmentManager = getFragmentManager();
            m_MessageReplyFragment.setArguments(bundle);            
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, m_MessageReplyFragment,"messageReply");
            fragmentTransaction.addToBackStack("messageReply");
            fragmentTransaction.commit();
        }
    }

    // 設定收藏狀態
    private void onCollectionClick(View view) {  
        if(VersionControlManager.getInstance().bIsDebug()) {
            Toast.makeText(this.getActivity(), AppConfig.GetInfo().getString(R.string.touch_collected), Toast.LENGTH_SHORT).show();
        }
        // Toggles the collected state: a stored status of "true" (in any case) sends false, and
        // any other value sends true.
        boolean collected = (!(m_pushMessageItem.m_strCollectedStatus.equalsIgnoreCase("true"))) ? true : false;
        // The result comes back through saveCollectedStatusToDBFinished, which reloads the item
        // and posts message 204.
        WebServiceApi.GetApi().SetCollectedStatus(m_Activity, m_strMessageId, collected);
    }
    
    /**
     * Receives the callbacks of the web service calls made here; only the count and collection
     * callbacks act, and both refresh through m_Handler.
     */
    OnPushMessageListener m_onPushMessageListener = new OnPushMessageListener() {        

        @Override
        public void onGetInvalidHashCode() {
            Log.i(TAG, "apps 回應Hash驗證失敗，必需重新登入!");
        }

        @Override
        public void savePushMessageListToDBFinished() {
            // Do nothing here
        }

        @Override
        public void removePushMessageFromDBFinished(List<Integer> removeGroupIdList) {
            // Do nothing here
        }

        @Override
        public void savePushMessageDetailToDBFinished() {
            // Do nothing here
        }

        @Override
        public void saveLikeAndReplyCountsToDBFinished(String messageIdList) {                
            // Only a single-id list refreshes this screen: "42" updates, while "42,43" is ignored.
            String[] messageIds = messageIdList.split(",");
            if (messageIds.length == 1) {
                m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(messageIds[0]);
                // 透過Handler更新畫面
                Message msg = new Message();
                // What 204 is posted to m_Handler, which then runs updateView through its
                // handleMessage.
                msg.what = 204;
                m_Handler.sendMessage(msg);            
            }
        }

        @Override
        public void saveCollectedStatusToDBFinished(String messageId) {
            // 更新Local端m_PushMessageItem的data
            m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(messageId);
            // The item is read back from the store so its collected status matches what was just
            // saved.
            Log.i(TAG, "saveCollectedStatusToDBFinished --> CollectedStatus = " + m_pushMessageItem.m_strCollectedStatus);
            Message msg = new Message();
            msg.what = 204;  
            m_Handler.sendMessage(msg);                        
        }
    };
    
    /**
     * Static, so it can only use static members; this is why the count views, the message id and
     * the item are static fields.
     */
    private static Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 204:
                    Log.i(TAG, "reLoadPushList by Handler");
                    updateView();
                    break;
                default:
                    break;                
            }            
        }
    };
    
    private static void updateView() {
        // Returns when the view has been destroyed or not yet created, since onDestroyView sets
        // both fields to null.
        if (tvLike == null || tvReply == null)
            return;
        // Counts are always read again from PushManager by the static message id, so the screen
        // shows the stored values rather than any copy in memory.
        m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);
        tvLike.setText(String.valueOf(m_pushMessageItem.m_iLikeCounts));
        tvReply.setText(String.valueOf(m_pushMessageItem.m_iReplyCounts));
        Log.i(TAG, "updateView() --> m_pushMessageItem.m_iLikeCounts = " + m_pushMessageItem.m_iLikeCounts);
        Log.i(TAG, "updateView() --> m_pushMessageItem.m_iReplyCounts =" + m_pushMessageItem.m_iReplyCounts);          
    }
}
