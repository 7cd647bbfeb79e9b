/*
 * Builds the "My" page: a header with the stored nickname, the app version (with "(UAT)" appended
 * on non-production builds), the account and a round profile photo read through a file cache, plus
 * a menu whose rows are rebuilt from regionList on every onResume. onClick maps a tapped row back
 * to its index by its label text and calls a handler. Most handlers log an analytics event, stop
 * with a toast when offline, and replace content_frame with a new fragment on the back stack; the
 * others open a dialog or another activity. Background work (photo fetch, name-card fetch, CRM
 * privilege check, gift-count polling) runs on an AsyncTask, a Thread or a TimerTask. Each reports
 * back to the main thread through onPostExecute or a Handler message. The static PREF name and the
 * two face-agreement flags are shared with this package's dialog listener classes.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.DorbezaAppStartActivity;
import com.dorbeza.srmApp.card.OcrResultEditAcitvity;
import com.dorbeza.srmApp.dialog.AsyncLoadContactInfo;
import com.dorbeza.srmApp.manager.SysManager;
import com.dorbeza.srmApp.utility.ApiDemo;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.MD5;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.define.UserChangeItem;
import com.dorbeza.srmApp.utility.define.UserItem;
import com.dorbeza.srmApp.utility.service.SysGetUserInfo;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMyFragment extends DorbezaBaseFragment implements View.OnClickListener {

    private final static String TAG = "AppMyFragment";

    /**
     * Message.what code sent by the CheckCRMPreviledge worker thread and matched in mHandler.
     */
    private static final int CHECK_CRM_USER_PREVILEDGE = 23;

    /**
     * Message.what code sent by UpdateGiftCountTask; m_Handler acts only on this code and ignores
     * any other.
     */
    private static final int UPDATE_GIFT_COUNT = 125;

    private MainActivity mainActivity;
    private Context context;
    private ActionBar actionBar;

    /**
     * Active menu labels, set to regionList_srm in onCreate; onResume builds one row per entry and
     * onClick turns a tapped label back into its index, so the order of entries must match the
     * switch cases in onClick.
     */
    private static String[] regionList;
    private AsyncTaskGetCard m_AsyncTaskGetCard;
    private AsyncLoadContactInfo m_AsyncLoadContactInfo;

    // region of dorbeza
    private static final String[] regionList_dorbeza = {
            "精誠智慧臉辨系統註冊",
            "精誠智慧臉辨系統訪客註冊",
            "帳號切換",
            "我的下載",
            "個人常用設定",
            "通知設定",
            "電子名片",
            "登出",
    };

    //region of customer
    private static final String[] regionList_srm = {
            "我的下載",
            "通知設定",
            "修改密碼",
            "隱私權政策",
            "登出",
            "",
            ""
    };

    static final int seek_Item = 2;

    /**
     * Menu indexes whose rows get a count badge; m_Handler pairs these by position, the first with
     * the received-gift count and the second with the sent-gift count. It is an Integer[] so that
     * Arrays.asList gives a list of indexes rather than a one-element list holding an array.
     */
    private static final Integer[] showNumList = {0, 1}; // 收禮與送禮

    /**
     * Badge views keyed "NUM_<index>", filled in onResume and read by m_Handler; because rows are
     * re-inflated on each resume, put replaces the older view under the same key.
     */
    private Map<String, TextView> numTextMap = new HashMap<>();

    protected LinearLayout layoutMenuLine;

    private ImageView ivMyPhoto;

    private TextView tvAccount;

    private Timer timer;

    /**
     * Progress dialog shown by CheckCRMPreviledge and dismissed by mHandler; AsyncTaskGetCard
     * opens the card page only while this is non-null and clears it after dismissing.
     */
    private ProgressDialog pd = null;

    /**
     * Passed as the "DOWN_COUNT" argument, only by myMoneyList.
     */
    private static final int DOWN_COUNT_INIT = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the module value
        regionList = regionList_srm;

        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = ((MainActivity) getActivity());
        context = getActivity();
        actionBar = getActivity().getActionBar();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.dorbeza_app_my_page, container, false);


        // Initialize the user information
        this.ivMyPhoto = (ImageView) view.findViewById(R.id.imageView1);
        layoutMenuLine = (LinearLayout) view.findViewById(R.id.layout_menu_line);

        // Missing preference keys fall back to an empty string, so a user without stored values
        // sees blank name and account fields.
        String my_IMNickname = AppConfig.GetInfo().getSharedPreferences().getString("IMNickname", "");
        TextView tvMyName = (TextView) view.findViewById(R.id.tvMyName);
        tvMyName.setText(my_IMNickname);

        String my_IMVersion = AppConfig.GetInfo().GetAppVersion();
        if (!VersionControlManager.getInstance().bIsProduction())
            my_IMVersion += "(UAT)";
        TextView tvMyVersion = (TextView) view.findViewById(R.id.tvMyVersion);
        tvMyVersion.setText(my_IMVersion);

        String my_IMAccount = AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "");
        tvAccount = (TextView) view.findViewById(R.id.tvMyAccount);
        tvAccount.setText(my_IMAccount);

        Bundle config = MainActivity.getConfigs();
        // Photo cache lifetime in hours, 12 unless the config bundle has APP_PHOTO_CACHE_HOUR; a
        // non-numeric value makes Integer.valueOf throw and onCreateView fail. The loading task
        // below gets the user-info URL and the account as its two params, and a target width of
        // 108 dp in pixels.
        int photoCacheHour = 12;
        if (config != null)
            photoCacheHour = Integer.valueOf(config.getString("APP_PHOTO_CACHE_HOUR", "12"));


        // 設定頭像
        new ImageLoadingTask(ivMyPhoto, photoCacheHour, convertDpToPixel(context, 108.0f))
                .execute(URLDefine.getUrlUserInfo(), my_IMAccount);

        return view;
    }

    /**
     * Loads the avatar off the main thread: strings[0] is the user-info endpoint and strings[1]
     * the account, which also names the cache file. cacheLimit is the freshness window in hours
     * and scaleWidth the output side in pixels.
     */
    private final class ImageLoadingTask extends AsyncTask<String, Integer, Bitmap> {

        private int cacheLimit;
        private float scaleWidth;
        private ImageView imageView;

        public ImageLoadingTask(ImageView imageView, int cacheLimit, float scaleWidth){
            this.imageView = imageView;
            this.cacheLimit = cacheLimit;
            this.scaleWidth = scaleWidth;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // 處理圖片的緩存檔

                boolean cacheExpired = true;

                // Cache folder under the app storage path, created on first use.
                File tempCache = new File(GlobalValue.getStorageFilePath().getPath(), "cache");
                if (!tempCache.exists()) {
                    tempCache.mkdirs();
                }

                // 如果設定小於等於0，則不使用緩存，但還是會產生緩存檔案
                File photoCache = new File(tempCache, strings[1]);
                // An existing file is fresh when it was modified within the last cacheLimit hours.
                // Example: cacheLimit 12 at 20:00 gives a cutoff of 08:00, so a file written at
                // 09:00 is reused and one from 07:00 is refetched. With 0 or less the cutoff is
                // now or later, so any file counts as expired. A missing file keeps cacheExpired
                // true.
                if (photoCache.exists()) {
                    Calendar current = Calendar.getInstance();
                    current.add(Calendar.HOUR_OF_DAY, -cacheLimit);
                    cacheExpired = current.getTimeInMillis() > photoCache.lastModified();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Log.d("MY_PHOTO", "ImageCache " + dateFormat.format(current.getTime()) + " " + dateFormat.format(new Date(photoCache.lastModified())));
                }

                Log.d("MY_PHOTO", "ImageCache cacheExpired:" + cacheExpired);

                // The cache file is overwritten only when the call succeeds, exactly one user item
                // comes back and its photo string is longer than 10 characters; in every other
                // case an older file, if any, is still decoded below.
                if (cacheExpired) {
                    // 先向SRM取得使用者資料

                    SysGetUserInfo SGUI = new SysGetUserInfo();
                    JSONObject jsonBody = SGUI.PackageBody(getActivity(), strings[1], strings[1]);

                    if (SGUI.DecodeJSON(HttpRequest.sendSSLRequest(strings[0], jsonBody)) == ServerRespDefine.RESP_GET_USER_INFO_SUCCESS) {
                        if (SGUI.GetUserItems().size() == 1) {
                            UserItem userItem = SGUI.GetUserItems().get(0);
                            if (userItem.getStrPhoto().length() > 10) {

                                // A malformed Base64 string throws IllegalArgumentException, which
                                // the outer catch turns into a null result.
                                byte[] decodedString = Base64.decode(userItem.getStrPhoto(), Base64.DEFAULT);
                                FileOutputStream out = new FileOutputStream(photoCache);
                                out.write(decodedString);
                                out.flush();
                                out.close();
                            }
                        }
                    }
                }

                // decodeFile returns null when the file is missing or not an image, leaving the
                // ImageView unchanged.
                return  BitmapFactory.decodeFile(photoCache.getAbsolutePath());

            } catch (Exception ex) {
                // Any failure, network or file, is only logged and the task yields null.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Crops to a circle only when a bitmap arrived.
            if(bitmap != null && imageView != null)
                imageView.setImageBitmap(toRoundBitmap(bitmap, scaleWidth));
        }
    }

    /**
     * 將圖片以圓形的方式顯示
     */
    private static Bitmap toRoundBitmap(Bitmap bitmap, float scaleW) {

        // r is the shorter side. The top-left r×r square is masked to a circle, then scaled so
        // each side equals scaleW. Example: a 200×150 photo with scaleW 324 gives r 150, scale
        // 2.16 and a 324×324 result.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r = 0;
        if (width > height)
            r = height;
        else
            r = width;
        Log.i("CIRCLE", "width:" + width + " height:" + height + " r:" + r);

        // ARGB_8888 keeps an alpha channel, so pixels outside the circle stay transparent.
        Bitmap backgroundBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBm);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        Rect outerRect = new Rect(0, 0, r, r);
        RectF oval = new RectF(outerRect);
        // Corner radii of r on an r-wide square are clamped to half the side, which draws a filled
        // circle used as the mask.
        canvas.drawRoundRect(oval, r, r, paint);

        // SRC_IN keeps bitmap pixels only where the mask was painted, so the mask must be drawn
        // before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, outerRect, outerRect, paint);

        // Same factor on both axes keeps the circle round.
        float scaleWidth = scaleW / r;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap backgroundBm2 = Bitmap.createBitmap(backgroundBm, 0, 0, r, r, matrix, true);

        return backgroundBm2;
    }

    /**
     * Multiplies by the screen density, e.g. 108 dp at density 3.0 gives 324 px.
     */
    private static float convertDpToPixel(Context context, float dp) {

        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    /**
     * 我的切換身份
     */
    public void mySwitchAccount(View v) {

        // Lists the employee ids of SysManager's user change items in a picker. Choosing an id
        // that differs from the stored IMAccount requests the index menu, shows the new id and
        // makes it SysManager's current user; choosing the same id changes nothing.
        Log.i("AppMyFragment", "切換身份");

        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "Switch Account", AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "My Menu");
        // The analytics event is logged before this check, so it is recorded even when offline.
        if (!NetworkUtility.bIsNetworkAvailable(context)) {
            Log.e(TAG, "<-- 無法取得多重身份資料 --> 無網路連線");
            Toast.makeText(context, getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }

        // Role values before the switch, to compare with the values logged after it in the click
        // handler.
        Log.e(TAG, "Before Switch --> XML字串 = " + AppConfig.GetInfo().getSharedPreferences().getString("MultiRole", ""));
        Log.e(TAG, "Before Switch --> BI = " + AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""));
        Log.e(TAG, "Before Switch --> BU = " + AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""));
        Log.e(TAG, "Before Switch --> LOB = " + AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""));

        List<UserChangeItem> userChangeItems = SysManager.getInstance().getUserChangeItems();
        // An empty user list gives a picker with only the Cancel button.
        final String[] listEmpids = new String[userChangeItems.size()];
        for (int i = 0; i < userChangeItems.size(); i++) {
            listEmpids[i] = userChangeItems.get(i).getStrUserEmpid();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, listEmpids);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.alert_msg_user_change_select_account))
                .setNegativeButton(getResources().getString(R.string.button_label_cancel), null)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String strOldEmpId = AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "");
                        // which is the tapped position in the adapter, so this is the chosen
                        // employee id.
                        String strNewEmpId = arrayAdapter.getItem(which);

                        if (!strOldEmpId.equals(strNewEmpId)) {
                            Log.i(TAG, "<-- 執行身份切換！ 舊員編="+strOldEmpId+", 新員編="+strNewEmpId);
                            WebServiceApi.GetApi().getIndexMenu(context);
                            tvAccount.setText(arrayAdapter.getItem(which));
                            SysManager.getInstance().setCurrentUser(arrayAdapter.getItem(which));
                            UserChangeItem currentUser = SysManager.getInstance().getCurrentUser();

                            Log.e(TAG, "After Switch --> BI = "+ currentUser.getStrUserBi());
                            Log.e(TAG, "After Switch --> BU = "+ currentUser.getStrUserBu());
                            Log.e(TAG, "After Switch --> LOB = "+ currentUser.getStrUserLob());
                        } else {
                            Log.i(TAG, "<-- 選擇的員編與目前員編相同，不需執行身份切換！");
                        }

                    }
                });
        builder.show();
    }

    /**
     * 我的下載
     */
    public void myDownloadPage(View v) {
        // Opens MyDownloadFragment with its header shown; the back-stack entry tagged myDownload
        // lets Back return to this page.
        Bundle bundle = new Bundle();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        Log.i("AppMyFragment", "我的下載");
        mainActivity.setTitle(getResources().getString(R.string.left_drawer_menuitem_my_download));
        fragment = new MyDownloadFragment();
        mTag = "myDownload";
        bundle.putBoolean("SHOW_HEADER", true);
        bundle.putBoolean("LAST_WEBVIEW", false);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();

    }

    /**
     * 設定
     */
    public void mySetAlter(View v) {

        Log.i("AppMyFragment", "設定");

        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "Settings", AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "Settings List", "");
        // Only the analytics call and the dialog shown by MainActivity.settingDialog happen here;
        // no fragment is pushed.
        mainActivity.settingDialog();
    }

    /**
     * 登出
     */
    public void myLogout(View v) {

        Log.i("AppMyFragment", "登出");
        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "Logout", AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "My Menu");

        // Only the stored password is blanked; the account and other preferences stay. The start
        // activity is then opened with LOGIN_FORCED true and this activity is finished. With no
        // preferences object nothing happens beyond the analytics call.
        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("IMPassword", "");
            prefsEditor.commit();


            Intent mIntent = new Intent();
            mIntent.putExtra("LOGIN_FORCED", true);
            mIntent.setClass(context, DorbezaAppStartActivity.class);
            startActivity(mIntent);

            mainActivity.finish();
        }

    }

    /**
     * 個人常用設定
     */
    public void myConfigStarred(View v) {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("AppMyFragment", "個人常用設定");

        // 設定要傳送的EmpId
        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
        Bundle config = MainActivity.getConfigs();
        // Fills the #{empid}, #{hash} and #{lan} placeholders of the configured template.
        // quoteReplacement keeps any $ or \ in the account or password literal; the language value
        // is not quoted. Example: "x?e=#{empid}&l=#{lan}" with account A1 and language L becomes
        // "x?e=A1&l=L". A missing key gives an empty URL.
        String strURL = config.getString("APP_URL_MENU_STARRED", "")
                .replaceAll("#\\{empid\\}", Matcher.quoteReplacement(prefs.getString("IMAccount", "")))
                .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(prefs.getString("IMPassword", "")))
                .replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        mainActivity.setTitle(getString(R.string.my_favorite_service));
        // Sets the shared reload flag before the web view fragment is created.
        GlobalValue.setbReloadWebview(true);
        fragment = new BaseWebViewFragment();
        mTag = "configStarred";

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_HEADER", true);
        bundle.putBoolean("LAST_WEBVIEW", false);
        // "http" with an address in WEBVIEW_URL; myCard passes "html" with page markup under the
        // same key.
        bundle.putString("PROTOCOL", "http");
        bundle.putString("WEBVIEW_URL", strURL);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();
    }
    /**
     * 儲值金 紅利點
     */
    public void myMoneyList(View v, String title) {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("AppMyFragment", "儲值金 紅利點");

        // 設定要傳送的EmpId
        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
        Bundle config = MainActivity.getConfigs();
        // Same template filling as myConfigStarred, using the APP_URL_MENU_MONEY_LIST key, and the
        // caller supplies the title.
        String strURL = config.getString("APP_URL_MENU_MONEY_LIST", "")
                .replaceAll("#\\{empid\\}", Matcher.quoteReplacement(prefs.getString("IMAccount", "")))
                .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(prefs.getString("IMPassword", "")))
                .replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        mainActivity.setTitle(title);
        GlobalValue.setbReloadWebview(true);
        fragment = new BaseWebViewFragment();
        mTag = "configStarred";

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_HEADER", true);
        bundle.putBoolean("LAST_WEBVIEW", false);
        bundle.putString("PROTOCOL", "http");
        bundle.putString("WEBVIEW_URL", strURL);
        // Only this page passes DOWN_COUNT.
        bundle.putInt("DOWN_COUNT", DOWN_COUNT_INIT);

        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();
    }

    /**
     * 禮物盒
     */
    public void myGiftBox(View v) {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("AppMyFragment", "禮物盒");

        // 設定要傳送的EmpId
        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
        Bundle config = MainActivity.getConfigs();
        // Received-gift list, filled from the same placeholders and pushed under the tag recGift.
        String strURL = config.getString("APP_URL_GIFT_RECEIVELIST", "")
                .replaceAll("#\\{empid\\}", Matcher.quoteReplacement(prefs.getString("IMAccount", "")))
                .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(prefs.getString("IMPassword", "")))
                .replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        mainActivity.setTitle(getString(R.string.my_gif));
        GlobalValue.setbReloadWebview(true);
        fragment = new BaseWebViewFragment();
        mTag = "recGift";

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_HEADER", true);
        bundle.putBoolean("LAST_WEBVIEW", false);
        bundle.putString("PROTOCOL", "http");
        bundle.putString("WEBVIEW_URL", strURL);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();
    }

    /**
     * 送禮
     */
    public void myPresent(View v) {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("AppMyFragment", "送禮");

        // 設定要傳送的EmpId
        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
        Bundle config = MainActivity.getConfigs();
        // Besides the usual placeholders, #{go} becomes "alert" and #{receiver} is emptied, so no
        // recipient is filled in.
        String strURL = config.getString("APP_URL_GIFT_SENDLIST", "")
                .replaceAll("#\\{empid\\}", Matcher.quoteReplacement(prefs.getString("IMAccount", "")))
                .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(prefs.getString("IMPassword", "")))
                .replaceAll("#\\{lan\\}", GlobalValue.getStrLanguageCountry())
                .replaceAll("#\\{go\\}", "alert")
                .replaceAll("#\\{receiver\\}", "");

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        mainActivity.setTitle(getString(R.string.my_give_present));
        GlobalValue.setbReloadWebview(true);
        fragment = new BaseWebViewFragment();
        mTag = "sendGift";

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_HEADER", true);
        bundle.putBoolean("LAST_WEBVIEW", false);
        bundle.putString("PROTOCOL", "http");
        bundle.putString("WEBVIEW_URL", strURL);
        // MESSAGE_ID null and SEND_GIFT_FROM "MINE" are the same extras that myCard passes.
        bundle.putString("MESSAGE_ID", null);
        bundle.putString("SEND_GIFT_FROM", "MINE");
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();

    }

    /**
     * 電子名片
     */
    public void myCard() {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "My QRcode Card", AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "My Menu");
        Log.i("AppMyFragment", "電子名片");

        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
        Bundle config = MainActivity.getConfigs();
        // 有 html 時優先使用 html，否則以 base64 圖片組成頁面
        String strBase64 = "";
        // Reads the card JSON cached by AsyncTaskGetCard. A non-empty "base64" field is wrapped in
        // a page below, and a non-empty "html" field then replaces that page. Each field has its
        // own catch, so one missing key does not block the other. Empty or unparsable JSON leaves
        // strHTML empty, and the page still opens with no content.
        String strHTML = "";
        try {
            String cardJson = AppConfig.GetInfo().getSharedPreferences().getString("PARA_CARD_JSON", "");
            JSONObject jRespone = new JSONObject(cardJson);
            try {
                strBase64 = jRespone.getString("base64");
                if (strBase64 != null && strBase64.length() > 0) {
                    // Shows the image as a PNG data URI, centred, at full width up to 800 px.
                    strHTML = "<!doctype html>\n" +
                            "<html>\n" +
                            "<head>\n" +
                            "<meta charset=\"utf-8\">\n" +
                            "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\">\n" +
                            "<title></title>\n" +
                            "<link href=\"boilerplate.css\" rel=\"stylesheet\" type=\"text/css\">\n" +
                            "<style type=\"text/css\">\n" +
                            "body {\n" +
                            "  text-align: center;\n" +
                            "}\n" +
                            "\n" +
                            "img, object, embed, video {\n" +
                            "    width: 100%;\n" +
                            "\tmax-width: 800px;\n" +
                            "\tpadding-left: 0%;\n" +
                            "\tpadding-right: 0%;\n" +
                            "\tmargin: auto;\n" +
                            "}\n" +
                            "</style>\n" +
                            "<script src=\"respond.min.js\"></script>"+
                            "<body><img src=\"data:image/png;base64," + strBase64 + "\" /></body></html>";
                }
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
            try {
                // Server-supplied HTML takes precedence over the page built from the image.
                String html = jRespone.getString("html");
                if (html != null && html.length() > 0) {
                    strHTML = html;
                }
            } catch (Exception ex4) {
                ex4.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
                Log.e(TAG, ex.toString());
        }


        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        mainActivity.setTitle("電子名片");
        GlobalValue.setbReloadWebview(true);
        fragment = new BaseWebViewFragment();
        mTag = "card";

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_HEADER", true);
        bundle.putBoolean("LAST_WEBVIEW", false);
        // "html" here, so WEBVIEW_URL holds page markup rather than an address.
        bundle.putString("PROTOCOL", "html");
        bundle.putString("WEBVIEW_URL", strHTML);
        bundle.putString("MESSAGE_ID", null);
        bundle.putString("SEND_GIFT_FROM", "MINE");
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();
    }

    /**
     * 更改密碼
     */
    public void myChangePassword(View v) {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("AppMyFragment", "改密碼");

        final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
        Bundle config = MainActivity.getConfigs();
        String strURL = config.getString("APP_CHANGE_PASSWORD", "");

        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        String mTag = "null";

        mainActivity.setTitle(getString(R.string.my_change_password));
        // Pushes ChangePasswordFragment with its header shown, tagged changePassword; it receives
        // only SHOW_HEADER.
        fragment = new ChangePasswordFragment();
        mTag = "changePassword";

        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_HEADER", true);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, mTag);
        fragmentTransaction.addToBackStack(mTag);
        fragmentTransaction.commit();
    }

    /**
     * 隱私權策略
     */
    public void myPrivacyAction(View v) {

        if (!NetworkUtility.bIsNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_msg_network_error_check_connection), Toast.LENGTH_LONG).show();
            return;
        }

        Log.i("AppMyFragment", "隱私權政策");

        // Clears the shared reload flag, then hands the page to whatever app handles ACTION_VIEW.
        GlobalValue.setbReloadWebview(false);
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.company.example/privacy/")));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read whether the face agreement was accepted
        try {
            // Flags become true only when the PREF file holds "Y" (case-insensitive); no code in
            // this file sets them back to false, and read errors are ignored.
            SharedPreferences prefs = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (prefs.contains("IS_AGREE_FACE_AGREEMENT_MYSELF") && prefs.getString("IS_AGREE_FACE_AGREEMENT_MYSELF", "").equalsIgnoreCase("Y")) {
                is_agree_face_agreement_myself = true;
            }
        } catch (Exception e) {
        }

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (prefs.contains("IS_AGREE_FACE_AGREEMENT_GUEST") && prefs.getString("IS_AGREE_FACE_AGREEMENT_GUEST", "").equalsIgnoreCase("Y")) {
                is_agree_face_agreement_guest = true;
            }
        } catch (Exception e) {
        }

        // Emptying first keeps rows from piling up across resumes. Each row gets its label; the
        // last row has no divider, blank labels have no arrow, and rows listed in showNumList
        // register a badge kept hidden until m_Handler reports a count. With regionList_srm's
        // seven entries, rows 5 and 6 have no arrow and only row 6 has no divider.
        layoutMenuLine.removeAllViews();
        for (int i = 0; i < regionList.length; i++) {

            View menuView = LayoutInflater.from(context).inflate(R.layout.dorbeza_app_my_page_item, null);

            TextView txtView = (TextView) menuView.findViewById(R.id.txtView);
            TextView numTxtView = (TextView) menuView.findViewById(R.id.num);
            TextView arrowTxtView = (TextView) menuView.findViewById(R.id.arrow);
            View lineView = menuView.findViewById(R.id.line);

            txtView.setText(regionList[i]);

            if( i == regionList.length -1 ) {
                lineView.setVisibility(View.GONE);
            }

            if("".equals(regionList[i])) {
                arrowTxtView.setVisibility(View.GONE);
            }

            // i is autoboxed to an Integer, so contains compares it with the listed indexes.
            if (Arrays.asList(showNumList).contains(i)) {
                Log.i("GIFT_COUNT", "set textview = NUM_" + i + ":" + numTxtView);
                numTextMap.put("NUM_" + i, numTxtView);
                numTxtView.setVisibility(View.GONE);
            }

            // Every row shares this fragment's onClick.
            menuView.setOnClickListener(this);
            layoutMenuLine.addView(menuView);
            Log.d(TAG, "Set item = " + regionList[i]);
        }
        actionBar.show();
        this.actionBar.setTitle(getString(R.string.my));
    }

    /**
     * Clears MainActivity's m_btn_back_fragment when this view is torn down, then lets the base
     * class finish.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).m_btn_back_fragment = null;
        super.onDestroyView();
    }

    /**
     * If either the secret or the key from config is empty, logs out and returns false. Otherwise
     * it copies both into ApiDemo's static fields and returns true.
     */
    boolean checkSenseKeySecert() {
        Bundle config = MainActivity.getConfigs();

        String secret = config.getString("APP_SENSE_LINK_APP_SECERT", "");
        String key = config.getString("APP_SENSE_LINK_APP_KEY", "");
        if ("".equals(secret) || "".equals(key)) {
            myLogout(null);
            return false;
        }

        ApiDemo.app_key = key;
        ApiDemo.app_secret = secret;
        return true;
    }

    @Override
    public void onClick(View v) {
        // Falls back to the last index when no label matches. With regionList_srm: 0 opens
        // downloads, 1 opens the settings dialog, 2 changes the password, 3 opens the privacy
        // page, 4 logs out. A blank row matches index 5, which has no case, so tapping it does
        // nothing.
        int positionIndex = regionList.length - 1; // default

        for (int i = 0; i < regionList.length; i++) {
            TextView txtView = (TextView) v.findViewById(R.id.txtView);
            if (regionList[i].equals(txtView.getText())) {
                positionIndex = i;
                break;
            }
        }

        switch (positionIndex) {
            case 0:
                myDownloadPage(v);// 我的下載
                break;
            case 1:
                mySetAlter(v);	// 通知设定
                break;
            case 2:
                // 客戶資料庫的密碼修改
                if("Y".equalsIgnoreCase(MainActivity.getConfigs().getString("APP_CHANGE_PASSWORD", "N"))) {
                    myChangePassword(v);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.password_change_dorbeza_user), Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                myPrivacyAction(v);    // 隱私權政策
                break;
            case 4:
                myLogout(v);
                break;
        }
    }

    private void CheckCRMPreviledge() throws IOException {

        // The dialog cannot be cancelled and closes only when mHandler handles the worker's
        // message.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("準備中，請稍後...");
        pd.setCancelable(false);
        pd.show();

        // 在背景檢查 CRM 使用權限
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Starts as "false" and becomes "true" only when RETURN_CODE is "0"; any network
                // or JSON failure keeps "false", so a message is still sent and the dialog still
                // closes.
                String strResult = "false";
                SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String tsString = sdf.format(date);
                // The CRM URL is passed through VersionControlManager.getServerURL before use.
                String strPostURL = VersionControlManager.getInstance().getServerURL("http://crm.example/crm/app_cardscan_check_previledge.php");

                try {
                    JSONObject jsonObjSend = new JSONObject();
                    // The hash field puts fixed text around today's date as yyyyMMdd, so its value
                    // changes each day.
                    jsonObjSend.put("hash", "YOUR_HASH_PREFIX_" + tsString + "_YOUR_HASH_SUFFIX");
                    jsonObjSend.put("empID", prefs.getString("IMAccount", ""));

                    try {
                        // UPLOAD data to server
                        String strSendResult = postMethod(strPostURL, jsonObjSend.toString(), "utf-8");

                        JSONObject jObjResult = null;
                        jObjResult = new JSONObject(strSendResult);
                        String nResultCode = jObjResult.getString("RETURN_CODE");
                        String strResultMsg = jObjResult.getString("RETURN_MSG");
                        if ( nResultCode.equalsIgnoreCase("0") ) {
                            strResult = "true";
                        }
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                Message m = new Message();
                m.what = CHECK_CRM_USER_PREVILEDGE;
                m.obj = strResult;
                mHandler.sendMessage(m);
            }
        }).start();
    }


    /**
     * Runs on the main looper because it touches dialogs and starts activities. It dismisses pd
     * for every message; when the result is "true" it logs analytics and opens the OCR edit screen
     * as single-top, otherwise it shows a toast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();

            switch (msg.what) {
                case CHECK_CRM_USER_PREVILEDGE: {
                    if (msg.obj.toString().equals("true")) {

                        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "Name Card OCR", AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""),
                                AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "My Menu");
                        Intent i = new Intent();
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.setClassName(getActivity(), OcrResultEditAcitvity.class.getName());
                        getActivity().startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), "目前您的部門(單位)尚未開放此功能!", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                default:
            }
        }
    };

    /**
     * Send a POST request and return the response body
     *
     * @param postUrl      http://www.host.example
     * @param argJson      jsonObject.toString();
     * @param strEncodeing "utf-8"  ...etc
     * @return string (json string)
     */
    public String postMethod(String postUrl, String argJson, String strEncodeing) {
        // Returns an empty string on any failure.
        String strResult = "";
        HttpURLConnection httpURLConnection = null;

        try {
            URL url = new URL(postUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            //設定請求方式，預設是GET
            httpURLConnection.setRequestMethod("POST");
            //set true allow conection output
            httpURLConnection.setDoOutput(true);
            //set true allow  get input data from the link
            httpURLConnection.setDoInput(true);
            //set can not use cache data
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setAllowUserInteraction(true);
            // follow redirects to the new url
            httpURLConnection.setInstanceFollowRedirects(true);
            //request head file
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            httpURLConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
            // The body is encoded with the platform default charset, while the response is decoded
            // with strEncodeing.
            out.write(argJson.getBytes());//output
            out.flush();
            out.close();

            // getOutputStream has already opened the connection, so this connect call has no
            // further effect.
            httpURLConnection.connect();

            InputStream inputStream = httpURLConnection.getInputStream();

            if (inputStream != null) {
                // Grows the result one chunk of up to 100 bytes at a time by copying into a larger
                // array. Example: a 250-byte reply gives arrays of 100, 200 and 250 bytes, then
                // read returns -1 and the loop ends.
                byte[] data = null;
                byte[] buffer = new byte[100];
                int readLen = 0;
                int totalLen = 0;
                data = new byte[0];
                do {
                    readLen = inputStream.read(buffer);
                    if (readLen > 0) {
                        totalLen += readLen;
                        byte[] data2 = new byte[totalLen];  // data 是上回的 data
                        System.arraycopy(data, 0, data2, 0, data.length);
                        // buffer 是上回總長度到本次總長度的 buffer
                        System.arraycopy(buffer, 0, data2, totalLen - readLen, readLen);
                        data = data2;
                    }
                } while (readLen > 0);

                strResult = new String(data, strEncodeing);
                inputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return strResult;
    }

    public void StopTimer() {
        // Nulling after cancel means a second call does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.d("checknotification", "MainActivity Timer stopped!");
        }
    }

    public void ResetTimer() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any polling timer while the page is not in the foreground.
        StopTimer();
    }

    /**
     * Fetches the QR name card for the stored account. On success it caches the whole reply in
     * PARA_CARD_JSON, which myCard renders.
     */
    class AsyncTaskGetCard extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {

            String strURL = VersionControlManager.getInstance().getServerURL("https://iim.example/StringMsgServer/CustMsgService/cvtQrNameCard/");

            JSONObject jsonObjSend = new JSONObject(); // 要傳出去的
            SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
            JSONObject jsonObjRecv = null; // 收到的回覆訊息
            try {
                jsonObjSend.put("empId", prefs.getString("IMAccount", ""));
                // 本 hashcode 為 salt + empID 的 md5 值
                String strHash = "YOUR_NAME_CARD_SALT:" + prefs.getString("IMAccount", "");
                try {
                    String strHashCode = MD5.HashedString(strHash);
                    jsonObjSend.put("hashcode", strHashCode);
                } catch (NoSuchAlgorithmException ne) {
                    ne.printStackTrace();
                }
                jsonObjSend.put("HTML", "true");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // Send HTTP Request
            jsonObjRecv = HttpRequest.sendSSLRequest(strURL, jsonObjSend);

            // Success requires an errCode that is present and empty. A non-empty errCode shows
            // errMsg in a toast, posted to the main looper because this code runs on a worker
            // thread. A missing errCode throws and leaves "false".
            String strResult = "false"; // false 是取名片錯誤(伺服器訊息)
            if (jsonObjRecv != null && jsonObjRecv != null) {
                try {
                    String strCause = jsonObjRecv.getString("errCode");
                    Log.i("AppMyFragment", "strResult=" + strCause);

                    if (strCause.length() == 0) {
                        // "成功";
                        SharedPreferences.Editor prefsEditor = AppConfig.GetInfo().getSharedPreferences().edit();
                        prefsEditor.putString("PARA_CARD_JSON", jsonObjRecv.toString());
                        prefsEditor.commit();
                        strResult = "true";    // 成功了

                    } else {
                        final String strErrMsg = jsonObjRecv.getString("errMsg");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, strErrMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, ex.toString());
                }
            }
            return (strResult.equals("true")); // 是否成功取得名片
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On success the card opens only if pd is still set. On failure the toast appears only
            // when no card has ever been cached, so an older card stays available without a
            // message.
            if (success) {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                    myCard();
                } else {
                    return;
                }
            } else {
                String strResult = AppConfig.GetInfo().getSharedPreferences().getString("PARA_CARD_JSON", "");
                if(strResult.length() == 0)
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_card_base64), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 更改禮物數量
     */
    public class UpdateGiftCountTask extends TimerTask {
        /**
         * Runs on the Timer's thread and does nothing when APP_URL_GIFT_COUNT is absent. It fills
         * #{empid} and #{hash} and asks the service for counts. It then reads REC_GIFT_COUNT and
         * SEND_GIFT_COUNT from preferences, defaulting to 0, and posts them to m_Handler.
         */
        @Override
        public void run() {

            Bundle config = MainActivity.getConfigs();
            String strURL = config.getString("APP_URL_GIFT_COUNT");
            if (strURL != null) {
                // 設定要傳送的EmpId
                final SharedPreferences prefs = AppConfig.GetInfo().getSharedPreferences();
                String strWorkUrl = strURL.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(prefs.getString("IMAccount", "")))
                        .replaceAll("#\\{hash\\}", Matcher.quoteReplacement(prefs.getString("IMPassword", "")));

                WebServiceApi.GetApi().getGiftCounts(context, strWorkUrl);

                int nRecGiftCount = prefs.getInt("REC_GIFT_COUNT", 0);
                int nSenGiftCount = prefs.getInt("SEND_GIFT_COUNT", 0);

                // 送到handler去更新數字
                Bundle data = new Bundle();
                data.putInt("REC_GIFT_COUNT", nRecGiftCount);
                data.putInt("SEND_GIFT_COUNT", nSenGiftCount);
                Message message = m_Handler.obtainMessage();
                message.what = UPDATE_GIFT_COUNT;
                message.setData(data);
                m_Handler.sendMessage(message);
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, which is
     * where the badge views are updated.
     */
    protected Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // count positions line up with showNumList: count[0] goes to NUM_0 and count[1] to
            // NUM_1. A badge is hidden for 0 and shows the number otherwise. Example: received 3
            // and sent 0 shows "3" on row 0 and hides row 1's badge.
            int[] count = new int[showNumList.length];
            if (msg.what == UPDATE_GIFT_COUNT) {
                // 更新送到的禮物數字
                count[0] = msg.getData().getInt("REC_GIFT_COUNT");
                count[1] = msg.getData().getInt("SEND_GIFT_COUNT");

                Log.i("GIFT_COUNT", "Rec:" + count[0] + " Send:" + count[1]);
                int i = 0;
                for (int nItem : showNumList) {
                    TextView tv = numTextMap.get("NUM_" + nItem);
                    Log.i("GIFT_COUNT", nItem + " tv id = " + tv);
                    tv.setVisibility(View.GONE);
                    if (count[i] > 0) {
                        Log.i("GIFT_COUNT", "set text = " + count[i]);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("" + count[i]);
                    }
                    i++;
                }
            }
        }
    };

    /**
     * Name of the private preferences file holding the face-agreement answers; the agree listeners
     * write to the same file.
     */
    static String PREF = "pref";
    /**
     * In-memory copies of the agreement answers, kept across fragment instances. onResume and the
     * agree listeners set them to true.
     */
    static Boolean is_agree_face_agreement_myself = false;
    static Boolean is_agree_face_agreement_guest = false;
}
