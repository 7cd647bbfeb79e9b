/*
 * Drives the app's home screen: a looping carousel of top messages above blocks of menu items
 * built from server data. Two timer tasks run on a background thread. One re-queries the local
 * push-message store every 10 seconds and asks for a redraw when the result changes. The other
 * advances the carousel on a configured period. Both reach the views only through the Handler, so
 * all drawing happens on the thread that owns it. The static mainMessages list, the page index
 * position and the isTouched flag are the shared state. onCreateView must run before
 * drawLayoutMain, and onResume draws and starts the timer while onPause stops it.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.dialog.AsyncLoadContactInfo;
import com.dorbeza.srmApp.dialog.SendPhotoParams;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.manager.SysManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.IndexMenuItem;
import com.dorbeza.srmApp.utility.define.IndexMessageItem;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.define.TypeTextAndImgItem;
import com.dorbeza.srmApp.utility.define.UserChangeItem;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import java.util.ArrayList;
import org.apache.http.message.BasicNameValuePair;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the ViewPager's page-change listener in drawLayoutMain, so onPageSelected keeps
 * the rotation index in step with manual swipes; the item-click callback has an empty body.
 */
public class AppHomeFragment extends DorbezaBaseFragment
        implements
        OnItemClickListener,
        OnPageChangeListener{

    private static final String TAG = "AppHomeFragment";
    private MainActivity mainActivity;
    public  Context context;
    private ActionBar actionBar;
    private DrawerLayout mDrawerLayout;
    protected RelativeLayout frameMainMessage;
    private ViewPager pagerMainMessage;
    public ImageView ivPagerBackupground;
    public TextView mainMessageText;
    protected LinearLayout layoutMenuLine;
    public ViewPagerAdapter adapter;
    private ViewGroup group;
    protected LinearLayout separated;
    /**
     * One indicator dot per message, rebuilt in drawLayoutMain; setImageBackground fills the dot
     * whose index matches the shown message.
     */
    private TextView[] points;
    /**
     * Null means stopped; StartTimer and StopTimer test it so at most one Timer is scheduled at a
     * time.
     */
    private Timer timer = null;
    /**
     * Absolute ViewPager page index, not a message index; the shown message is position modulo the
     * list size, e.g. 50000 with 3 messages shows message 2.
     */
    private int position = 50000;
    /**
     * Static, so it outlives the fragment and is shared by every instance; drawLayoutMain replaces
     * it, and the adapter, the dots and UpdateMainMessageTask all read it.
     */
    public static List<PushMessageItem> mainMessages = new ArrayList();

    /**
     * Set while a finger is down on the pager so RotateMainMessageTask skips its tick.
     */
    private boolean isTouched = false;

    /**
     * Holds only the most recently started contact-info loader; each new page or reload click
     * overwrites it.
     */
    private AsyncLoadContactInfo m_AsyncLoadContactInfo;

    /**
     * Built when the fragment is constructed, so it runs messages on that thread's looper; the
     * timer tasks post codes 204 (full carousel redraw) and 1234 (advance one page) here instead
     * of touching views from the Timer thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case 204: // 重繪首頁
                    Log.i(TAG, "drawLayout by Handler");
                    // The timer is stopped first so rotation ticks cannot move the pager while the
                    // adapter and dots are rebuilt and position is reset.
                    StopTimer();
                    position = 0;
                    // Passing null as the menu list redraws only the carousel and makes
                    // drawLayoutMain start again from the first message.
                    drawLayoutMain(MainActivity.getMainMessage().getMessages(), null);
                    // after onPause, onResume starts the timer again
                    if (isResumed())
                        StartTimer();
                    break;
                case 1234: // 輪播主訊息
                    // Advances the absolute page index; with 3 messages, 4 to 5 moves from message
                    // 1 to message 2, and the adapter's huge count lets this grow without
                    // wrapping.
                    position++;
                    Log.i(TAG, "RotateMainMessageTask at handle setCurrentItem=" + position);
                    changeMainMessageCurrentItem(position);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host is assumed to be MainActivity; the cast fails with ClassCastException for any
        // other activity.
        mainActivity = (MainActivity) getActivity();
        context = getActivity();
        // The push store needs a Context before UpdateMainMessageTask queries it, which first
        // happens after onResume.
        PushManager.getInstance().setContextForSQLite(getActivity());

        actionBar = getActivity().getActionBar();

        // The drawer is looked up in the activity's layout and may be absent, hence the null
        // check.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }  // Disable dragging gesture

        Log.e("AppHomeFragment", "00 ******* alex test AppHomeFragment  onCreate");
    }

    @Override
    public void onPageSelected(int position) {
        // Storing the swiped page here means the next rotation tick continues from the page the
        // user left, not from the old index.
        this.position=position;

        Log.i(TAG, "RotateMainMessageTask at onPageSelected set position=" + position);
        // Maps the absolute page to a message index, e.g. page 50001 with 4 messages gives dot and
        // text 1.
        setImageBackground(position % mainMessages.size());

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * selectItems is a message index (0..size-1). Any failure, such as points still null before
     * the first draw or an index past the list, is swallowed and leaves the indicators unchanged.
     */
    private void setImageBackground(int selectItems){
        try
        {
            int color1 = getResources().getColor(R.color.HomeMainMessageColor1);
            int color2 = getResources().getColor(R.color.HomeMainMessageColor2);
            for (int i=0; i<points.length; i++){
                points[i].setText(i==selectItems?"\u25CF":"\u25CB");
                points[i].setTextColor(i==selectItems?color1:color2);
            }
            // The title under the pager is the selected message's text after
            // filiterDorbezaColorStr processing.
            mainMessageText.setText(PushMsgListAdapter.filiterDorbezaColorStr(mainMessages.get(selectItems).m_strMessageText));
        }
        catch (Exception ex){}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // 隱藏鍵盤
        MainActivity.hideKeyboard(mainActivity);

        // Only looks up the views here; pager, dots and menu blocks are filled later by
        // drawLayoutMain, first from onResume.
        View view = inflater.inflate(R.layout.dorbeza_app_home, container, false);

        frameMainMessage = (RelativeLayout) view.findViewById(R.id.index_frame_layout);
        pagerMainMessage = (ViewPager) view.findViewById(R.id.lobby_viewpager);
        mainMessageText = (TextView) view.findViewById(R.id.textViewPushTitle);
        ivPagerBackupground = (ImageView) view.findViewById(R.id.imageViewPagerBackground);

        group = (ViewGroup)view.findViewById(R.id.viewGroup);
        separated = (LinearLayout) view.findViewById(R.id.separated);
        layoutMenuLine = (LinearLayout) view.findViewById(R.id.layout_menu_line);

        return view;
    }

    /**
     * Routes a menu item click by action type to a web view, the external browser, a push-message
     * list or a channel sub-page. Each return statement returns false.
     */
    public boolean onClickMenuItem(IndexMenuItem indexMenuItem) {

        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String tag = "";

        // Action types handled are 0 (URL), 3 (push category list) and 4 (channel). For any other
        // type the fragment stays null, the call on it throws inside the try below and is
        // swallowed, so the click does nothing.
        switch (indexMenuItem.getActionType()) {
            case 0:

                Log.i(TAG, indexMenuItem.getName());
                // With no connection an error dialog is shown and nothing is opened.
                if (!NetworkUtility.bIsNetworkAvailable(context)) {
                    new AlertDialog.Builder(context)
                            .setTitle(getResources().getString(R.string.alert_label_error))
                            .setMessage(getResources().getString(R.string.alert_msg_network_error_check_connection))
                            .setNeutralButton(getResources().getString(R.string.button_label_ok), null).show();
                    return false;
                }

                SharedPreferences aPerf = AppConfig.GetInfo().getSharedPreferences();
                // Fills the #{empid}, #{hash} and #{lan} placeholders from stored preferences.
                // quoteReplacement makes any '$' or '\' in the stored values literal, so "a$1" is
                // inserted as is instead of being read as a group reference.
                String strURL = indexMenuItem.getAction()
                        .replaceAll("#\\{empid\\}", Matcher.quoteReplacement(aPerf.getString("IMAccount", "")))
                        .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(aPerf.getString("IMPassword", "")))
                        .replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());

                //open in web view
                if (indexMenuItem.getOpenType() == 0) {
                    // Open type 0 shows the URL in an in-app BaseWebViewFragment; any other open
                    // type besides 1 leaves fragment null and ends in the swallowed exception
                    // below.
                    mainActivity.setTitle(indexMenuItem.getName());

                    GlobalValue.setbReloadWebview(true);

                    fragment = new BaseWebViewFragment();
                    tag = "service";


                    Log.i(TAG, "strURL: " + indexMenuItem.getAction());
                    bundle.putBoolean("SHOW_HEADER", true);
                    bundle.putBoolean("LAST_WEBVIEW", false);
                    bundle.putString("PROTOCOL", "http");
                    bundle.putString("WEBVIEW_URL", strURL);
                }else if (indexMenuItem.getOpenType() == 1) {
                    //open in browser
                    GlobalValue.setbReloadWebview(false);

                    // Open type 1 hands the URL to whatever app handles ACTION_VIEW and returns
                    // before any fragment transaction.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                    startActivity(intent);

                    return false;
                }

                break;
            // Type 3 records the item's action as the chosen message type and its id globally
            // before opening PushMsgListFragment, and also passes the action as the category
            // mapping.
            case 3:

                mainActivity.setTitle(indexMenuItem.getName());

                GlobalValue.setStrMessageTypeChosen(indexMenuItem.getAction());
                GlobalValue.setStrIdSelected(indexMenuItem.getId()+"");

                fragment = new PushMsgListFragment();
                tag = "pushList";

                bundle.putBoolean("SHOW_HEADER", true);
                bundle.putBoolean("LAST_WEBVIEW", false);
                bundle.putString("pushCategory", "dynamic");
                bundle.putString("pushCategoryMapping", indexMenuItem.getAction());
                break;
            case 4:

                // Type 4 logs an analytics screen view with the user's BI/BU/LOB preferences, then
                // opens AppHomeSubFragment with the whole menu item serialized in its arguments.
                WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", indexMenuItem.getAction(),
                        AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
                        AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                        AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "");

                fragment = new AppHomeSubFragment();
                tag = "channel";

                bundle.putBoolean("SHOW_HEADER", true);
                bundle.putBoolean("LAST_WEBVIEW", false);
                bundle.putSerializable("FRAGMENT_CHANNEL", indexMenuItem);

                break;
            default:

                break;
        }

        // Replaces the content frame and pushes the same tag onto the back stack, so Back returns
        // to the home screen.
        try {
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.content_frame, fragment, tag);
            fragmentTransaction.addToBackStack(tag);

            fragmentTransaction.commit();
        }catch(Exception ex){}

        return false;
    }

	@Override
	public void onResume() 
	{
		super.onResume();

        // The title is reset on every resume because opened sub-pages change it through setTitle.
        actionBar.show();
        actionBar.setTitle("首頁");

        try{
            // A non-null block list means position is not reset, so the carousel resumes at the
            // stored page. Any exception, for example from data not yet loaded, leaves the screen
            // as it was.
            drawLayoutMain(MainActivity.getMainMessage().getMessages(), MainActivity.getBlockList());
        }
        catch (Exception ex){
            // do nothing
        }

        // 啟動定時器
        StartTimer();
	}

    @Override
    public void onPause() {
        super.onPause();

        // 停止定時器
        StopTimer();
    }

    //啟動TimerTask執行緒
    private void StartTimer() {
        // The null guard keeps repeated calls, from resume, from touch-up and from the redraw
        // handler, from scheduling duplicate tasks.
        if (timer == null){
            // Rotation period in milliseconds, e.g. getSecond() of 5 gives 5000. It must be
            // positive, because Timer.schedule rejects a period of zero or less with
            // IllegalArgumentException.
            long millis = MainActivity.getMainMessage().getSecond() * 1000;
            Log.d(TAG, "StartTimer");
            timer = new Timer();
            // The refresh task runs at once and then every 10000 ms; rotation waits one full
            // period before its first step.
            timer.schedule(new UpdateMainMessageTask(), 0, 10000);
            timer.schedule(new RotateMainMessageTask(), millis, millis);
        }
    }

    //停止TimerTask執行緒
    private void StopTimer() {
        if (timer != null){
            // A cancelled Timer cannot be scheduled again, so the field is cleared and StartTimer
            // builds a fresh one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the Timer thread. It refreshes messages, reads the newest matching rows from the
     * local store and posts a redraw only when they differ from what is shown.
     */
    private class UpdateMainMessageTask extends TimerTask {

        public void run() {
            Log.d(TAG, "UpdateMainMessageTask Timer Run");

            // 抓取最新訊息
            WebServiceApi.GetApi().GetPushMsgList(getActivity(), PushManager.getInstance().getMaxChatID(), "", "");
            // The request above passes the highest chat id PushManager has stored. The message
            // count limit and the comma-separated type list come from MainActivity's main-message
            // settings.
            IndexMessageItem mainMessage = MainActivity.getMainMessage();
            int count = mainMessage.getCount();
            String messageTypes = mainMessage.getMessageTypes();
            Log.d(TAG, "UpdateMainMessageTask count:" + count + " types:" + messageTypes);

            String mappingSendCategory = "";
            // Builds a quoted SQL IN list with single quotes doubled, e.g. "A,O'K" becomes
            // ",'A','O''K'" and then "'A','O''K'" once the leading comma is cut.
            String[] typeArray = messageTypes.split(",");
            for(String typeItem : typeArray){
                mappingSendCategory += ",'" + typeItem.replace("'", "''") + "'";
            }
            if (mappingSendCategory.length() > 0){
                mappingSendCategory = mappingSendCategory.substring(1);
            }

            // Rows must match one of the types and have a non-empty ExtraMsg other than the text
            // 'null'. MessageId is cast to integer so "10" sorts above "9", and LIMIT keeps the
            // newest count rows.
            String additionalWhereClauseStr = "WHERE MessageType in (" + mappingSendCategory
                    + ") AND (ExtraMsg <> '' and ExtraMsg <> 'null' ) "
                    + "ORDER BY CAST(MessageId AS INTEGER) DESC LIMIT " + count;

            List<PushMessageItem> list = null;
            list = PushManager.getInstance().selectArPushMessageItemsByCriteria(additionalWhereClauseStr);
            Log.d(TAG, "UpdateMainMessageTask size1:" + list.size());

            if (list.size() > 0){
                Log.d(TAG, "UpdateMainMessageTask size2:" + mainMessages.size());

                // Only the size and the newest message id are compared; a list of the same size
                // whose first id matches is treated as unchanged.
                if (list.size() != mainMessages.size()){
                    drawLayout();
                }
                else{
                    // Safe index here only because the sizes are equal and list is non-empty, so
                    // mainMessages has at least one item.
                    PushMessageItem item1 = mainMessages.get(0);
                    PushMessageItem item2 = list.get(0);

                    Log.d(TAG, "UpdateMainMessageTask compare " + item2.m_strMessageId + " " + item1.m_strMessageId);
                    if (!item2.m_strMessageId.equals(item1.m_strMessageId)){
                        drawLayout();
                    }
                }
            } else {
                // With no matching messages the pager background image shows the configured main
                // icon, cached for APP_PHOTO_CACHE_HOUR hours (default 12).
                if (ivPagerBackupground != null){
                    String mainIcon = MainActivity.getMainMessage().getMainIcon();
                    int artcileTime = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
                    asyncLoadImage(ivPagerBackupground, mainIcon, artcileTime);
                }
            }
        }
    };

    /**
     * Runs on the Timer thread each rotation period and only posts code 1234; the Handler performs
     * the page change.
     */
    private class RotateMainMessageTask extends TimerTask {

        public void run() {
            // Skipped while a finger is on the pager, so an in-progress swipe is not overridden.
            if (isTouched == false){
                Log.d(TAG, "RotateMainMessageTask Timer Run");

                Message msg = new Message();
                msg.what = 1234;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Clears MainActivity's back-button reference when this view goes away.
     */
    @Override
    public void onDestroyView(){
        ((MainActivity) getActivity()).m_btn_back_fragment = null;

        super.onDestroyView();
    }

    /**
     * Callable from any thread: it only posts code 204, and the Handler does the redraw.
     */
    public void drawLayout() {
        Log.d(TAG, "drawLayout");

        Message msg = new Message();
        msg.what = 204;
        handler.sendMessage(msg);
    }

    /**
     * Runs the contact request on a new thread but waits for it with join, so the caller blocks
     * until the HTTP call ends. It returns "" when the response is null or the wait is
     * interrupted. strExtraMsg is not used.
     */
    private String getContactInfo(String strExtraMsg, final String strSenderID){
        final String[] result = {""};
        // The one-element array lets the anonymous thread write a result the enclosing method can
        // read after join.
        Thread thread = new Thread(){
            public void run(){
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("empId", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
                params.add(new BasicNameValuePair("hashCode", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
                params.add(new BasicNameValuePair("contactId", strSenderID));
                JSONObject jsonObject = HttpRequest.sendRequest(URLDefine.getUrlGetContactInfo(), params);
                if(jsonObject != null) result[0] = jsonObject.toString();
            }
        };
        thread.start();
        try { thread.join(); } catch (InterruptedException e) {}
        return result[0];
    }

    /**
     * Does nothing when there are no messages, so the modulo below never divides by zero.
     */
    private synchronized void changeMainMessageCurrentItem(int pos){
        if (!mainMessages.isEmpty()){

            Log.i(TAG, "RotateMainMessageTask at changeMainMessageCurrentItem setCurrentItem=" + pos);
            // pos is the absolute page; the adapter's instantiateItem reduces it modulo the list
            // size.
            pagerMainMessage.setCurrentItem(pos);
            setImageBackground(pos % mainMessages.size());
        }
    }

    /**
     * Two independent parts: the carousel is rebuilt only when messages is non-null, and the menu
     * blocks only when aryMenuItem is non-null.
     */
    protected void drawLayoutMain(List<PushMessageItem> messages, List<IndexMenuItem> aryMenuItem) {
        // aryMenuItem 為 null 時只重繪主訊息，並從第一則開始輪播
        if (messages != null){
            // The given list becomes the shared static list; later refresh comparisons and adapter
            // lookups see this same object.
            mainMessages = messages;

            mainMessageText.setText("");
            if (mainMessages.size() > 0){
                mainMessageText.setText(PushMsgListAdapter.filiterDorbezaColorStr(mainMessages.get(0).m_strMessageText));
                ivPagerBackupground.setVisibility(View.INVISIBLE);
            } else {
                ivPagerBackupground.setVisibility(View.VISIBLE);
            }

            // A new adapter each time makes the ViewPager drop its old pages and instantiate new
            // ones for the new list.
            adapter = new ViewPagerAdapter();
            pagerMainMessage.setAdapter(adapter);

            group.removeAllViews();
            // Dots start hollow; changeMainMessageCurrentItem below fills the selected one.
            points = new TextView[mainMessages.size()];
            for (int i=0; i<points.length; i++){
                TextView dot = new TextView(context);
                dot.setTextSize(12);
                dot.setPadding(10, 0, 0, 0);
                dot.setText("\u25CB");
                dot.setTypeface(Typeface.DEFAULT_BOLD);
                points[i] = dot;
                group.addView(dot);
            }

            // A null menu list marks a redraw from the refresh handler, which starts from the
            // first message; a full draw keeps the current page.
            if (aryMenuItem == null) {
                position = 0;
                Log.i(TAG, "RotateMainMessageTask at drawLayoutMain set position=" + position);
            }

            // E.g. position 7 with 3 messages selects page 7 and fills dot 1.
            changeMainMessageCurrentItem(position);

            // Down and move stop the timer and set isTouched; up restarts the timer. Returning
            // false lets the ViewPager still handle the swipe.
            pagerMainMessage.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    switch (arg1.getAction()) {
                        case MotionEvent.ACTION_DOWN://觸碰按鈕時的開始事件
                        case MotionEvent.ACTION_MOVE://觸碰按下後可能產生的移動事件
                            StopTimer();
                            isTouched = true;
                            break;
                        case MotionEvent.ACTION_UP://這是當觸碰結束後，會做的一些事情
                            StartTimer();
                            isTouched = false;
                            break;
                    }
                    return false;
                }
            });

            // Registered after the adapter is set, so onPageSelected receives the later swipes and
            // rotations.
            pagerMainMessage.setOnPageChangeListener(this);

            pagerMainMessage.invalidate();
            separated.setVisibility(View.VISIBLE);
        }

        // APP_PHOTO_CACHE_HOUR is an hour count despite the variable name; Integer.valueOf throws
        // NumberFormatException if the setting is not numeric.
        if (aryMenuItem != null) {
            String photoHourStr = MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12");
            int photoCacheDays = Integer.valueOf(photoHourStr);

            layoutMenuLine.removeAllViews();

            // 起始指標點
            int sp = 0;

            // Each top-level item becomes one block: a header line plus a horizontal row of its
            // children.
            for (int x = 0; x < aryMenuItem.size(); x++)
            {
                boolean isChannelPhoto = false;
                IndexMenuItem indexMenuItem = aryMenuItem.get(x);
                // Action type 4 marks a channel block, shown as one large image instead of a row
                // of icons.
                if(indexMenuItem.getActionType() == 4){
                    isChannelPhoto = true;
                }

                LayoutInflater inflater = LayoutInflater.from(context);
                View horizontal = inflater.inflate(R.layout.dorbeza_app_home_line, null);
                LinearLayout v1 = (LinearLayout)horizontal.findViewById(R.id.LinearLayout1);

                TextView textView1 = (TextView) horizontal.findViewById(R.id.textView1);
                ImageButton imageAdd = (ImageButton) horizontal.findViewById(R.id.imageAdd);
                LinearLayout horizonHome = (LinearLayout) horizontal.findViewById(R.id.linearLayoutImage);

                textView1.setText("\u258D" + indexMenuItem.getName());
                // Every block except the first and except channel blocks gets the divider
                // background.
                if(x > 0 && !isChannelPhoto){
                    v1.setBackgroundResource(R.drawable.home_block_line);
                }

                // 加入個人常用設定點選事件
                if ("BLOCK_STARRED".equals(indexMenuItem.getAction())){
                    // Only the block whose action is BLOCK_STARRED gets this listener, on both its
                    // header text and its add button. It opens the configured APP_URL_MENU_STARRED
                    // page with the same placeholder substitution as onClickMenuItem, and does
                    // nothing without a network connection.
                    OnClickListener onClickListener = new OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            if (NetworkUtility.bIsNetworkAvailable(context)) {
                                SharedPreferences aPerf = AppConfig.GetInfo().getSharedPreferences();
                                String strURL = MainActivity.getConfigs().getString("APP_URL_MENU_STARRED", "")
                                        .replaceAll("#\\{empid\\}", Matcher.quoteReplacement(aPerf.getString("IMAccount", "")))
                                        .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(aPerf.getString("IMPassword", "")))
                                        .replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());

                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                Fragment fragment = null;
                                String tag = "";

                                mainActivity.setTitle("個人常用設定");

                                GlobalValue.setbReloadWebview(true);

                                fragment = new BaseWebViewFragment();
                                tag = "configStarred";


                                Log.i(TAG, "strURL: " + MainActivity.getConfigs().getString("APP_URL_MENU_STARRED", ""));
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("SHOW_HEADER", true);
                                bundle.putBoolean("LAST_WEBVIEW", false);
                                bundle.putString("PROTOCOL", "http");
                                bundle.putString("WEBVIEW_URL", strURL);

                                fragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.content_frame, fragment, tag);
                                fragmentTransaction.addToBackStack(tag);

                                fragmentTransaction.commit();
                            }
                        }
                    };

                    imageAdd.setVisibility(View.VISIBLE);
                    imageAdd.setOnClickListener(onClickListener);
                    textView1.setOnClickListener(onClickListener);

                    // The switch-account button and its label appear only when more than one
                    // account is available.
                    if (SysManager.getInstance().getUserChangeItems().size() > 1){
                        OnClickListener imageChangeAcountOnClickListener = new OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                if (NetworkUtility.bIsNetworkAvailable(context)) {
                                    mySwitchAccount();
                                }

                            }

                        };

                        ImageButton imageChangeAcount = (ImageButton) horizontal.findViewById(R.id.imageChangeAcount);
                        imageChangeAcount.setVisibility(View.VISIBLE);

                        TextView textView2 = (TextView) horizontal.findViewById(R.id.textView2);
                        textView2.setVisibility(View.VISIBLE);

                        imageChangeAcount.setOnClickListener(imageChangeAcountOnClickListener);
                    }
                }


                // The header is added before its children so blocks stack in list order.
                layoutMenuLine.addView(horizontal);

                // 每行裡面的Item
                for (int z = sp; z < (indexMenuItem.getChilds().size()); z++)
                {
                    // Children are added to the block's row. sp is 0, so every child is walked
                    // unless the channel case breaks early.
                    IndexMenuItem citem = indexMenuItem.getChilds().get(z);
                    View v = inflater.inflate(R.layout.dorbeza_app_home_item, null);
                    ImageView imageButton1 = (ImageView) v.findViewById(R.id.imageButton1);
                    TextView textView = (TextView) v.findViewById(R.id.textView1);
                    FrameLayout rl = (FrameLayout) v.findViewById(R.id.RelativeLayout1);

                    // 填充TYPE-資訊對應表
                    if(3 == citem.getActionType())
                    {
                        // For a type-3 child every comma-separated message type is mapped to the
                        // child's name, e.g. "A,B" registers both A and B.
                        String[] typeList = citem.getAction().split(",");

                        for (int i = 0; i < typeList.length; i++)
                        {
                            String typeMapping = typeList[i];
                            GlobalValue.setMessageTypeMap(typeMapping, new TypeTextAndImgItem(citem.getName(), citem.getName(), citem.getName(), null));
                        }
                    }

                    // 非同步載入圖片
                    asyncLoadImage(imageButton1, citem.getIcon(), photoCacheDays);

                    // 設定文字內容與點選事件
                    textView.setText(citem.getName());

                    // Reads the menu item from the clicked view's tag rather than capturing citem,
                    // so retagging the view changes what the click opens.
                    OnClickListener terminalButtonOnClickListener = new OnClickListener(){

                        @Override
                        public void onClick(View arg0) {
                            IndexMenuItem indexMenuItem = (IndexMenuItem)arg0.getTag();
                            onClickMenuItem(indexMenuItem);
                        }

                    };
                    // The child item is the tag by default; the channel branch below replaces it
                    // with the parent block.
                    v.setTag(citem);
                    v.setOnClickListener(terminalButtonOnClickListener);
                    horizonHome.addView(v);

                    // 頻道類型只顯示第一個子項目，以大圖呈現
                    if(isChannelPhoto){
                        //設定按鈕Tag
                        v.setTag(indexMenuItem);
                        // Channel blocks hide their header and add button and show the block name
                        // in large bold text over the image, so the click opens the whole channel
                        // through onClickMenuItem type 4.
                        textView1.setVisibility(View.GONE);
                        imageAdd.setVisibility(View.GONE);
                        textView.setText(indexMenuItem.getName());
                        textView.setTextSize(24);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity=Gravity.LEFT;
                        textView.setLayoutParams(lp);
                        textView.setPadding(20,20,0,0);
                        // Bottom padding of 25 separates channel blocks from the next block; the
                        // last block in the list gets none.
                        int paddingB = x<aryMenuItem.size()-1? 25:0;
                        rl.setPadding(0, 0, 0, paddingB);
                        rl.setBackgroundColor(getResources().getColor(R.color.HomeChannelBg));
                        // The image is as wide as the screen and 150 dp tall, e.g. 300 px at
                        // density 2.0.
                        FrameLayout.LayoutParams layP3 = new FrameLayout.LayoutParams(AppConfig.GetInfo().getScreenWith(),Math.round(ConvertDpToPixel(context,150)));
                        imageButton1.setLayoutParams(layP3);
                        // Stops after the first child, so a channel block never shows more than
                        // one item.
                        break;
                    }
                }
            }
        }
    }

    /**
     * pixels = dp × display density, e.g. 150 dp at density 3.0 gives 450 px; the result is not
     * rounded here.
     */
    private static float ConvertDpToPixel(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        float pixels = dp * scale;
        return pixels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    // 切換使用者 -- 從使用者清單取出清單後放入字串陣列，然後產生此對話盒讓使用者從清單中挑選
    public void mySwitchAccount()
    {
        // The analytics call is made before the network check, so it is attempted even when the
        // switch is then abandoned.
        Log.i(TAG, "切換身份");
        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "Switch Account",
                AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "Home Menu");
        // 判斷是否有網路連線，如果沒有，就不執行任何動作
        if(!NetworkUtility.bIsNetworkAvailable(context))
        {
            Log.e(TAG, "<-- 無法取得多重身份資料 --> 無網路連線");
            Toast.makeText(context, getResources().getString(R.string.alert_msg_network_error_check_connection),Toast.LENGTH_LONG).show();
            return;
        }

        Log.e(TAG, "Before Switch --> XML字串 = " + AppConfig.GetInfo().getSharedPreferences().getString("MultiRole", ""));
        Log.e(TAG, "Before Switch --> BI = " + AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""));
        Log.e(TAG, "Before Switch --> BU = " + AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""));
        Log.e(TAG, "Before Switch --> LOB = " + AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""));

        //將員編清單顯示到控制項上
        List<UserChangeItem> userChangeItems = SysManager.getInstance().getUserChangeItems();
        // Dialog entries are the employee ids in the order SysManager returns them.
        String[] UserEmmpid  = new String[userChangeItems.size()];
        for(int i = 0; i< userChangeItems.size();i++)
        {
            UserEmmpid[i] = userChangeItems.get(i).getStrUserEmpid();
        }
        Context dialogContext = context;
        // The adapter is final so the dialog listener can map the tapped index back to an employee
        // id.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(dialogContext,android.R.layout.select_dialog_item,UserEmmpid);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(getResources().getString(R.string.alert_msg_user_change_select_account))
                .setNegativeButton(getResources().getString(R.string.button_label_cancel), null)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 比對是否是目前要切換的員編，如果是，則不執行
                        SharedPreferences aPerf = AppConfig.GetInfo().getSharedPreferences();
                        // The current account is read from the same IMAccount preference used for
                        // URL placeholders.
                        String strCurrentAccount = aPerf.getString("IMAccount", "");
                        String strUserEmpid = arrayAdapter.getItem(which);
                        // Choosing the current account again is a no-op. Otherwise the current
                        // user is set first, so the menu request and the logging that follow use
                        // the new identity.
                        if(!strCurrentAccount.equals(strUserEmpid))
                        {
                            Log.i(TAG, "<-- 執行身份切換！ 舊員編=" + strCurrentAccount + ", 新員編=" + strUserEmpid);
                            // 設定目前身份資料
                            SysManager.getInstance().setCurrentUser(strUserEmpid);

                            // 重新打API，取得首頁選單
                            WebServiceApi.GetApi().getIndexMenu(context);
                            // 取得目前身份資料
                            UserChangeItem UserChangeItem = SysManager.getInstance().getCurrentUser();
                            // 輸出LOG
                            Log.e(TAG, "After Switch --> BI = " + UserChangeItem.getStrUserBi());
                            Log.e(TAG, "After Switch --> BU = " + UserChangeItem.getStrUserBu());
                            Log.e(TAG, "After Switch --> LOB = " + UserChangeItem.getStrUserLob());
                        }
                        else
                        {
                            Log.i(TAG, "<-- 選擇的員編與目前員編相同，不需執行身份切換！");
                        }
                    }
                });
        builder.show();

    }

    /**
     * Pages are built on demand from mainMessages and looped through modulo arithmetic over a very
     * large page count.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // An empty list gives zero pages; otherwise Integer.MAX_VALUE pages let rotation keep
            // incrementing and swipes go either way.
            return mainMessages.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mainMessages.get(position).m_strMessageId;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // A new page view is inflated for every instantiation; nothing is reused between
            // pages.
            LayoutInflater layoutInflater = (LayoutInflater) arg0.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.lobby_viewpager, null);

            ImageView imgvTop = (ImageView) layout.findViewById(R.id.PhotoImageBG);
            ImageView imgvPhoto = (ImageView) layout.findViewById(R.id.imageViewPushTypePhoto);
            ImageButton imgvReloadPic = (ImageButton) layout.findViewById(R.id.imageButton_reload);
            ImageButton imgvYoutube = (ImageButton) layout.findViewById(R.id.imageButton_youtube);

            // Maps the absolute page to a message, e.g. page 10 with 4 messages gives message 2;
            // captured for the click listeners below.
            final int pos = arg1 % mainMessages.size();

            try {
                // ExtraMsg must be JSON with "type" and "data" strings. A parse failure only skips
                // the media setup, and the page still gets its click handler.
                JSONObject jsonObj = new JSONObject(mainMessages.get(pos).m_strExtraMsg);
                String status = jsonObj.getString("type");
                final String data = jsonObj.getString("data");
                // Type URL loads data as the page image, and the reload button reloads it from the
                // current list entry at the same index.
                if(status.equals("URL")) {
                    //設定縮圖快取時數
                    int imgCacheDays = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
                    asyncLoadImage(imgvTop, data, imgCacheDays);
                    imgvReloadPic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                PushMessageItem item = mainMessages.get(pos);
                                JSONObject jsonObj = new JSONObject(item.m_strExtraMsg);
                                String data = jsonObj.getString("data");
                                int imgCacheDays = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
                                asyncLoadImage(imgvTop, data, imgCacheDays);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }
                // Type YouTube treats data as a video id, loads its medium thumbnail and shows the
                // play button.
                if(status.equals("YouTube")) {
                    String YoutubeImgUrl = "http://img.youtube.com/vi/" +data+"/mqdefault.jpg";
                    int imgCacheDays = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
                    asyncLoadImage(imgvTop, YoutubeImgUrl, imgCacheDays);
                    imgvYoutube.setVisibility(View.VISIBLE);

                }else if(status.equals("Report")){
                    // Type Report passes data as a command to AsyncLoadContactInfo, which fills
                    // the photo and top image views; the first load runs with reloadPicFlag false.
                    SendPhotoParams photoParams = new SendPhotoParams();
                    photoParams.n_strCommand = data;
                    photoParams.n_Context = context;
                    photoParams.n_imgv_photo = imgvPhoto;
                    photoParams.n_imgv_top = imgvTop;
                    photoParams.n_imgv_reloadPic = imgvReloadPic;
                    photoParams.n_ContactFlag = false;
                    photoParams.reloadPicFlag = false;
                    photoParams.linearPhotoView = null;
                    m_AsyncLoadContactInfo = new AsyncLoadContactInfo(photoParams);

                    m_AsyncLoadContactInfo.execute();

                    imgvReloadPic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The reload path repeats the setup with reloadPicFlag true and the
                            // activity as context.
                            PushMessageItem item = mainMessages.get(pos);
                            final SendPhotoParams photoParams = new SendPhotoParams();
                            photoParams.n_strCommand = data;
                            photoParams.n_Context = getActivity();
                            photoParams.n_imgv_photo = imgvPhoto;
                            photoParams.n_imgv_top = imgvTop;
                            photoParams.n_imgv_reloadPic = imgvReloadPic;
                            photoParams.n_ContactFlag = false;
                            photoParams.reloadPicFlag = true;
                            photoParams.linearPhotoView = null;
                            m_AsyncLoadContactInfo = new AsyncLoadContactInfo(photoParams);

                            m_AsyncLoadContactInfo.execute();

                        }

                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 點選項目後開啟對應詳細資料
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message is looked up at click time, so after the list is replaced the
                    // click opens whatever entry now sits at this index.
                    PushMessageItem item = mainMessages.get(pos);

                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = null;
                    String tag = "";

                    mainActivity.setTitle(item.m_strMessageText);

                    WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", item.m_strMessageText,
                            AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""),
                            AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                            AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "Top Message");

                    String strNetworkData = "";

                    // An empty ExtraId means the message refers to a contact: its details are
                    // fetched from the sender id (blocking until done) and an empty result shows a
                    // no-permission toast and opens nothing.
                    if(item.m_strExtraId.equals("")){
                        strNetworkData = getContactInfo(item.m_strExtraMsg, item.m_strSenderID);

                        if(strNetworkData.equals("")){
                            Toast toast=Toast.makeText(context, "您無權限觀看該資料!", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }

                        // 將聯絡人本機儲存
                        PushManager.getInstance().insertContactToContactItems(strNetworkData, item.m_strSenderID);


                        // The contact is stored locally and the global contact list is reloaded
                        // before ContactInfoFragment opens, so that fragment reads the refreshed
                        // list.
                        GlobalValue.setArrayContactItem(PushManager.getInstance().selectContactItem());

                        fragment = new ContactInfoFragment();
                        bundle.putBoolean("IS_FROM_MESSAGE", true);
                        bundle.putBoolean("SHOW_HEADER", true);
                        bundle.putBoolean("LAST_WEBVIEW", false);
                        tag = "contact";
                    }else{
                        GlobalValue.setStrMessageTypeChosen(item.m_strSendCategory);

                        fragment = new PushMsgDetailFragment();
                        // Otherwise ExtraId is a chat id, and the detail page is opened for the
                        // stored message with that id.
                        PushMessageItem mItem = PushManager.getInstance().selectPushMessageItemByChatID(item.m_strExtraId);

                        bundle.putBoolean("SHOW_HEADER", true);
                        bundle.putBoolean("LAST_WEBVIEW", false);
                        bundle.putString("messageId", mItem.m_strMessageId);
                        tag = "pushDetail";
                    }

                    // Any failure while committing the transaction is swallowed and the click has
                    // no visible effect.
                    try {
                        fragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, fragment, tag);
                        fragmentTransaction.addToBackStack(tag);

                        fragmentTransaction.commit();
                    }catch(Exception ex){}

                }

            });

            // Called on every page instantiation, so swiping or rotating past a message issues the
            // like/reply count request again.
            WebServiceApi.GetApi().GetLikeAndReplyCount(mainActivity, mainMessages.get(pos).m_strExtraId);

            ((ViewPager) arg0).addView(layout, 0);

            // The inflated layout is its own key object, which isViewFromObject checks by
            // identity.
            return layout;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No pager state is saved, so after recreation the pager starts from the page
         * drawLayoutMain selects.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }


    }
}
