/*
 * Shows the users who liked one push message. onCreate reads the message id from the fragment
 * arguments and loads the stored message. onCreateView inflates the list, hands the header back
 * button to MainActivity and, when the network is up, starts AsyncGetLikeListTask. That task
 * fetches the like list, then fetches user info for the returned ids and saves each photo in the
 * shared GlobalValue map, and its onPostExecute fills the title and list. onPause cancels an
 * unfinished task, onResume replaces a cancelled one, and onDestroyView clears the back-button
 * reference.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.adapter.LikeListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.LikeItem;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.define.UserItem;
import com.dorbeza.srmApp.utility.service.SnGetLikeList;
import com.dorbeza.srmApp.utility.service.SysGetUserInfo;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PushMsgLikeListFragment extends DorbezaBaseFragment
{
    
    /**
     * Tag used by the log line in customHeaderBackAction.
     */
    private static final String TAG = "PushMsgLikeListFragment";
    private DrawerLayout m_DrawerLayout;
    private TextView m_tvTitle;
    private TextView m_tvLoading;
    private Activity m_activity;
    
    /***** [SQLite] *****/
    private String m_strMessageId = "";
    private PushMessageItem m_pushMessageItem;
    
    private ListView m_lvLikeList;
    private String strGetUserPhotoList = "";
    
    /**
     * Kept so onPause can cancel it and onResume can see whether it was cancelled; no task is
     * created in onCreateView when the network check fails.
     */
    private AsyncGetLikeListTask m_AsyncGetLikeListTask;
    private android.app.ActionBar m_ActionBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        PushManager.getInstance().setContextForSQLite(getActivity());
        // getArguments() returns null when the fragment was built without a Bundle, so callers
        // must set one holding the "messageId" key before this runs.
        m_strMessageId = getArguments().getString("messageId");
        
        PushManager.getInstance().setContextForSQLite(getActivity());
        m_pushMessageItem = PushManager.getInstance().selectPushMessageItemById(m_strMessageId);
        
        // Cached here because onCreateView sizes the header back button from the action bar's
        // height.
        m_ActionBar = getActivity().getActionBar();
        
        
        m_DrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dorbeza_app_like_list, container, false);
        
        // [custom header]*[back]
        ImageButton customHeaderIBtnBack = (ImageButton) v.findViewById(R.id.customHeader_ibtn_back);
        android.view.ViewGroup.LayoutParams layoutParams = customHeaderIBtnBack.getLayoutParams();
        // Gives the back button the action bar's current height so the custom header lines up with
        // it.
        layoutParams.height = m_ActionBar.getHeight();
        customHeaderIBtnBack.setLayoutParams(layoutParams);
        
        customHeaderIBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // like list fragment -> back
                customHeaderBackAction();
            }
        });
        
        // if you press header back, you need to use this way to leave here
        ((MainActivity) getActivity()).m_btn_back_fragment = customHeaderIBtnBack;
        
        // find view's id
        m_tvTitle = (TextView) v.findViewById(R.id.textView_likeTitle);
        m_lvLikeList = (ListView) v.findViewById(R.id.listView_like);
        m_tvLoading = (TextView) v.findViewById(R.id.textView_loading);
        
        // network handling
        if (NetworkUtility.bIsNetworkAvailable(getActivity())) // Network status
                                                               // connection
        {
            // The views read by onPostExecute are looked up just above, so they are set before the
            // task can finish.
            m_AsyncGetLikeListTask = new AsyncGetLikeListTask();
            m_AsyncGetLikeListTask.execute();
        }
        else
        // Network status disconnection or mistake
        {
            // Offline path: the loading text becomes the network error message, the title is
            // hidden and no new task is started.
            m_tvLoading.setText(getResources().getString(
                    R.string.alert_msg_network_error_check_connection));
            m_tvTitle.setVisibility(View.INVISIBLE);
        }
        
        return v;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Records a screen view, passing the user's BI, BU and LOB from shared preferences, or
        // empty strings when a key is missing.
        WebServiceApi.GetApi().addAppAnalytics(
                getActivity(),
                "screenName", "social", "Like List",
                AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""),
                "",
                ""
                );
        
        // restart AsyncGetLikeListTask if it was cancelled while paused
        if (m_AsyncGetLikeListTask != null && m_AsyncGetLikeListTask.isCancelled())
        {
            // An AsyncTask instance can run only once, so a fresh one is needed. isCancelled is
            // true only after onPause cancelled a running task, so a task that already finished is
            // not run again.
            m_AsyncGetLikeListTask = new AsyncGetLikeListTask();
            m_AsyncGetLikeListTask.execute();
        }
        
        // check backStack
        FragmentManager fm = getFragmentManager();
        
        // Logs the name and id of every back stack entry for diagnosis; it changes no state.
        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++)
        {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(entry);
            Log.i("FragmentStack", "Like on Resume, BackStackEntry: getName = " + backStackEntry.getName());
            Log.i("FragmentStack", "Like on Resume, BackStackEntry: getID = " + backStackEntry.getId());
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // stop AsyncGetLikeListTask
        if (m_AsyncGetLikeListTask != null
                && m_AsyncGetLikeListTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            // After cancel, onPostExecute is not called, so the list stays unfilled until onResume
            // starts a new task.
            m_AsyncGetLikeListTask.cancel(true);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // for onBackPressed() action
        ((MainActivity) getActivity()).m_btn_back_fragment = null;
        // The MainActivity reference is cleared before the view goes away, so the activity no
        // longer holds this fragment's back button.
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
        
        super.onDestroy();
    }
    
    // =================================================================================
    //
    // custom action bar function
    //
    // =================================================================================
    /**
     * custom header custom header<br />
     * [back]: go back last fragment layout;
     */
    public void customHeaderBackAction()
    {
        Log.i(TAG, "customHeaderBackAction() -> ");
        
        // Pops the top back stack entry at once rather than scheduling it; if the stack is empty
        // nothing is popped.
        getActivity().getFragmentManager().popBackStackImmediate();
    }
    
    // ==============================================================================
    //
    // Thread class
    //
    // ==============================================================================
    class AsyncGetLikeListTask extends AsyncTask<Void, Integer, Void>
    {
        LikeListAdapter likeListAdapter;
        /**
         * Starts empty so that, when either request fails, onPostExecute still builds an adapter
         * over an empty list.
         */
        List<LikeItem> likeItems = new ArrayList<LikeItem>();
        
        /**
         * This stays -1 unless the like-list call returns the success code. While it is -1 the
         * title is hidden.
         */
        int iLikeCount = -1;
        
        /**
         * Runs off the UI thread and makes up to two HTTPS requests in sequence: the second
         * depends on the user ids returned by the first.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            SnGetLikeList getLikeList;
            
            /***** prepare get message like list web service property *****/
            getLikeList = new SnGetLikeList();
            // Request body holds the IM account from shared preferences (empty if unset), the
            // message id from the arguments and the literal 20.
            JSONObject jsonReqObj = getLikeList.PackageBody(getActivity(),
                    AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""),
                    m_strMessageId,
                    20
                    );
            
            /***** execute get like list web service traction *****/
            JSONObject strResp = HttpRequest.sendSSLRequest(URLDefine.getUrlGetMessageLikeList(),
                    jsonReqObj);
            // DecodeJSON turns the response into a code; only the like-list success code leads to
            // reading items and the count.
            int iRespCode = getLikeList.DecodeJSON(strResp);
            /***** parse response to data item list *****/
            
            // parse GetMessageLikeListResponse string to List type.
            if (iRespCode == ServerRespDefine.RESP_GET_SN_LIKE_LIST_SUCCESS)
            {
                likeItems = getLikeList.GetLikeItemList();
                // User ids come back as one string; the user-info request is sent only when it is
                // non-empty.
                String strUserIds = getLikeList.GetUserIds();
                
                // get like list count
                iLikeCount = likeItems.size();
                
                // process user list to get user's photo list
                if (strUserIds.length() > 0)
                {
                    SysGetUserInfo getUserInfoList = null;
                    
                    /***** prepare get user's photo list property *****/
                    getUserInfoList = new SysGetUserInfo();
                    JSONObject jsonReqObj2 = getUserInfoList.PackageBody(getActivity(),
                            AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""),
                            strUserIds);
                    
                    // execute get user's photo list web service traction
                    JSONObject strResp2 = HttpRequest.sendSSLRequest(URLDefine.getUrlUserInfo(),
                            jsonReqObj2);
                    // A failure here does not affect the like list itself; only the photo map
                    // stays unchanged.
                    int iRespCode2 = getUserInfoList.DecodeJSON(strResp2);
                    
                    // parse string response to data item list.
                    if (iRespCode2 == ServerRespDefine.RESP_GET_USER_INFO_SUCCESS)
                    {
                        List<UserItem> userItems = getUserInfoList.GetUserItems();
                        
                        if (userItems.size() > 0)
                        {
                            // save user's photo list
                            if (GlobalValue.getMapUsersPhoto() == null)
                            {
                                GlobalValue.setMapUsersPhoto(new HashMap<String, String>());
                            }
                            
                            for (UserItem user : userItems)
                            {
                                // HashMap.put replaces an existing entry, so a user seen before
                                // gets the newer photo value, for example id "u1" mapped again to
                                // its latest photo string.
                                GlobalValue.getMapUsersPhoto().put(user.getStrUserId(),
                                        user.getStrPhoto());
                            }
                        }
                    }
                }
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            /***** set like list title *****/
            if (iLikeCount >= 0)
            {
                // With five liked items the title reads "5 " followed by the label; a successful
                // response with no items shows "0 ", while a failed one hides the title.
                m_tvTitle.setText(iLikeCount + " "
                        + getResources().getString(R.string.push_msg_list_label_like_count));
            }
            else
            {
                m_tvTitle.setVisibility(View.INVISIBLE);
            }
            
            /***** set ListView adapter *****/
            likeListAdapter = new LikeListAdapter(getActivity(), likeItems);
            m_lvLikeList.setAdapter(likeListAdapter);
            
            // hide loading text
            m_tvLoading.setVisibility(View.GONE);
        }
    }
    
}
