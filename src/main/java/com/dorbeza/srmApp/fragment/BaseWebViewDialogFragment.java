/*
 * Shows a web page inside a dialog fragment and decides, link by link, whether the app handles it
 * or the WebView loads it. onCreate takes the host's ActionBar and drawer and shows a progress
 * dialog. onCreateView sets up the header, installs the listeners and clients, and then loads the
 * address in one of three ways: it wraps a "file" address in an image page, restores a saved
 * bundle, or loads the URL. shouldOverrideUrlLoading sends each link by scheme or marker text to a
 * phone or mail intent, a contact dialog, a share or download dialog, a background header fetch,
 * another screen, or this same view. The progress and contact dialogs are opened and closed
 * through m_handler, which the timer thread and the AsyncTask also post to. m_strURL,
 * m_strProtocol, m_showHeader and m_strPDFPushActivityName are read here but never assigned in
 * this class, so they must be set before onCreateView runs.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.dialog.ContactDialog;
import com.dorbeza.srmApp.manager.DownloadAlertDialogManager;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpClientEx;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.DownloadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseWebViewDialogFragment extends DialogFragment
{
    private static final String TAG = "BaseWebViewFragment";

    /**
     * Bundle keys. In this class only loadUrl writes the header, last-webview and URL keys, into
     * the arguments of the next fragment.
     */
    public static final String ARG_PROTOCOL = "PROTOCOL";
    //  顯示 header (會有 back button 在左上) ...
    public static final String ARG_SHOW_HEADER = "SHOW_HEADER";
    public static final String ARG_WEBVIEW_URL = "WEBVIEW_URL";
    public static final long TIMEOUT = 20000;
    // 最前面的 webview (沒有 back button)
    public static final String ARG_LAST_WEBVIEW = "LAST_WEBVIEW";

    public static final int CONNECTION_TIMEOUT = 2305;

    /**
     * Codes for m_handler. DISMISS_PROGRESS_DIALOG works out to 258 and SHOW_ALERT_MESSAGE to 259.
     * Of this group, m_handler switches only on the show and dismiss codes.
     */
    public static final int SHOW_PROGRESS_DIALOG = 257;
    public static final int DISMISS_PROGRESS_DIALOG = SHOW_PROGRESS_DIALOG + 1;
    public static final int SHOW_ALERT_MESSAGE = SHOW_PROGRESS_DIALOG + 2;
    public static final int REFRESH_LISTVIEW = 513;
    public static final int SHOW_EMPTY_PROMPT = 515;
    /**
     * 258 + 258 gives 516, so REFRESH_LISTVIEW, UPDATE_EXTRA_DATA, SHOW_EMPTY_PROMPT and
     * DISMISS_EMPTY_PROMPT take 513, 514, 515 and 516 without clashing.
     */
    public static final int DISMISS_EMPTY_PROMPT = DISMISS_PROGRESS_DIALOG + 258;
    public static final int UPDATE_EXTRA_DATA = 513 + 1;
    public static final int SET_UNREAD_COUNT = 0x0301;

    /**
     * Stays null until onCreateView inflates the layout, which is why the save and restore hooks
     * test it first.
     */
    public WebView m_WebView = null;
    /**
     * Compared case-insensitively. "file" makes onCreateView show m_strURL as an image, and "http"
     * makes onPause save the page state.
     */
    public String m_strProtocol;
    /**
     * Passed to DownloadAlertDialogManager as the first activity name when a link's extension is
     * on DownloadManager's list.
     */
    public String m_strPDFPushActivityName;

    /**
     * When false, onCreateView hides the header. When true, the back button is resized and
     * registered with MainActivity, onResume hides the ActionBar and locks the drawer, and
     * customHeaderBackAction pops the back stack.
     */
    public boolean m_showHeader = false;
    public boolean m_lastWebView = false;
    /**
     * Filled by onPause for "http" pages. When it is non-null, onCreateView restores it instead of
     * reloading m_strURL, so a page the user returns to keeps its history.
     */
    public Bundle m_WebViewBundle;

    public Timer m_timerTimeout;
    public boolean m_bIsLoading;
    /**
     * Kept so that onPause can cancel a header fetch that is still running.
     */
    private DownloadTagHeaderTask m_DownloadTagHeaderTask;
    /**
     * Both are written by DownloadTagHeaderTask in the background and read in its onPostExecute:
     * the link that was fetched, and the file name taken from its Content-Disposition header.
     */
    public String strCurrURL;
    public String m_strFileName;
    public String m_strCookieString;
    /**
     * The page this fragment opened with. An empty value marks a page opened from message detail,
     * and changeFQDN compares its host against each new link.
     */
    public String m_strURL;
    protected ActionBar m_ActionBar;
    protected DrawerLayout m_DrawerLayout;
    /**
     * Null whenever no progress dialog is up. StartProgressDlg opens one only while this is null,
     * so repeated show requests do not stack dialogs.
     */
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Non-null while a contact dialog exists. A further show request is ignored until the exit
     * message sets this back to null.
     */
    private ContactDialog m_ContactDialog = null;

    /**
     * Writes the WebView state into the same bundle as the fragment's own state, so
     * onActivityCreated can read it back from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (m_WebView != null)
        {
            m_WebView.saveState(outState);
        }
        Log.e(TAG, "onSaveInstanceState -->");
    }

    /**
     * Runs after onCreateView, so m_WebView is normally set here. It restores the state that
     * onSaveInstanceState wrote.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (m_WebView != null)
        {
            m_WebView.restoreState(savedInstanceState);
        }
        Log.e(TAG, "onActivityCreated -->");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 取得 ActionBar
        m_ActionBar = getActivity().getActionBar();
        // The drawer is looked up in the host activity's layout. onResume swallows errors around
        // its use, and customHeaderBackAction tests it for null.
        m_DrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        // Both manager singletons get the current activity before any page or download link is
        // handled.
        PushManager.getInstance().setContextForSQLite(getActivity());
        DownloadManager.getInstance().setContextForSQLite(getActivity());
        // The dialog opened here closes when the page finishes, when the 10 s timer fires, or in
        // onPause, whichever comes first.
        StartProgressDlg();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // UI 資料設定...
        View v = inflater.inflate(R.layout.dorbeza_app_webview, null);
        ImageButton btnBack = (ImageButton) v.findViewById(R.id.customHeader_ibtn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i(TAG, "click back image button");
                // The header's back button only runs customHeaderBackAction, which does nothing
                // unless m_showHeader is true.
                customHeaderBackAction();
            }
        });
        RelativeLayout layoutHeader = (RelativeLayout) v.findViewById(R.id.customHeader);
        if (m_showHeader == false)
        {
            Log.i(TAG, "hide header layout");
            layoutHeader.setVisibility(View.GONE);
        }
        else
        {
            Log.i(TAG, "resize back imagebutton");
            // 把 BACK 的圖示縮小...
            ViewGroup.LayoutParams params = btnBack.getLayoutParams();
            // The back button's height is set to the ActionBar's current height in pixels, so the
            // custom header lines up with the bar it replaces.
            params.height = m_ActionBar.getHeight();

            // Applies the new height. The line after it registers the button with MainActivity.
            // changeFQDN treats a registered button as "a header page is already open", and
            // onDestroyView clears it.
            btnBack.setLayoutParams(params);

            // 特殊處理: 將回上頁 button 指標記起來
            ((MainActivity) getActivity()).m_btn_back_fragment = btnBack;
        }

        m_WebView = (WebView) v.findViewById(R.id.dorbeza_app_webview);
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        m_WebView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        // Settings, listeners and both clients are all installed before the first load below, so
        // the very first navigation already goes through the custom routing.
        webViewSettings();

        webViewDownloadListenerSetup();

        webViewTouchListenerSetup();

        webViewWebViewClientSetup();

        webViewWebChromeClientSetup();

        Log.i(TAG, "URL: " + m_strURL);
        // 以圖片處理
        if ("file".equalsIgnoreCase(m_strProtocol))
        {
            String html = "<html><head></head><body><img src=\"" + m_strURL + "\"></body></html>";
            m_WebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
        }
        // 以網址處理
        else
        {
            // On the first view there is no bundle and the URL is loaded. After an onPause that
            // saved state, the saved history and page are restored instead.
            if (m_WebViewBundle == null)
            {
                m_WebView.loadUrl(m_strURL);
            }
            else
            {
                m_WebView.restoreState(m_WebViewBundle);
            }

        }

        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "WebView is destroied!");
    }

    /**
     * Installs the client that handles certificate errors, fetches the employee-list request, and
     * routes links in shouldOverrideUrlLoading.
     */
    public void webViewWebViewClientSetup()
    {
        // WebView的監聽事件設定...
        m_WebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                // Asks the user what to do about a certificate error. "continue" calls
                // handler.proceed() and "cancel" calls handler.cancel(), so the page load waits on
                // the user's choice.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                @SuppressWarnings("deprecation")
                int errorCode = error.getPrimaryError();
                String message = "";
                String detailMessage = "A generic error occurred";

                // Turns the primary error into text. Any code not listed keeps the generic text
                // set above.
                switch (errorCode)
                {
                case android.net.http.SslError.SSL_DATE_INVALID:
                    detailMessage = "The date of the certificate is invalid";
                    break;
                case android.net.http.SslError.SSL_EXPIRED:
                    detailMessage = "The certificate has expired.";
                    break;
                case android.net.http.SslError.SSL_IDMISMATCH:
                    detailMessage = "The certificate Hostname mismatch.";
                    break;
                case android.net.http.SslError.SSL_INVALID:
                    detailMessage = "A generic error occurred";
                    break;
                case android.net.http.SslError.SSL_NOTYETVALID:
                    detailMessage = "The certificate is not yet valid.";
                    break;
                case android.net.http.SslError.SSL_UNTRUSTED:
                    detailMessage = "The certificate authority is not trusted.";
                    break;
                }

                // For an expired certificate the dialog reads "The certificate has expired. Do you
                // want to continue anyway?".
                message += detailMessage;
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Ignore SSL certificate errors
                        handler.proceed();
                    }
                });

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
                {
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
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                // Only requests for getEmployeeList1.jsp on an app server are fetched here.
                // WebView calls this method off the UI thread, so the blocking HTTP call below can
                // run inline.
                if (url.contains("getEmployeeList1.jsp") && URLDefine.bIsAppServer(url))
                {
                    Log.e(TAG, "webView.setWebViewClient, shouldInterceptRequest, URL = " + url);
                    // 替換動態參數: 將url裡的#{empid}、#{hash} 用該行動裝置登入IM時的 empid 與 password 取代。
                    url = url.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
                    url = url.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
                    url = url.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());

                    try
                    {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        // The same credentials are also sent as form fields. kw and pg are copied
                        // from the query of the already substituted URL and are null when it has
                        // no such parameter.
                        nameValuePairs.add(new BasicNameValuePair("empid", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
                        nameValuePairs.add(new BasicNameValuePair("hash", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
                        nameValuePairs.add(new BasicNameValuePair("kw", Uri.parse(url).getQueryParameter("kw")));
                        nameValuePairs.add(new BasicNameValuePair("pg", Uri.parse(url).getQueryParameter("pg")));

                        HttpPost httpPost = new HttpPost(url);
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        // The form is posted as UTF-8 through the client that HttpClientEx
                        // supplies.
                        HttpResponse httpResponse = HttpClientEx.getNewHttpClient().execute(httpPost);

                        // The body is handed to the WebView only for a 200 status that also
                        // carries a Content-Type header. Every other outcome falls through to the
                        // null return.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK && httpResponse.getFirstHeader("Content-Type") != null)
                        {
                            HttpEntity entity = httpResponse.getEntity();

                            if (entity == null)
                            {
                                return null;
                            }

                            // If entity isn't null, the response has content. Get the
                            // stream.
                            InputStream in = entity.getContent();

                            if (in == null)
                            {
                                return null;
                            }
                            // The whole header value becomes the MIME type, for example
                            // "text/html; charset=UTF-8". The charset comes from the entity and
                            // may be null.
                            String mime = httpResponse.getFirstHeader("Content-Type").getValue().toString();
                            return new WebResourceResponse(mime, EntityUtils.getContentCharSet(entity), in);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // Returning null, including after any exception, which is swallowed, makes the
                    // WebView fetch the URL itself.
                    return null;
                }

                return super.shouldInterceptRequest(view, url);
            }

            // javadoc 說: 在網頁頁面結束時呼叫一次，由WebView自行決定。
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Closes the progress dialog through m_handler. StopProgressDlg does nothing when
                // there is no dialog, so repeated finish callbacks do no harm.
                Message msg = m_handler.obtainMessage();
                msg.what = DISMISS_PROGRESS_DIALOG;
                m_handler.sendMessage(msg);
            }


            // Returns true when the app has handled the link and false to let the WebView load the
            // original URL. Checks run in order and the first match wins, so for example a youtube
            // link that also contains dorbezaActionBrowser takes the youtube branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // 設定 Context ...
                DownloadManager.getInstance().setContext(getActivity());
                // 記下替換前的網址, log 時不帶出帳號與密碼
                String rawUrl = url;
                // 替換動態參數: 將url裡的#{empid}、#{hash} 用該行動裝置登入IM時的 empid 與 password 取代。
                // Only an address on the app's own servers gets the account and password.
                if (URLDefine.bIsAppServer(url))
                {
                    url = url.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
                    url = url.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
                }
                // The language placeholder is filled for every URL, whatever its host.
                url = url.replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());
                Log.e(TAG, "webView.setWebViewClient, shouldOverrideUrlLoading, URL = " + rawUrl);

                // 開始自定義的網址解析...

                if (url.startsWith("tel:"))
                {
                    Log.i(TAG, "撥號");
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException error)
                    {
                        error.printStackTrace();
                    }
                }
                else if (url.startsWith("mailto:"))
                {
                    Log.i(TAG, "寄信");
                    String emailAddress = url.replaceFirst("mailto:", "");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "Send Email"));
                }
                // 在有連網路的狀況下再處理事件...
                else if (NetworkUtility.bIsNetworkAvailable(getActivity()))
                {
                    // DorbeZa 自己定義的網址
                    if (url.startsWith("dorbeza://"))
                    {
                        String [] params = url.substring("dorbeza://".length()).split("/");

                        if (params.length > 0)
                        {
                            if ("contact".equalsIgnoreCase(params[0]) && params.length == 2)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("CONTACT_ACCOUNT", params[1]);
                                Message msg = m_handler.obtainMessage();
                                // 顯示聯絡人對話框
                                msg.what = GlobalValue.CONTACT_DIALOG_SHOW;
                                msg.setData(bundle);
                                // The message goes through m_handler, which shows a contact dialog
                                // only when none is already open.
                                m_handler.sendMessage(msg);
                            }
                        }
                    }
                    // 如果 url 有 youtube連結，即要作以別的app開啟的處理
                    else if (url.contains("youtube"))
                    {
                        Log.i(TAG, "以別的app開youtube連結");
                        // With the dorbezaActionLink marker, the marker is removed and a share
                        // dialog is offered. Without it, the link is handed to any app that can
                        // view it.
                        if (url.contains("dorbezaActionLink"))
                        {
                            DownloadAlertDialogManager shareAlertDialogM = new DownloadAlertDialogManager();
                            url = url.replaceAll("dorbezaActionLink", "");

                            shareAlertDialogM.setAlertDialogContent(getActivity(), url, getActivity(), "");
                            shareAlertDialogM.setActivity(getActivity());
                            shareAlertDialogM.showShareAlertDiaglod();
                        }
                        else
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }

                    }
                    // 如果 url 有 dorbezaActionBrowser 連結，即要作以別的app開啟的處理
                    // 或是調用別的 app
                    else if (url.contains("dorbezaActionBrowser"))
                    {
                        Log.i(TAG, "以別的app開url連結");
                        try
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceAll("dorbezaActionBrowser", "")));
                            startActivity(i);
                        }
                        catch (ActivityNotFoundException error)
                        {
                            Toast.makeText(getActivity(), "格式錯誤:" + url, Toast.LENGTH_SHORT).show();
                            error.printStackTrace();
                        }
                    }
                    // 處理帶有 dorbezaActionForward 的連結
                    else if (url.contains("dorbezaActionForward"))
                    {
                        // Only logged. Returning true still stops the WebView from loading the
                        // link.
                        Log.i(TAG, "處理systexActionForward");
                    }
                    // 下載 Android PDF & Image 的連結
                    else if (DownloadManager.getInstance().hasExtensionFileName(url))
                    {
                        // The extension is on DownloadManager's list. bIsFileExist() decides
                        // between the share-download dialog and the plain download dialog.
                        Log.i(TAG, "延伸檔名出現在正面表列清單");

                        DownloadAlertDialogManager shareAlertDialogM = new DownloadAlertDialogManager();

                        shareAlertDialogM.setAlertDialogContent(getActivity(), "", getActivity(), url);
                        shareAlertDialogM.setActivity(getActivity());
                        shareAlertDialogM.setPDFPushActivityName(
                            m_strPDFPushActivityName,
                            getActivity().getPackageName() + ".ui.activity.webviews.WebviewsActivity");
                        if (DownloadManager.getInstance().bIsFileExist())
                        {
                            shareAlertDialogM.showShareDownloadAlertDialog();
                        }
                        else
                        {
                            shareAlertDialogM.showDownloadAlertDialog();
                        }
                    }
                    // 下載 Android APK的連結 or 帶有pdf的orig url
                    else if (DownloadManager.getInstance().hasDownloadTag(url))
                    {
                        // The file name is not known from the link itself, so the task fetches the
                        // Content-Disposition header in the background. Its result decides whether
                        // a dialog is shown.
                        Log.i(TAG, "處理有download tag的連結");
                        m_DownloadTagHeaderTask = new DownloadTagHeaderTask();
                        m_DownloadTagHeaderTask.execute(url);

                    }
                    else if (DownloadManager.getInstance().hasTextTag(url))
                    {
                        Log.i(TAG, "處理有TEXT TAG的URL");
                        DownloadAlertDialogManager shareAlertDialogM = new DownloadAlertDialogManager();
                        // The text-tag branch also strips the dorbezaActionLink marker before
                        // offering the share dialog.
                        url = url.replaceAll("dorbezaActionLink", "");

                        shareAlertDialogM.setAlertDialogContent(getActivity(), url, getActivity(), "");
                        shareAlertDialogM.setActivity(getActivity());
                        shareAlertDialogM.showShareAlertDiaglod();
                    }
                    // 原 view 既然沒網址, 代表是從 messageDetail 來的,
                    // 將其開下一層 (show Back Button)
                    else if ("".equals(m_strURL))
                    {
                        Log.i(TAG, "messageDetail 開下一層 --> 開新的webView (show Back Button)");
                        // bShowNext true means the link opens either as a new fragment or in
                        // another app, never in this view.
                        loadUrl(url, true);
                    }
                    // 網址改變, 將其開下一層 (show Back Button)
                    else if (changeFQDN(url))
                    {
                        Log.i(TAG, "網址改變 --> 開新的webView (show Back Button)");
                        // The no-back-key marker on either the new or the current URL keeps
                        // navigation inside this same view.
                        if (url.contains("dorbezaActionNoBackKey") || m_strURL.contains("dorbezaActionNoBackKey"))
                        {
                            Log.i(TAG, "dorbezaActionNoBackKey 不會有 back key 在左上角");
                            view.loadUrl(url);
                        }
                        else
                        {
                            loadUrl(url, true);
                        }
                    }
                    // 無符合加載的條件，直接執行URL
                    else
                    {
                        Log.i(TAG, "無符合加載的條件，直接執行URL");
                        // Loads the substituted URL explicitly. Returning false would have made
                        // the WebView load the raw URL with its placeholders still in it.
                        view.loadUrl(url);
                    }
                }
                else
                {
                    Log.i(TAG, "無法取得網路連線!");
                    // The toast is shown only while the fragment is attached. Returning false lets
                    // the WebView go on with the original, unsubstituted URL.
                    if (getActivity() != null && isAdded())
                    {
                        Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.alert_msg_network_error_check_connection),
                            Toast.LENGTH_LONG).show();
                    }
                    return false;
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.i(TAG, "執行URL錯誤");
                // Clears the loading flag. Any exception, such as getActivity() being null after
                // the fragment detaches, is swallowed.
                m_bIsLoading = false;
                try
                {
                    if (!getActivity().isFinishing())
                    {
                        Toast.makeText(getActivity(), "無法取得網頁內容!", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * "dorbezaActionFirstNotitle" is tested before "dorbezaActionFirst" because the longer marker
     * contains the shorter one. In the other order "…dorbezaActionFirstNotitle" would load as
     * "…Notitle".
     */
    public void webViewLoadUrlFirstShare(WebView v, String url, ImageButton imageButton, LinearLayout layoutAddEvent)
    {
        // 處理帶有systexActionFirst 的連結
        if (url.contains("dorbezaActionFirstNotitle"))
        {
            // 如果沒有 message 標題, header的高度會變0,並傳複寫的URL
            if (layoutAddEvent != null)
            {
                // A height of 0 collapses the title area. A null layout skips this step and only
                // loads the stripped URL.
                ViewGroup.LayoutParams params = layoutAddEvent.getLayoutParams();
                params.height = 0;
                layoutAddEvent.setLayoutParams(params);
            }
            v.loadUrl(url.replaceAll("dorbezaActionFirstNotitle", ""));
        }
        // 處理帶有systexActionFirst 的連結
        else if (url.contains("dorbezaActionFirst"))
        {
            v.loadUrl(url.replaceAll("dorbezaActionFirst", ""));
        }
        else
        {
            v.loadUrl(url);
        }
    }

    /**
     * Installs the client that turns JavaScript alert, confirm and prompt calls into native
     * dialogs and logs load progress.
     */
    public void webViewWebChromeClientSetup()
    {
        m_WebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress is only logged here. The progress dialog is closed from onPageFinished
                // instead.
                if (100 > progress)
                {
                    Log.i(TAG, "WebChromeClient: progress > 100");
                }

                if (100 == progress)
                {
                    Log.i(TAG, "WebChromeClient: progress = 100");
                }
                super.onProgressChanged(view, progress);
            }
            
            
            //view 為呼叫WebView元件，url為引發訊息事件所在網址，messeve為訊息內容，result為回傳視窗結果。
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Returning true tells the WebView the app shows the alert itself. OK calls
                // result.confirm() so the script resumes. Errors while building the dialog are
                // swallowed.
                Log.i(TAG, "處理alert彈出框");
                try
                {
                    if (!getActivity().isFinishing())
                    {
                        new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.alert_label_attention))
                            .setMessage(message)
                            .setPositiveButton(getActivity().getString(R.string.button_label_ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    result.confirm();
                                }
                            }).create().show();
                    }
                }
                catch (Exception e)
                {
                }

                return true;
            }

            //view 為呼叫WebView元件，url為引發訊息事件所在網址，messeve為訊息內容，result為回傳視窗結果。
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // OK confirms, while Cancel or a back-press cancels. The script's confirm()
                // therefore always gets an answer once the dialog is closed.
                Log.i(TAG, "處理confirm彈出框");
                new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.alert_label_attention))
                    .setMessage(message)
                    .setPositiveButton(getActivity().getString(R.string.button_label_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            result.cancel();
                        }
                    }).create().show();

                return true;
            }

            //view 為呼叫WebView元件，url為引發訊息事件所在網址，messeve為訊息內容，result為回傳視窗結果。defaultValue是預設值
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
            {
                Log.i(TAG, "處理prompt彈出框");
                // The edit box starts with the page's default value. OK returns its text, and
                // Cancel or back returns no value to the script.
                final EditText input = new EditText(getActivity());
                input.setText(defaultValue);
                new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.alert_label_attention))
                    .setMessage(message)
                    .setView(input)
                    .setPositiveButton(getActivity().getString(R.string.button_label_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm(input.getText().toString());
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            result.cancel();
                        }
                    }).create().show();

                return true;
            }
        });
    }

    /**
     * Installs a download listener that only inspects the offered file name.
     */
    public void webViewDownloadListenerSetup()
    {
        m_WebView.setDownloadListener(new DownloadListener()
        {
            @Override
            //當瀏覽到要下載的資料(File)時，檔名會在 contentDisposition 中用頭與尾的"來界定。
            //各參數代表意義如下：
            //url：連結網址。
            //userAgent：使用對方用戶端的方式(如IE、iPhone)。
            //contentDisposition：下載檔的 content-disposition 資訊。 
            //mimetype：下載檔的格式。
            //contentLength：下載檔大小。
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Log.i(TAG, "onDownloadStart url:" + url);
                Log.i(TAG, "onDownloadStart userAgent:" + userAgent);
                Log.i(TAG, "onDownloadStart contentDisposition:" + contentDisposition);
                Log.i(TAG, "onDownloadStart mimetype:" + mimetype);
                Log.i(TAG, "onDownloadStart contentLength:" + contentLength);

                // Stops when there is no header, or when it has zero or one double quote, since in
                // both cases indexOf equals lastIndexOf.
                if (contentDisposition == null || contentDisposition.indexOf("\"") == contentDisposition.lastIndexOf("\""))
                {
                    return;
                }
                // The file name is the text between the first and last quotes. For example
                // attachment; filename="report.pdf" gives report.pdf. A match on the list is only
                // logged and no download starts here.
                String strDownLoadFile = contentDisposition.substring(contentDisposition.indexOf("\"") + 1, contentDisposition.lastIndexOf("\""));
                if (DownloadManager.getInstance().hasExtensionFileName(strDownLoadFile))
                {
                    Log.i(TAG, "延伸檔名出現在正面表列清單");
                }
            }
        });
    }

    /**
     * Installs a touch listener that gives the WebView focus on press and release.
     */
    @SuppressWarnings("deprecation")
    public void webViewTouchListenerSetup()
    {
        // 深藍底色的 WebView, 喚醒時, 會黑一短時間，即刻恢復 (猜是會擷取 WebView 的 touch 事件 Workaround
        m_WebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();

                // Focus is requested only on press and release, and only when missing. Returning
                // false still passes each event on to the WebView for scrolling and clicks.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                {
                    if (v.hasFocus() == false)
                    {
                        v.requestFocus();
                    }
                }

                return false;
            }
        });
    }

    /**
     * JavaScript has to be on for the alert, confirm and prompt handlers above to ever be called.
     */
    public void webViewSettings()
    {
        m_WebView.getSettings().setJavaScriptEnabled(true); // 設定 JavaScrip enable
        m_WebView.getSettings().setSupportZoom(true);
        m_WebView.getSettings().setBuiltInZoomControls(true); // 可以縮放
        m_WebView.getSettings().setUseWideViewPort(true); // 適應螢幕

        // scrollBar 疊在內容上
        m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Header pages take over the top of the screen. A null ActionBar returns early, and any error
     * from the drawer is swallowed.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (m_showHeader == true)
        {
            try
            {
                if (m_ActionBar == null)
                {
                    return;
                }
                m_ActionBar.hide();

                //左側 Menu 也收起來...
                m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Closes the progress dialog. It saves the page only when the protocol equals "http" in any
     * letter case, so for example "https" is not saved.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        StopProgressDlg();
        if ("http".equalsIgnoreCase(m_strProtocol))
        {
            Log.e(TAG, "save webview state");
            m_WebViewBundle = new Bundle();
            m_WebView.saveState(m_WebViewBundle);
        }
        else
        {
            Log.e(TAG, "without save  webview state");
        }
        if (m_DownloadTagHeaderTask != null)
        {
            // cancel(true) interrupts the background fetch. AsyncTask then skips onPostExecute, so
            // no dialog or toast appears after the pause.
            m_DownloadTagHeaderTask.cancel(true);
        }
    }

    /**
     * Clears the registered back button before the view goes, so changeFQDN stops treating a
     * header page as open.
     */
    @Override
    public void onDestroyView()
    {
        ((MainActivity) getActivity()).m_btn_back_fragment = null;
        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Pops this entry, then checks the remaining back stack. With [main, messageDetail] the drawer
     * is left as it is. With [main, SnNotification] a second pop leaves [main], and the drawer is
     * locked closed.
     */
    public void customHeaderBackAction()
    {
        Log.i(TAG, "customHeaderBackAction() -> m_showHeader = " + m_showHeader);
        // 非同層開的 webview (需同時取消該 activity)
        if (m_showHeader == true)
        {
            boolean bMessageDetailFragement = false;
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            fragmentManager.popBackStackImmediate();

            // Scans every remaining entry. Once either name is seen the flag stays true, wherever
            // the entry sits in the stack.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            {
                FragmentManager.BackStackEntry bse = fragmentManager.getBackStackEntryAt(i);
                Log.i("FragmentStack", "MsgDetail, BackAction, BackStackEntry: getName = " + bse.getName());
                Log.i("FragmentStack", "MsgDetail, BackAction, BackStackEntry: getID = " + bse.getId());
                if ("messageDetail".equals(bse.getName()))
                {
                    // 這是在 messageDetail, 要 lock DrawerLayout
                    bMessageDetailFragement = true;
                }
                else if ("SnNotification".equals(bse.getName()))
                {
                    // 從 Push 進來的 messageDetail, 要 lock DrawerLayout
                    bMessageDetailFragement = true;
                }
            }

            // Only a notification entry on top triggers the second pop, which also clears the flag
            // so the drawer gets locked.
            if (fragmentManager.getBackStackEntryCount() > 0)
            {
                FragmentManager.BackStackEntry bse = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                if ("SnNotification".equals(bse.getName()))
                {
                    // 從 Push 進來的 messageDetail, 要再 POP 一次,就會回到原來的 activity
                    fragmentManager.popBackStackImmediate();
                    bMessageDetailFragement = false;
                }
            }

            try
            {
                if (bMessageDetailFragement == false)
                {
                    if (m_DrawerLayout != null)
                    {
                        m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * With bShowNext false, the URL loads in this view. With true, an internal-browser link
     * becomes a new header fragment and any other link goes to an outside app, marker included.
     */
    public void loadUrl(String url, boolean bShowNext)
    {
        Log.i(TAG, "loadUrl() -> showNext = " + bShowNext);
        Log.i(TAG, "loadUrl() -> targetHost = " + Uri.parse(url).getHost());
        if (bShowNext == true)
        {
            if (url.contains("dorbezaActionInternalBrowser"))
            {
                // Create a new Fragment to be placed in the activity layout
                Bundle bundle = new Bundle();
                bundle.putBoolean(ARG_SHOW_HEADER, true);
                bundle.putBoolean(ARG_LAST_WEBVIEW, true);
                bundle.putString(ARG_WEBVIEW_URL, url);

                // The new fragment gets the header and last-webview flags together with the URL,
                // and replaces content_frame under the back-stack name "showNext".
                Fragment newFragment = new BaseWebViewFragment();
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container
                // view with this fragment,
                // and add the transaction to the back stack so the user
                // can navigate back
                transaction.replace(R.id.content_frame, newFragment, "showNext");
                transaction.addToBackStack("showNext");

                // Commit the transaction
                transaction.commit();

                // Closes this dialog once the replacement transaction has been committed.
                dismiss();
            }
            else
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
        else
        {
            m_WebView.loadUrl(url);
        }
    }

    // 換網址時判斷是否是即開新的 webView
    protected boolean changeFQDN(String url)
    {
        URL original;
        boolean bFlag;
        try
        {
            original = new URL(m_strURL);
            URL newURL = new URL(url);

            Log.i(TAG, "original Host = " + original.getHost() + ", new Host = " + newURL.getHost());
            Log.i(TAG, "original protocal = " + original.getProtocol() + ", new protocal = " + newURL.getProtocol());

            // 換網域時且非處在 webView back stack 時
            if (!original.getHost().equals(newURL.getHost()))
            {
                if (((MainActivity) getActivity()).m_btn_back_fragment == null)
                {
                    bFlag = true;
                }
                else
                {
                    bFlag = false;
                }
            }
            else
            {
                bFlag = false;
            }
        }
        catch (MalformedURLException e)
        {
            bFlag = false;
            e.printStackTrace();
        }

        return bFlag;
    }

    /**
     * Runs off the UI thread to learn a link's file name from its headers, then offers a download
     * on the UI thread.
     */
    protected class DownloadTagHeaderTask extends AsyncTask<String, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            strCurrURL = params[0];
            String strDisposition;
            URLConnection connection = null;
            try
            {
                URL url = new URL(params[0]);
                connection = url.openConnection();
                // Waits up to 10 000 ms to connect. A missing content-disposition header makes
                // getHeaderField return null, and the resulting exception returns false.
                connection.setConnectTimeout(10 * 1000);
                connection.connect();
                
                // Below API 21 the header's characters are taken as ISO-8859-1 bytes and decoded
                // again as UTF-8, which turns UTF-8 names read as Latin-1 back into text. From 21
                // on, the round trip goes through the default charset.
                if (Build.VERSION.SDK_INT >= 21){
                	strDisposition = new String(connection.getHeaderField("content-disposition").getBytes(), "UTF-8");
                }else{
                	strDisposition = new String(connection.getHeaderField("content-disposition").getBytes("ISO-8859-1"), "UTF-8");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                // Only HTTP connections are disconnected. Other connection types are simply
                // dropped.
                if (connection instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // At least one character must lie between the first and last quote. filename="" gives
            // index+1 equal to lastIndex, and no quotes gives 0 ≥ -1, so both return false.
            if (strDisposition.indexOf("\"") + 1 >= strDisposition.lastIndexOf("\""))
            {
                return false;
            }
            m_strFileName = strDisposition.substring(strDisposition.indexOf("\"") + 1, strDisposition.lastIndexOf("\""));
            // Drops one trailing space only, so "a.pdf " becomes "a.pdf". The check above ensures
            // the name is never empty here.
            if (m_strFileName.lastIndexOf(" ") == m_strFileName.length() - 1)
            {
                m_strFileName = m_strFileName.substring(0, m_strFileName.length() - 1);
            }
            return true;
        }

        /**
         * Posts the show request through m_handler rather than opening the dialog directly, the
         * same path the other callers use.
         */
        @Override
        protected void onPreExecute()
        {
            Log.i(TAG, "showProgressDlg()");

            Message msg = m_handler.obtainMessage();
            msg.what = SHOW_PROGRESS_DIALOG;
            m_handler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(final Boolean bResult)
        {
            Log.i(TAG, "dismissProgressDlg()");

            Message msg = m_handler.obtainMessage();
            msg.what = DISMISS_PROGRESS_DIALOG;
            m_handler.sendMessage(msg);

            // A file name that is not on the extension list shows nothing. Any failure, including
            // a missing header, shows the timeout toast.
            if (bResult == true)
            {
                DownloadAlertDialogManager shareAlertDialogM = new DownloadAlertDialogManager();

                if (DownloadManager.getInstance().hasExtensionFileName(m_strFileName))
                {

                    shareAlertDialogM.setAlertDialogContent( 
                        getActivity(), 
                        "", 
                        getActivity(), 
                        strCurrURL);
					shareAlertDialogM.setActivity(getActivity());
					shareAlertDialogM.setPDFPushActivityName(
					                            getActivity().getPackageName() + ".activity.download.DownloadMessageDetailPdfActivity",
					                            
	                    getActivity().getPackageName() + ".ui.activity.webviews.WebviewsActivity");
                    if (DownloadManager.getInstance().bIsFileExist())
                    {
                        shareAlertDialogM.showShareDownloadAlertDialog();
                    }
                    else
                    {
                        shareAlertDialogM.showDownloadAlertDialog();
                    }
                }
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.alert_msg_connection_timeout), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the progress dialog if none is up and schedules its automatic close.
     */
    public void StartProgressDlg()
    {
        if (m_ProgressDialog == null)
        {
            // A daemon timer fires once after 10 s. Because it runs on its own thread, it posts
            // the dismiss to m_handler instead of touching the dialog directly, then cancels
            // itself.
            final Timer timer = new Timer(true);
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    if (m_ProgressDialog != null)
                    {
                        Log.d(TAG, "TimerTask task = new TimerTask() msg.what = DISMISS_PROGRESS_DIALOG;");
                        Message msg = m_handler.obtainMessage();
                        msg.what = DISMISS_PROGRESS_DIALOG;
                        m_handler.sendMessage(msg);
                    }
                    timer.cancel();
                }
            };
            timer.schedule(task, 10 * 1000);
            // The last two arguments make the dialog not indeterminate and not cancelable, so the
            // back key cannot close it.
            m_ProgressDialog = ProgressDialog.show(getActivity(), "", AppConfig.GetInfo().getString(R.string.alert_msg_connecting),
                false, false);
        }
    }

    /**
     * Dismisses the dialog unless the activity is finishing, then clears the reference so the next
     * StartProgressDlg opens a fresh one. Errors are swallowed.
     */
    public void StopProgressDlg()
    {
        try
        {
            if (m_ProgressDialog != null)
            {
                if (!getActivity().isFinishing())
                {
                    m_ProgressDialog.dismiss();
                }
                m_ProgressDialog = null;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Passes m_handler to the dialog. The exit case in m_handler is what sets m_ContactDialog back
     * to null.
     */
    public void ShowContactDialog(String Account)
    {
        m_ContactDialog = new ContactDialog(getActivity(), R.style.NoTitleTransparentBackground_Dialog, Account, m_handler);
        m_ContactDialog.show();
    }

    /**
     * Created with the fragment, on the thread that builds it. Returning false leaves each message
     * to the Handler's own handleMessage as well.
     */
    protected Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case SHOW_PROGRESS_DIALOG:
            {
                StartProgressDlg();
            }
                break;
            case DISMISS_PROGRESS_DIALOG:
            {
                StopProgressDlg();
            }
                break;
            // 顯示聯絡人對話框
            case GlobalValue.CONTACT_DIALOG_SHOW:
            {
                // Only one contact dialog at a time. Later show requests are dropped until the
                // exit message arrives.
                if (m_ContactDialog == null)
                {
                    ShowContactDialog(msg.getData().getString("CONTACT_ACCOUNT"));
                }
            }
                break;
            // 關閉聯絡人對話框
            case GlobalValue.CONTACT_DIALOG_EXIT:
            {
                // Closes the dialog's own progress dialog and then the dialog itself. The field is
                // cleared even if the dialog was not showing, so a later show request works.
                if (m_ContactDialog != null && m_ContactDialog.isShowing())
                {
                    m_ContactDialog.DismissProgressDialog();
                    m_ContactDialog.dismiss();
                }
                m_ContactDialog = null;
            }
                break;
            }
            return false;
        }
    });
}
