/*
 * Shows either a single image or a web page in a WebView, with an optional custom header, driven
 * by fragment arguments read in onCreate. With protocol "file" the URL becomes the src of an img
 * tag in a tiny HTML page; any other protocol loads the URL directly. When the header is shown,
 * its back button is sized to the action bar and handed to MainActivity. Pressing it pops the back
 * stack and, unless a "messageDetail" entry remains, locks the navigation drawer closed.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;

public class ImageViewerFragment extends Fragment {
	
	private static final String TAG = "ImageViewerFragment";
	// fragment argument
	public static final String ARG_PROTOCOL = "PROTOCOL";
	public static final String ARG_WEBVIEW_URL = "WEBVIEW_URL";
	public static final String ARG_SHOW_HEADER = "SHOW_HEADER";
	public static final String ARG_LAST_WEBVIEW = "LAST_WEBVIEW";
	
	// argument value
	public static final String ARG_VALUE_HTTP = "http";
	public static final String ARG_VALUE_FILE = "file";
	
	public String m_strProtocol;
	public String m_strURL;
	public WebView m_WebView = null;
	public boolean m_showHeader = false;
	public boolean m_lastWebView = false;
	
	protected ActionBar m_ActionBar;
	protected DrawerLayout m_DrawerLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_showHeader = getArguments().getBoolean(ARG_SHOW_HEADER);
		// Missing protocol or URL become empty strings, so the protocol comparisons below never
		// see null.
		m_strProtocol = getArguments().getString(ARG_PROTOCOL,""); //預設空字串
		m_strURL = getArguments().getString(ARG_WEBVIEW_URL,"");   //預設空字串
		m_lastWebView = getArguments().getBoolean(ARG_LAST_WEBVIEW);
		
		m_ActionBar = getActivity().getActionBar();
		m_DrawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroyView()
	{
		((MainActivity)getActivity()).m_btn_back_fragment = null;
		super.onDestroyView();
 	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		// Inflated with a null parent, so no container supplies layout parameters for the root.
		View view = inflater.inflate(R.layout.dorbeza_app_webview,null);
		ImageButton backImageButton = (ImageButton)view.findViewById(R.id.customHeader_ibtn_back);
        backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.i(TAG,"click back image button");
                customHeaderBackAction();
            }
        });
		
        RelativeLayout customHeader = (RelativeLayout)view.findViewById(R.id.customHeader);
		// With the header hidden, the back button is neither resized nor handed to MainActivity.
		if(!m_showHeader)
		{
			Log.i(TAG,"hide header layout");
			customHeader.setVisibility(View.GONE);
		}
		else
		{
			Log.i(TAG,"resize back imagebutton");
			ViewGroup.LayoutParams backImageButtonParams = backImageButton.getLayoutParams();
	        // Uses m_ActionBar from onCreate to match the button height to the action bar.
	        backImageButtonParams.height = m_ActionBar.getHeight();
	        backImageButton.setLayoutParams(backImageButtonParams);
			
			((MainActivity)getActivity()).m_btn_back_fragment = backImageButton;
		}
		
		
		//webview
		m_WebView = (WebView)view.findViewById(R.id.dorbeza_app_webview);

		// Returning true consumes long presses so the WebView's own long-press handling does not
		// run.
		m_WebView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		
		webViewSettings();
		
		//URL
		Log.i(TAG,"URL: "+m_strURL);
		if(ARG_VALUE_FILE.equalsIgnoreCase(m_strProtocol))
		{
			// The page contains only an img tag whose src is m_strURL, loaded with an empty base
			// URL as UTF-8 HTML.
			String strURL = "<html><head></head><body><img src=\""+m_strURL+"\"></body></html>";
			m_WebView.loadDataWithBaseURL("","" + strURL,"text/html", "utf-8", "");
		}
		else if(ARG_VALUE_HTTP.equalsIgnoreCase(m_strProtocol))
		{
			// The http branch and the fallback load the same URL the same way; only "file" is
			// handled differently.
			m_WebView.loadUrl("" + m_strURL);
		}
		else
		{
			m_WebView.loadUrl("" + m_strURL);
		}
		
		return view;
	}
	
	
	public void webViewSettings()
	{
		// 執行 javascript
		m_WebView.getSettings().setJavaScriptEnabled(true);
		
		// 支援縮放
		m_WebView.getSettings().setSupportZoom(true);
		m_WebView.getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with the zoom settings above lets the user pinch-zoom content
		// larger than the screen.
		m_WebView.getSettings().setUseWideViewPort(true);
		m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	

	public void customHeaderBackAction()
	{
		Log.i(TAG,"customHeaderBackAction() -> m_showHeader = "+m_showHeader);
		// Without a header the back button is hidden, so nothing happens here.
		if(m_showHeader)
		{
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			// Popping first means the loop below scans the stack as it is after this fragment has
			// left.
			fragmentManager.popBackStackImmediate();
			
			boolean isMsgDetailBack = false;
			//isMsgDetailBack
            for(int i=0; i<fragmentManager.getBackStackEntryCount(); i++)
            {
            	FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            	Log.i("FragmentStack","MsgDetail, BackAction, BackStackEntry: getName = "+backStackEntry.getName());  
            	Log.i("FragmentStack","MsgDetail, BackAction, BackStackEntry: getID = "+backStackEntry.getId());
            	// Any remaining entry named "messageDetail" leaves the drawer lock unchanged;
            	// otherwise the drawer is locked closed.
            	if("messageDetail".equals(backStackEntry.getName()))
            		isMsgDetailBack = true;
            	if("messageDetail".equals(backStackEntry.getName()))
            		isMsgDetailBack = true;
            }
            
            if(!isMsgDetailBack)
            	m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//設定DrawerLayout為鎖定關閉
		}

	}
}
