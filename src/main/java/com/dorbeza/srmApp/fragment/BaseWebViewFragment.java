/*
 * Shows web content in a fragment and decides how each link the page follows is handled. The
 * fragment's arguments choose what it loads: raw HTML, an image path wrapped in a generated page,
 * or a web address. Links are routed in the WebViewClient. Phone and mail links go to other apps,
 * and in-app scheme links post messages to m_handler. Marked links open elsewhere or raise
 * download dialogs, and a change of host pushes a new instance of this fragment onto the back
 * stack. JavaScript alert, confirm and prompt calls become native dialogs, except that two alert
 * payloads update the home menu blocks or a gift status instead. m_handler runs progress-dialog
 * and contact-dialog changes on the main thread, while m_Handler and a one-second Timer drive an
 * optional countdown shown in the header.
 */
package com.dorbeza.srmApp.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.dialog.ContactDialog;
import com.dorbeza.srmApp.manager.DownloadAlertDialogManager;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpClientEx;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.IndexMenuItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.SnSetCollectedStatus;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects to be hosted by MainActivity. Several methods cast getActivity() to it, and onCreate
 * requires arguments to be set before the fragment is created.
 */
public class BaseWebViewFragment extends DorbezaBaseFragment{

	private static final String TAG = "BaseWebViewFragment";

	/**
	 * These keys are read in onCreate. loadUrl sets SHOW_HEADER, LAST_WEBVIEW and WEBVIEW_URL when
	 * it pushes a new instance.
	 */
	public static final String ARG_SHOW_HEADER = "SHOW_HEADER";
	public static final String ARG_PROTOCOL = "PROTOCOL";
	public static final String ARG_WEBVIEW_URL = "WEBVIEW_URL";
	public static final String ARG_LAST_WEBVIEW = "LAST_WEBVIEW";
	public static final String ARG_DOWN_COUNT = "DOWN_COUNT";
    public static final int UPDATE_EXTRA_DATA = 514; //更新額外資訊
    public static final int REFRESH_LISTVIEW = 513;  //刷新列表
	public static final int SHOW_EMPTY_PROMPT = 515; //沒資料時主動提示
	public static final int DISMISS_EMPTY_PROMPT = 516; //隱藏沒資料提示
    public static final int SET_UNREAD_COUNT = 769;  //設定未讀數目
    /**
     * Of the codes here, only these two progress codes are handled by m_handler's switch.
     */
    public static final int SHOW_PROGRESS_DIALOG = 257;    //顯示 ProgressDialog
    public static final int DISMISS_PROGRESS_DIALOG = 258; //關閉 ProgressDialog
    public static final int SHOW_ALERT_MESSAGE = 259;      //Show AlertMessage
	public static final int CONNECTION_TIMEOUT = 2305;		// Connetion Timeout

	public static final long TIMEOUT = 20 * 1000;			// 20 seconds

	/**
	 * Stays null until onCreateView inflates the layout, so the setup methods and
	 * onActivityCreated depend on that having run.
	 */
	public WebView m_WebView = null;
	/**
	 * When this is set before onCreateView, the WebView restores this state instead of loading
	 * m_strURL.
	 */
	public Bundle m_WebViewBundle;
	public String m_strURL;
	public String m_strProtocol;
	public String m_strCookieString;
	public String strCurrURL;
	public String m_strPDFPushActivityName;
	public boolean m_showHeader = false;
	public boolean m_lastWebView = false;
	protected ActionBar m_ActionBar;
	protected DrawerLayout m_DrawerLayout;

	/**
	 * Read from the arguments. The position indexes PushMsgListFragment.m_pushMessageItems when a
	 * gift-send alert arrives.
	 */
	private int sendGiftMessagePosition;
	private String sendGiftMessageId;
	private String sendGiftFrom;

	private ProgressDialog m_ProgressDialog = null;
	private ContactDialog m_ContactDialog = null;
	
    public String m_strFileName;
	public Timer m_timerTimeout = null;
	public boolean m_bIsLoading;
	/**
	 * Kept so that onPause can cancel a header lookup that is still running.
	 */
	private DownloadTagHeaderTask m_DownloadTagHeaderTask;
    ImageButton m_ibtnShare;
    TextView m_tvTitle = null;
	/**
	 * Holds the countdown timer. Null means no countdown is running, which lets ResetTimer avoid
	 * starting a second one.
	 */
	private Timer timer;
	/**
	 * Holds the seconds left in the header countdown. Zero means no countdown, and a value below
	 * zero makes m_Handler run the back action.
	 */
	public int m_DownCount = 0;


	public BaseWebViewFragment() {
		super();
	}


	/**
	 * onCreateView has already run by this point, so m_WebView exists. Its state is restored from
	 * the saved bundle, and the share button is then recomputed for the restored URL.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(m_WebView != null){
			m_WebView.restoreState(savedInstanceState);
			Log.i("WEBVIEW", "onActivityCreated restore " + savedInstanceState);
			webViewLoadUrlShareButton(m_WebView.getUrl(), m_ibtnShare);
		}
		Log.e(TAG, "onActivityCreated -->");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null. Missing booleans default to false, the protocol and URL
		// default to "", MESSAGE_POSITION defaults to 0, and the gift strings default to null.
		m_showHeader = this.getArguments().getBoolean(ARG_SHOW_HEADER);
		m_strProtocol = this.getArguments().getString(ARG_PROTOCOL,"");
		m_strURL = this.getArguments().getString(ARG_WEBVIEW_URL,"");
		m_lastWebView = this.getArguments().getBoolean(ARG_LAST_WEBVIEW);
		m_DownCount = this.getArguments().getInt(ARG_DOWN_COUNT, 0);
		sendGiftMessagePosition = this.getArguments().getInt("MESSAGE_POSITION");
		sendGiftMessageId = this.getArguments().getString("MESSAGE_ID");
		sendGiftFrom = this.getArguments().getString( "SEND_GIFT_FROM" );
		// Both are looked up from the host activity. customHeaderBackAction checks the drawer for
		// null, and onResume swallows any exception.
		m_ActionBar = this.getActivity().getActionBar();
		m_DrawerLayout = (DrawerLayout) this.getActivity().findViewById(R.id.drawer_layout);
		PushManager.getInstance().setContextForSQLite(this.getActivity());
		DownloadManager.getInstance().setContextForSQLite(this.getActivity());
		
		// Pushed instances get LAST_WEBVIEW = true, so they show a connecting dialog at once. It
		// closes on onPageFinished or after StartProgressDlg's 10-second timer.
		if(m_lastWebView)// 顯示back key  
			StartProgressDlg();
	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The returned view is attached by the fragment framework.
		View view = inflater.inflate(R.layout.dorbeza_app_webview, null);
		ImageButton ibtn = (ImageButton)view.findViewById(R.id.customHeader_ibtn_back);
		ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("BaseWebViewFragment", "click back image button");
				customHeaderBackAction();
			}
		});
		RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.customHeader);
		// Without the header, m_tvTitle stays null. That is why showDownCount and the countdown
		// only work on fragments that have a header.
		if(m_showHeader == false)
		{
			Log.i("BaseWebViewFragment", "hide header layout");
			relativeLayout.setVisibility(View.GONE);
		}
		else
		{
			Log.i("BaseWebViewFragment", "title:" + getActivityTitle());
			m_tvTitle =(TextView)view.findViewById(R.id.customHeader_tv_back);
			if (m_DownCount == 0)
        		m_tvTitle.setText(getActivityTitle());
        	else
       			showDownCount();

			Log.i("BaseWebViewFragment", "resize back imagebutton");
			// Sets the back button to the action bar's height, so m_ActionBar must be non-null
			// whenever the header is shown.
			ViewGroup.LayoutParams params = ibtn.getLayoutParams();
			params.height = m_ActionBar.getHeight();
			ibtn.setLayoutParams(params);
			( (MainActivity)getActivity() ).m_btn_back_fragment = ibtn; // 存放 BACK BTN instance for changeFQDN

		}

		m_WebView = (WebView)view.findViewById(R.id.dorbeza_app_webview);

		//關閉長按Android系統功能 selectText、share
		m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
			     @Override
			     public boolean onLongClick(View view) {
			         return true;
			     }
			});


		// Hidden until webViewLoadUrlShareButton decides, from the loaded URL, that the page may
		// be shared.
		m_ibtnShare = (ImageButton)view.findViewById(R.id.customHeader_ibtn_Share_right);
	    m_ibtnShare.setVisibility(View.GONE);
        m_ibtnShare.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
            	// Shares the address currently displayed, not m_strURL. Before any page has
            	// loaded, getUrl() is null and the click does nothing.
            	if(m_WebView != null) {
            		String strURL = m_WebView.getUrl(); 
					if(strURL != null)
					{ 
						DownloadAlertDialogManager d = new DownloadAlertDialogManager();
			    		Log.i("BaseWebViewFragment", "m_ibtnShare URL: " + strURL);
			    		d.setAlertDialogContent(getActivity(),strURL,getActivity(),"");
			    		d.setActivity(getActivity());
			    		d.showShareAlertDiaglod();
					}
            	} 
            } 
        });
		
		// The clients and listeners are installed before the first load, so the very first
		// navigation already passes through the routing in shouldOverrideUrlLoading.
		webViewSettings();
		webViewDownloadListenerSetup();
		webViewTouchListenerSetup();
		webViewWebViewClientSetup();
		webViewWebChromeClientSetup();
		Log.i("BaseWebViewFragment", "Host: " + Uri.parse(m_strURL).getHost());
		if("html".equalsIgnoreCase(m_strProtocol)){
			m_WebView.loadDataWithBaseURL("", m_strURL, "text/html", "utf-8","");
		} else if("file".equalsIgnoreCase(m_strProtocol)){
			String html = "<html><head></head><body><img src=\""+ m_strURL + "\"></body></html>";
			m_WebView.loadDataWithBaseURL("", html, "text/html", "utf-8","");
		} else if(m_WebViewBundle == null) {
			Log.i("WEBVIEW", "m_WebViewBundle: "+m_WebViewBundle);
			webViewLoadUrlFirstShare(m_WebView,m_strURL,m_ibtnShare,null);
		} else {
			Log.i("WEBVIEW", "onCreateView restore " + m_WebViewBundle);
			m_WebView.restoreState(m_WebViewBundle);
			
			webViewLoadUrlShareButton(m_WebView.getUrl(), m_ibtnShare);
		}


		
		return view;
	}

	/**
	 * Minutes and seconds are not zero-padded. For example, 125 seconds shows "title (2:5 秒)" and
	 * 60 seconds shows "title (1:0 秒)".
	 */
	void showDownCount()
	{
		String title = String.format("%s (%d:%d 秒)", getActivityTitle(), m_DownCount/60, m_DownCount%60);
		Log.e(TAG, "Down Count =" + title);
		m_tvTitle.setText(title);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "WebView is destroied!");
	}
	
	/**
     * 處理FQDN改變時會需要在最上方顯示back key問題
     */
	public void webViewWebViewClientSetup(){
		// Page loading waits until the dialog calls proceed() or cancel() on the handler. The
		// message text is picked from the primary error code.
		m_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        String message = "";
		        
		        switch (error.getPrimaryError()) {
		          case SslError.SSL_UNTRUSTED:
		            message += "The certificate authority is not trusted.";
		            break;
		          case SslError.SSL_EXPIRED:
		            message += "The certificate has expired.";
		            break;
		          case SslError.SSL_IDMISMATCH:
		            message += "The certificate Hostname mismatch.";
		            break;
		          case SslError.SSL_NOTYETVALID:
		            message += "The certificate is not yet valid.";
		            break;
		          case SslError.SSL_DATE_INVALID:
		      		message += "The date of the certificate is invalid";
		      		break;
		          default:
		        	  message += "A generic error occurred";
		        	  break;  
		        }
		        message += " Do you want to continue anyway?";	
		        builder.setTitle("SSL Certificate Error");
		        builder.setMessage(message);
		        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which)
		          {
		            handler.proceed();
		          }
		        });
		        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) 
		          {
		            handler.cancel();
		          }
		        });
		        final AlertDialog dialog = builder.create();
		        dialog.show();
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Only the employee-list page on an app server is intercepted. Returning null
				// elsewhere, or after any failure, lets the WebView fetch the request itself.
				if(url.contains("getEmployeeList1.jsp") && URLDefine.bIsAppServer(url)){
					Log.e(TAG,"webView.setWebViewClient, shouldInterceptRequest, URL = " + url);
		
					SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
					// quoteReplacement keeps any "$" or "\" in the stored account or password
					// literal. The language value is inserted without that quoting.
					String replaceUrl = url.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sp.getString("IMAccount", "")))
					.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(sp.getString("IMPassword", "")))
					.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
					
					WebResourceResponse response = null;
					
					try{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("empid", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
						params.add(new BasicNameValuePair("hash", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
						// kw and pg are copied from the query string of the substituted URL. A
						// missing parameter gives a null value.
						params.add(new BasicNameValuePair("kw", Uri.parse(replaceUrl).getQueryParameter("kw")));
						params.add(new BasicNameValuePair("pg", Uri.parse(replaceUrl).getQueryParameter("pg")));
						
						// Resends the request as a POST form carrying the stored credentials. A
						// proxied response is produced only for status 200 with a Content-Type
						// header and a non-null body.
						HttpPost httppost = new HttpPost(replaceUrl);
						httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse webresponse = HttpClientEx.getNewHttpClient().execute(httppost);
						
						if (webresponse.getStatusLine().getStatusCode() == 200 
								&& webresponse.getFirstHeader("Content-Type")!=null) {
							HttpEntity entity = webresponse.getEntity();
							if(entity!=null) {
								
								InputStream content;
								if((content=entity.getContent())!=null)
								{
									response = new WebResourceResponse(
											webresponse.getFirstHeader("Content-Type").getValue().toString()
											, EntityUtils.getContentCharSet(entity)
											, content
										);
								}
												
							}
						}
					}catch(Exception e){
						
					}
					return response;
				}
				else
					return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				//關閉 ProgressDialog
				super.onPageFinished(view, url);
				
				// Posted through m_handler, so this dismissal goes through the same queue as the
				// show requests from onPreExecute and StartProgressDlg.
				Message msg = m_handler.obtainMessage();
                msg.what = DISMISS_PROGRESS_DIALOG;
                m_handler.sendMessage(msg);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch except the offline one returns true, so the WebView never loads the
				// link on its own and loads happen only through explicit loadUrl calls. Branch
				// order matters. tel and mailto are checked before the network test, so they work
				// offline, but in-app scheme links do not.
				DownloadManager.getInstance().setContext(getActivity());
				String strLanguageCountry = GlobalValue.getStrLanguageCountry();
				SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
				// Only an address on the app's own servers gets the account and password.
				String strReplaceURL = !URLDefine.bIsAppServer(url) ? url : url.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(sp.getString("IMAccount", ""))).
				replaceAll("#\\{hash\\}", Matcher.quoteReplacement(sp.getString("IMPassword", "")));
				// The language placeholder is replaced in every URL, whatever host it points to.
				strReplaceURL = strReplaceURL.replaceAll("#\\{lan\\}",strLanguageCountry);
				Log.e(TAG,"webView.setWebViewClient, shouldOverrideUrlLoading, URL = " + url);	
				
				// ACTION_CALL dials directly. A missing handler is only logged, and the link is
				// still consumed.
				if(strReplaceURL.startsWith("tel:")){
					Log.i("BaseWebViewFragment", "撥號");
					Intent it = new Intent(Intent.ACTION_CALL
							, Uri.parse(strReplaceURL));
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				} else if(strReplaceURL.startsWith("mailto:")){
					Log.i("BaseWebViewFragment", "寄信");
					String strMail = strReplaceURL.replaceFirst("mailto:", "");
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strMail});
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, "Send Email"));
					return true;
				}
				else if(!NetworkUtility.bIsNetworkAvailable(getActivity())){
					Log.i("BaseWebViewFragment", "無法取得網路連線!");
					if(getActivity() != null && isAdded())
						Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
					return false;
				}
				/*--聯絡人的Dialog--*/
				else if(strReplaceURL.startsWith("dorbeza://")){
					String[] strSplitParams = strReplaceURL.substring("dorbeza://".length()).split("/");
					if(strSplitParams.length > 0 && "contact".equalsIgnoreCase(strSplitParams[0])
							&& strSplitParams.length == 2){
						Bundle bundle = new Bundle();
						bundle.putString("CONTACT_ACCOUNT", strSplitParams[1]);
						Message msg = m_handler.obtainMessage();
						msg.what = GlobalValue.CONTACT_DIALOG_SHOW;
						msg.setData(bundle);
						m_handler.sendMessage(msg);
					}
					return true;
				}
				/*-------- 處理網址開啟方式 --------*/
				else if(strReplaceURL.contains("youtube")){
					Log.i(TAG, "以別的app開youtube連結");
					if(strReplaceURL.contains("dorbezaActionLink")) {
						DownloadAlertDialogManager d = new DownloadAlertDialogManager();
				    	d.setAlertDialogContent(getActivity(),strReplaceURL.replaceAll("dorbezaActionLink", ""),getActivity(),"");
				    	d.setActivity(getActivity());
				    	d.showShareAlertDiaglod();
					} else {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strReplaceURL));
						startActivity(it);
					}
				}
				else if(strReplaceURL.contains("dorbezaActionBrowser")) {
					Log.i(TAG, "以別的app開url連結");
					try{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strReplaceURL.replaceAll("dorbezaActionBrowser", ""))));
					}catch(ActivityNotFoundException e){
						Toast.makeText(getActivity(), "格式錯誤:" + strReplaceURL, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				}
				else if(strReplaceURL.contains("dorbezaActionForward")) {
					Log.i(TAG, "處理systexActionForward");
					//這邊僅判斷URL內容，不跑下邊的下載處理
				}
				else if(DownloadManager.getInstance().hasExtensionFileName(strReplaceURL)) {
					Log.i(TAG, "延伸檔名出現在正面表列清單");
					DownloadAlertDialogManager d = new DownloadAlertDialogManager();
					d.setAlertDialogContent(getActivity(),"",getActivity(),strReplaceURL);
					d.setActivity(getActivity());
					String strPDFName = getActivity().getPackageName()+".ui.activity.webviews.WebviewsActivity";
					d.setPDFPushActivityName(m_strPDFPushActivityName, strPDFName);
					if(DownloadManager.getInstance().bIsFileExist())
						d.showShareDownloadAlertDialog();
					else
						d.showDownloadAlertDialog();
				}
				else if(DownloadManager.getInstance().hasDownloadTag(strReplaceURL)) {
					Log.i(TAG, "處理有download tag的連結");
					m_DownloadTagHeaderTask = new DownloadTagHeaderTask();
					m_DownloadTagHeaderTask.execute(strReplaceURL);
				}
				/*--文字檔的內容呈現--*/
				else if(DownloadManager.getInstance().hasTextTag(strReplaceURL)) {
					Log.i(TAG, "處理有TEXT TAG的URL");
					DownloadAlertDialogManager d = new DownloadAlertDialogManager();
					d.setAlertDialogContent(getActivity(),strReplaceURL.replaceAll("dorbezaActionLink", ""),getActivity(),"");
					d.setActivity(getActivity());
					d.showShareAlertDiaglod();
				}
				/*-- APP起始第一次開啟時 --*/
				else if("".equals(m_strURL)) {
					if(strReplaceURL.contains("dorbezaActionFirst"))
					{
						
						webViewLoadUrlFirstShare(view, strReplaceURL, m_ibtnShare, null);
					}
					else  //另開fragment 輸入 詳細網頁資訊
					{

						Log.i(TAG, "messageDetail 開下一層 --> 開新的webView (show Back Button)");
						loadUrl(strReplaceURL, true);
					}

				}
				/*-- 網址改變 --*/
				else if(changeFQDN(strReplaceURL)) {
					Log.i(TAG, "網址改變 --> 開新的webView (show Back Button)");
					if( strReplaceURL.contains("dorbezaActionNoBackKey") ||
						m_strURL.contains("dorbezaActionNoBackKey")
					 )
					{
						Log.i(TAG, "dorbezaActionNoBackKey 不會有 back key 在左上角");
						webViewLoadUrlFirstShare(view,strReplaceURL,m_ibtnShare, null);
					}
					else {
						loadUrl(strReplaceURL, true);
					}

				}
				/*--無符合條件，直接執行該 URL --*/
				else {
					Log.i(TAG, "無符合加載的條件，直接執行URL");
					webViewLoadUrlFirstShare(view,strReplaceURL,m_ibtnShare, null);
				}

				return true;
			}

			// The toast is wrapped in try because getActivity() can be null once the fragment has
			// detached.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("BaseWebViewFragment", "執行URL錯誤");
				m_bIsLoading = false;
				try{
					if(getActivity().isFinishing() == false)
						Toast.makeText(getActivity(), "無法取得網頁內容!", Toast.LENGTH_LONG).show();
				}catch(Exception e){}
			}
			
		});
	}
	/**
	 * The share check runs on the URL before its markers are stripped. The Notitle marker must be
	 * tested before ActionFirst because it contains ActionFirst: testing them the other way round
	 * would strip only "dorbezaActionFirst" and leave "Notitle" in the loaded URL. Every call in
	 * this class passes a null linearLayout, so the title-collapse step is skipped.
	 */
	public void webViewLoadUrlFirstShare(WebView view, String strReplaceURL,ImageButton ibtnShare, LinearLayout linearLayout){
		webViewLoadUrlShareButton(strReplaceURL,ibtnShare);
		//依 URL 標記決定載入方式
		if(strReplaceURL.contains("dorbezaActionFirstNotitle"))
       {
			//隱藏標題列
			if(linearLayout != null){
				ViewGroup.LayoutParams param = linearLayout.getLayoutParams();
	        	param.height = 0;
	        	linearLayout.setLayoutParams(param);
			}
	    	view.loadUrl(strReplaceURL.replaceAll("dorbezaActionFirstNotitle", ""));
       }
	   else if(strReplaceURL.contains("dorbezaActionFirst"))
       {
	    	view.loadUrl(strReplaceURL.replaceAll("dorbezaActionFirst", ""));
       } 
	   else 
		{
	    	view.loadUrl(strReplaceURL);
		}
		
	}
	/**
	 * Matched as plain substrings of the URL. Pages on these hosts are unsharable unless the
	 * configured whitelist allows them.
	 */
	private static final List<String> DORBEZA_FQDN_LIST = Arrays.asList("vendor.example/","vendor-tw.example/");
   	public void webViewLoadUrlShareButton(String strURL ,ImageButton ibtnShare) {
		boolean isSharable=false;
		if(ibtnShare != null) {
			if(strURL != null) {
				if(strURL.contains("http")) {
					try {
						Log.i("SHARE_WHITELIST", "strURL: " + strURL);
						boolean contains = false;
						for(String fqdn:DORBEZA_FQDN_LIST) {
							if(strURL.contains(fqdn)) {
								contains = true;
								break;
							}
						}
						isSharable = !contains;
						Log.i("SHARE_WHITELIST", "contains: "+contains+"  sharable: "+isSharable);
				    	if(!isSharable) {
				    		String json = MainActivity.getConfigs().getString("APP_SHARE_WHITELIST", "[]");
				    		json = json.replaceAll("\\\"", "\"");
				    		Log.i("SHARE_WHITELIST", "json: " + json);
							
								JSONArray array = new JSONArray(json);

								// The flags are OR-ed together, so a single matching entry is
								// enough. A JSON parse error leaves the result false for hosts in
								// the fixed list.
								for(int i=0;i<array.length();i++) {
									isSharable |= strURL.contains("://"+array.getString(i));
								}
								
				    	}
					}catch(Exception ex) {
						Log.e("SHARE_WHITELIST", "error", ex);
					}
					if(m_DownCount > 0)
					{
						isSharable = false;
					}
					Log.i("SHARE_WHITELIST", "sharable: " + isSharable);
					if(!isSharable) ibtnShare.setVisibility(View.GONE);
					else ibtnShare.setVisibility(View.VISIBLE);
				}
			}
		}
	}

   	public void webViewWebChromeClientSetup() {
  		m_WebView.setWebChromeClient(new WebChromeClient(){
		
			// Only logs progress; it changes no state.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(100 > newProgress){
					Log.i("BaseWebViewFragment", "WebChromeClient: progress > 100");
				}
				if(100 == newProgress){
					Log.i("BaseWebViewFragment", "WebChromeClient: progress = 100");
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Log.i("BaseWebViewFragment", "處理alert彈出框");
				Log.d(TAG, "onJsAlert " + url + " message:" + message );

				// The payload after the keyword has the form "s:a,b|n:c", giving starred ids [a,b]
				// and new ids [c]. A missing part or a missing ":" throws inside its own try and
				// leaves that array empty.
				String keyword = "dorbeza://starredIds/";
				int keywordIndex = message.indexOf(keyword);
				if(keywordIndex>=0) {
					String config = message.substring(keywordIndex+keyword.length());
					Log.i("STAR_CONFIG", config);
					String[] split = config.split("\\|");
					String[] starredIds = new String[0];
					String[] newIds = new String[0];
					try {
						starredIds = split[0].split(":")[1].split(",");
					}catch(Exception e) {}
					try {
						newIds = split[1].split(":")[1].split(",");
					}catch(Exception e) {}
					try {
						// Refreshes the index menu, then reads the cached JSON at
						// responses[0].menus. An id that is absent from menus throws, and the rest
						// of the update is skipped and logged.
						WebServiceApi.GetApi().getIndexMenu(getActivity());
						final String menuString = AppConfig.GetInfo().getSharedPreferences().getString("INDEX_MENU_STRING", "");
						JSONObject menus = new JSONObject(menuString).getJSONArray("responses").getJSONObject(0).getJSONObject("menus");
						List<IndexMenuItem> blockList = MainActivity.getBlockList();
						// Only the first block with each action gets its children replaced. Empty
						// ids, such as the middle one in "a,,b", are skipped.
						for(IndexMenuItem block:blockList) {
							if("BLOCK_STARRED".equals(block.getAction())) {
								List<IndexMenuItem> childs = new ArrayList<IndexMenuItem>();
								for(String key:starredIds) {
									if(!"".equals(key)) {
										JSONObject item = menus.getJSONObject(key);
										childs.add(new IndexMenuItem(item));
									}
								}
								block.setChilds(childs);
								break;
							}
						}
						for(IndexMenuItem block:blockList) {
							if("BLOCK_NEW".equals(block.getAction())) {
								List<IndexMenuItem> childs = new ArrayList<IndexMenuItem>();
								for(String key:newIds) {
									if(!"".equals(key)) {
										JSONObject item = menus.getJSONObject(key);
										childs.add(new IndexMenuItem(item));
									}
								}
								block.setChilds(childs);
								break;
							}
						}
						for(IndexMenuItem block:MainActivity.getBlockList()) {
							Log.i("STAR_CONFIG", "block "+block.getId()+":"+block.getName());
							for(IndexMenuItem item:block.getChilds()) {
								Log.i("STAR_CONFIG", item.getId()+":"+item.getName());
							}
						}
						Toast.makeText(getActivity(), "設定成功", Toast.LENGTH_SHORT).show();
					}catch(Exception ex) {
						Log.e(TAG, "Toast Fail", ex);
					}

					// Settles the JavaScript alert without showing a dialog, so the page script
					// continues.
					result.cancel();

				}
				else if(message.indexOf("dorbeza://gift.send/") >= 0){
					Log.i( "GIFT SEND", "messageId:"+sendGiftMessageId );
					if(sendGiftMessageId != null){
						new UpdateGiftStatusTask().execute( sendGiftMessageId );
						PushManager.getInstance().updatePushMessageItemGiftStatus(sendGiftMessageId, true);
						PushMsgListFragment.m_pushMessageItems.get(sendGiftMessagePosition).m_strGiftStatus = "true";
					}

					try{
						Toast.makeText(getActivity(), "送禮成功", Toast.LENGTH_SHORT).show();
					}catch(Exception ex){
						Log.e(TAG, "Toast Fail", ex);
					}
					result.cancel();
				}
				else {
					try {
						if(getActivity().isFinishing() == false)
						new AlertDialog.Builder(getActivity())
									.setTitle(getActivity().getString(R.string.alert_label_attention))
									.setMessage(message)
									.setPositiveButton(getActivity().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											result.confirm();
										}
									})
									.create().show();
					} catch(Exception ex) {}
				}
				return true;
			}

			// Every way of closing the dialog settles result: the cancel button and back-press
			// call cancel() and OK calls confirm(). Without that, the page script would stay
			// blocked.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				Log.i("BaseWebViewFragment", "處理confirm彈出框");
				new AlertDialog.Builder(getActivity())
							.setTitle(getActivity().getString(R.string.alert_label_attention))
							.setMessage(message)
							.setNegativeButton(getActivity().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									result.cancel();
								}
							})
							.setPositiveButton(getActivity().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
							.create().show();
				return true;
			}

			// The input starts with the page's default value, and OK returns the edited text to
			// the script.
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				Log.i("BaseWebViewFragment", "處理prompt彈出框");
				final EditText input = new EditText(getActivity());
				input.setText(defaultValue);
				new AlertDialog.Builder(getActivity())
								.setTitle(getActivity().getString(R.string.alert_label_attention))
								.setMessage(message)
								.setView(input)
								.setNegativeButton(getActivity().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										result.cancel();
									}
								})
								.setPositiveButton(getActivity().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm(input.getText().toString());
								}
							})
							.create().show();
				return true;
			}
		});
   	}
  	
   	/**
   	 * Only extracts and checks the file name; this listener does not start a download.
   	 */
   	public void webViewDownloadListenerSetup() {
	   	m_WebView.setDownloadListener(new DownloadListener() {   		
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.i("BaseWebViewFragment", "onDownloadStart url:" + url);
				Log.i("BaseWebViewFragment", "onDownloadStart userAgent:" + userAgent);
				Log.i("BaseWebViewFragment", "onDownloadStart contentDisposition:" + contentDisposition);
				Log.i("BaseWebViewFragment", "onDownloadStart mimetype:" + mimetype);
				Log.i("BaseWebViewFragment", "onDownloadStart contentLength:" + contentLength);
				
				String strFileName = "";
				// Takes the text between the first and last quote, e.g. attachment;
				// filename="a.pdf" gives a.pdf. With fewer than two quotes the indexes are equal,
				// so the name stays "".
				if(contentDisposition != null && contentDisposition.indexOf("\"") < contentDisposition.lastIndexOf("\""))
					strFileName = contentDisposition.substring(contentDisposition.indexOf("\"") + 1, contentDisposition.lastIndexOf("\""));
				if(DownloadManager.getInstance().hasExtensionFileName(strFileName))
				{
					Log.i("BaseWebViewFragment", "廷伸檔名出現在正面表列清單");
				}
			}
		});
   	}

   	/**
   	 * Focus is requested on touch down and up so page inputs can receive the keyboard. Returning
   	 * false leaves the touch for the WebView to handle.
   	 */
   	public void webViewTouchListenerSetup() {
		m_WebView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:	
					if(!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		   });
   	}

   	/**
   	 * JavaScript must be on for page scripts to raise the alert, confirm and prompt calls that the
   	 * chrome client handles.
   	 */
   	public void webViewSettings() {
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setSupportZoom(true);
		m_WebView.getSettings().setBuiltInZoomControls(true);
		m_WebView.getSettings().setUseWideViewPort(true);
		m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
   	}
	
	/**
	 * Needs the host activity to be MainActivity; any other host makes the cast throw.
	 */
	private CharSequence getActivityTitle() {
		return ( (MainActivity)getActivity()).title;
		
	}
	/**
	 * With the custom header shown, the action bar is hidden and the drawer is locked closed. A
	 * failure, such as a missing drawer, is ignored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(m_showHeader == true)
		{
			try{
				if(m_ActionBar==null)
				{
					return;
				}
				m_ActionBar.hide();
		        m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);	
			}catch(Exception e){}
		}
	}

	/**
	 * Starts only when no timer is running and the count is positive. The first tick has no delay,
	 * so the count drops by one straight away, and later ticks follow every 1000 ms.
	 */
	public void ResetTimer()
	{
		if( timer == null &&  m_DownCount > 0  )
		{
			timer = new Timer();
			timer.schedule(new UpdateDownCountTask(), 0, 1000);
			Log.d("checknotification", "MainActivity Timer scheduled!");
		}
	}

	/**
	 * Clearing the field lets ResetTimer start a fresh countdown later. onPause calls this.
	 */
	public void StopTimer()
	{
		if( timer  != null )
		{
			timer.cancel();
			timer = null;
			Log.d("checknotification", "MainActivity Timer stopped!");
		}
	}

	/**
	 * Runs on the Timer thread, so it only changes the count and leaves the UI work to m_Handler.
	 * Starting from 2, the ticks show 0:1, then 0:0, and at -1 the back action runs.
	 */
	public class UpdateDownCountTask extends TimerTask
	{
		@Override
		public void run()
		{
			m_DownCount--;
			Message msg = m_Handler.obtainMessage();
			msg.what = 0;
			m_Handler.sendMessage(msg);
		} 
	 }

	// 倒數結束時返回上一頁，否則更新標題上的倒數時間
	protected Handler m_Handler = new Handler() {
		// msg.what is not checked; every message counts as one countdown tick.
		@Override
		public void handleMessage(Message msg) {
			if(m_DownCount < 0)
				customHeaderBackAction();
			else
				showDownCount();
		}
	};
	
	/**
	 * Closes any progress dialog, cancels a pending file-name lookup, and stops the countdown, so
	 * none of them reach a fragment that is no longer in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StopProgressDlg();

		Log.e(TAG, "without save  webview state");
		if(m_DownloadTagHeaderTask != null)
			m_DownloadTagHeaderTask.cancel(true);

		StopTimer();
	}
	
	/**
	 * Clearing MainActivity's back-button reference lets changeFQDN in a header-less fragment
	 * detect host changes again.
	 */
	@Override
	public void onDestroyView() {
		( (MainActivity)getActivity()).m_btn_back_fragment = null;
		super.onDestroyView(); 
	}


	/**
	 * Does nothing on a fragment without a header. It pops the top entry and then scans what
	 * remains for a detail entry. For example, with [messageDetail, showNext], popping showNext
	 * leaves messageDetail, so the drawer lock is left alone. If the new top is "SnNotification",
	 * that entry is popped as well and the drawer is locked closed.
	 */
	public void customHeaderBackAction() {
        Log.i("BaseWebViewFragment", "customHeaderBackAction() -> m_showHeader = " + m_showHeader);
		if(m_showHeader == true)
		{
			FragmentManager fmgr = getActivity().getFragmentManager(); 
	        
	        boolean isSnNotiDetail = false; 

	        if (fmgr.getBackStackEntryCount() > 0)
				fmgr.popBackStackImmediate();
			for (int i = 0; i < fmgr.getBackStackEntryCount(); i++) {
		        FragmentManager.BackStackEntry bse = fmgr.getBackStackEntryAt(i);
		        Log.i("FragmentStack", "MsgDetail, BackAction, BackStackEntry: getName = " + bse.getName());
		        Log.i("FragmentStack", "MsgDetail, BackAction, BackStackEntry: getID = " + bse.getId());
			    
		        if ( 
		        	("messageDetail".equals(bse.getName())==true)
		        ||
					("SnNotification".equals(bse.getName())==true)
			        )
		        {
		 			isSnNotiDetail = true;
		        }
		        	
				
			}
			
			if (fmgr.getBackStackEntryCount() > 0) {
		        FragmentManager.BackStackEntry bse = fmgr.getBackStackEntryAt(fmgr.getBackStackEntryCount() - 1);
		        if ("SnNotification".equals(bse.getName())==true) {
      				getActivity().getFragmentManager().popBackStackImmediate();
      				isSnNotiDetail = false;
		        }
			}
			
			try{
				if(!isSnNotiDetail && m_DrawerLayout != null)
				{
			        m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);	
				}
			}catch(Exception e){}

		}

	}

	/**
	 * With showNext, it builds a new instance with a header and LAST_WEBVIEW set, and replaces
	 * content_frame under the back-stack name "showNext", so Back returns here. No protocol is
	 * passed, so the new fragment loads the target as an address.
	 */
	public void loadUrl(String targetUrl, boolean showNext) {
		Log.i("BaseWebViewFragment", "loadUrl() -> showNext = " + showNext);
		Log.i("BaseWebViewFragment", "loadUrl() -> targetHost = " + Uri.parse(targetUrl).getHost());
		if(showNext)
		{
			Bundle bundle = new Bundle();
        	bundle.putBoolean(BaseWebViewFragment.ARG_SHOW_HEADER, true);
        	bundle.putBoolean(BaseWebViewFragment.ARG_LAST_WEBVIEW, true);
        	bundle.putString("WEBVIEW_URL", targetUrl);
        	Fragment fgm = new BaseWebViewFragment();
       		fgm.setArguments(bundle);
       		FragmentTransaction transaction2 = getFragmentManager().beginTransaction();

     		transaction2.replace(R.id.content_frame, fgm,"showNext");
     		transaction2.addToBackStack("showNext");
    		transaction2.commit();
		}
		else
		{
			webViewLoadUrlFirstShare(m_WebView,targetUrl,m_ibtnShare, null);
		}
	}
	
	/**
     * 處理FQDN改變時會需要在最上方顯示back key問題
     * 比較現在的host和要執行的host是否相同，
     * host不同且尚未顯示back key時判斷為另一個網站fqdn
     * @param targetUrl
     * @return
     */
	protected boolean changeFQDN(String targetUrl){
    	try {
    		URL oringinal = new URL(m_strURL);
			URL target = new URL(targetUrl);
	        Log.i("BaseWebViewFragment", "original Host = " + oringinal.getHost() + ", new Host = " + target.getHost());
	        Log.i("BaseWebViewFragment", "original protocal = " + oringinal.getProtocol() + ", new protocal = " + target.getProtocol());

			if(!oringinal.getHost().equals(target.getHost())
					&& (( (MainActivity)getActivity()).m_btn_back_fragment == null)
					){
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
    }

	/**
	 * At most one dialog exists at a time. A daemon timer fires once after 10 seconds and posts a
	 * dismissal through m_handler, because it cannot touch the UI from its own thread. The dialog
	 * cannot be cancelled by the user.
	 */
	public void StartProgressDlg()
	{
		if(m_ProgressDialog == null)
		{
			final Timer timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					if(m_ProgressDialog != null)
	            	{
	            		Log.d(TAG, "TimerTask task = new TimerTask() msg.what = DISMISS_PROGRESS_DIALOG;");
			            Message msg = m_handler.obtainMessage();
	    				msg.what = DISMISS_PROGRESS_DIALOG;
	    				m_handler.sendMessage(msg);
	            	}
	            }
	        };
	        timer.schedule(task, 10000);   //10 秒以後進行
			m_ProgressDialog = ProgressDialog.show(getActivity(), "", AppConfig.GetInfo().getString(R.string.alert_msg_connecting), false, false);			
		}
	}
	/**
	 * The field is cleared even when the activity is finishing, so the next StartProgressDlg shows
	 * a new dialog. Exceptions, for example after the fragment detaches, are swallowed.
	 */
	public void StopProgressDlg()
	{
		try{
			if(m_ProgressDialog != null){

				if(getActivity().isFinishing() == false)
					m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}
		} catch (Exception e) {}

	}


	/**
	 * The dialog receives m_handler, so it can post CONTACT_DIALOG_EXIT back when it closes.
	 */
	public void ShowContactDialog(String strAccount) {
    	m_ContactDialog = new ContactDialog(getActivity(),R.style.NoTitleTransparentBackground_Dialog,strAccount,m_handler);
        m_ContactDialog.show();
    }

    protected Handler m_handler = new Handler(new Handler.Callback() {
         @Override
         public boolean handleMessage(Message msg) {
                 switch(msg.what){
    				case SHOW_PROGRESS_DIALOG:
    					StartProgressDlg();
    				break;	
    				case DISMISS_PROGRESS_DIALOG:
    					StopProgressDlg();
    				break;

	                // While a contact dialog is referenced, further show requests are ignored
	                // until CONTACT_DIALOG_EXIT clears the field.
	                case GlobalValue.CONTACT_DIALOG_SHOW:
	                	if(m_ContactDialog==null){
	                		Bundle bundle = msg.getData();
	                		String strAccount = bundle.getString("CONTACT_ACCOUNT");
	                		ShowContactDialog(strAccount);
	                	}
	        			break;
                	case GlobalValue.CONTACT_DIALOG_EXIT:
                		if(m_ContactDialog!=null && m_ContactDialog.isShowing()){
                			m_ContactDialog.DismissProgressDialog();
                			m_ContactDialog.dismiss();
                		}
            			m_ContactDialog=null;
                        break;
                 }
                 return false;
         }
	});

	/**
	 * Sends the "Y" status for the message id to the gift URL. The result is true when any
	 * response comes back, and no callback reads it.
	 */
	class UpdateGiftStatusTask extends AsyncTask<String, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			String strMsgId = params[0];
			return HttpRequest.sendRequest( URLDefine.getUrlGiftMessage(), new SnSetCollectedStatus().requestParameter(strMsgId, "Y")) != null;
		}
	}


	/**
     * 取得檔案真實的檔名使用
     */
    protected class DownloadTagHeaderTask extends AsyncTask<String, Integer, Boolean>
	{
		/**
		 * Runs on the main thread before the lookup and shows the progress dialog through
		 * m_handler.
		 */
		@Override
		protected void onPreExecute()
		{
			Log.i("BaseWebViewFragment", "showProgressDlg()");
			Message msg = m_handler.obtainMessage();
			msg.what = SHOW_PROGRESS_DIALOG;
			m_handler.sendMessage(msg);
		}
		
		/**
		 * Stores the URL in strCurrURL for onPostExecute. A connect failure, or a missing
		 * content-disposition header that makes getHeaderField return null, returns false. The
		 * file name must have at least one character between the quotes: filename="" fails because
		 * the first index + 1 equals the last.
		 */
		@Override
		protected Boolean doInBackground(String... params)
		{
			String strCurrRContentDisposition;
			strCurrURL = params[0];

			URLConnection conn = null;
			try	{
				URL url = new URL(params[0]);
				conn = url.openConnection();
                conn.setConnectTimeout(10000);
                conn.connect();
                if (Build.VERSION.SDK_INT >= 21) {//Lollipop以上版本
					// On newer SDKs, the header text is re-encoded in the default charset and
					// decoded as UTF-8. On older ones, each character is taken as a Latin-1 byte,
					// so a UTF-8 name read byte by byte is rebuilt.
					strCurrRContentDisposition = new String(conn.getHeaderField("content-disposition").getBytes(), "UTF-8");
				}else{//Lollipop以下版本
					strCurrRContentDisposition = new String(conn.getHeaderField("content-disposition").getBytes("ISO-8859-1"), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if(conn instanceof HttpURLConnection)
					((HttpURLConnection) conn).disconnect();
			}
			if(strCurrRContentDisposition.indexOf("\"") + 1 >= strCurrRContentDisposition.lastIndexOf("\""))
				return false;
			m_strFileName = strCurrRContentDisposition.substring(strCurrRContentDisposition.indexOf("\"") + 1, strCurrRContentDisposition.lastIndexOf("\""));
			// Trims one trailing space, so "report.pdf " becomes "report.pdf".
			if(m_strFileName.lastIndexOf(" ") == m_strFileName.length() - 1)
			{
				m_strFileName = m_strFileName.substring(0, m_strFileName.length()-1);
			}
			
			
			return true;
		}

		/**
		 * On success with a listed extension, a download dialog is shown for strCurrURL; other
		 * extensions get nothing. Any failure, including a missing header, shows the timeout
		 * toast.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			Log.i("BaseWebViewFragment", "dismissProgressDlg()");
			Message msg = m_handler.obtainMessage();
			msg.what = DISMISS_PROGRESS_DIALOG;
			m_handler.sendMessage(msg);
			
			if(result) {
				DownloadAlertDialogManager d = new DownloadAlertDialogManager();
				if(DownloadManager.getInstance().hasExtensionFileName(m_strFileName))
				{
					d.setAlertDialogContent(getActivity(),"",getActivity(),strCurrURL);
					d.setActivity(getActivity());
					d.setPDFPushActivityName(getActivity().getPackageName()+".ui.activity.download.DownloadMessageDetailPdfActivity", 
																	getActivity().getPackageName()+".ui.activity.webviews.WebviewsActivity");
			
					if(DownloadManager.getInstance().bIsFileExist())
						d.showShareDownloadAlertDialog();
					else
						d.showDownloadAlertDialog();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.alert_msg_connection_timeout), Toast.LENGTH_LONG).show();
			}
		}
	}
}
