/*
 * Runs the startup login: onCreate points the messaging API at its service sites, starts crash
 * reporting, gives the push and download managers a context for their databases, shows a
 * connecting progress dialog, registers itself as the web-service response listener and launches
 * AsyncRunInitialCheck. That task checks the database tables, then either asks m_Handler to show
 * the login dialog or logs in with the stored account and password. The server's answer returns
 * through m_onHttpPostRequestListener to OnHttpPostResponse, which closes the dialogs and, on
 * success, starts MainActivity and finishes; on failure it raises a network or error alert. Login
 * dialog changes travel as messages to m_Handler, so they run on the thread that built the
 * handler, not on the background task.
 */
package com.dorbeza.srmApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.dialog.LoginDialog;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.define.DownloadMessageItem;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.listener.OnHttpPostRequestListener;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class DorbezaAppStartActivity extends DorbezaAppBaseActivity{

    private static final String TAG = "DorbezaAppStartActivity";

    private static LoginDialog static_m_LoginDialog = null;
    public static boolean instanceAlive() {
        return static_m_LoginDialog != null;
    }

    Boolean m_bDoLogin = false;
    private ProgressDialog m_ProgressDialog = null;
    Bundle Extras = null;
    private LoginDialog m_LoginDialog = null;
    /**
     * Taken from the "LOGIN_FORCED" intent extra; when true, CheckLoginInfo ignores any stored
     * credentials and shows the login dialog.
     */
    private boolean bForcedLogin = false;
    /**
     * Kept so onPause can cancel the running check.
     */
    private AsyncRunInitialCheck m_AsyncRunInitialCheck = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilityMagnager.GetApi(m_Context).setMessageServiceSite(m_Context, "https://im.example/String_srm/CustMsgService/", "https://im.example/String_srm/FileTransfer/FileUpLoad.ashx", "https://im.example/String_srm/FileTransfer/FileDownload.ashx");

        Fabric.with(this, new Crashlytics());
        // Both managers get the context before any login result can reach ReSetAppInfo, which
        // deletes their stored data.
        PushManager.getInstance().setContextForSQLite(m_Context);
        DownloadManager.getInstance().setContextForSQLite(m_Context);

        setContentView(R.layout.dorbeza_app_start_main);
        ((TextView) this.findViewById(R.id.dorbeza_app_start_main_versionname_textview)).setText(this.getResources().getString(R.string.app_name) + ": " + AppConfig.GetInfo().GetAppVersion());
        Extras = getIntent().getExtras();

        // This activity becomes the current one and the response listener before the login request
        // goes out, so the answer reaches OnHttpPostResponse here.
        AppConfig.GetInfo().SetAppAlive(true);
        AppConfig.GetInfo().SetActivity(this);
        WebServiceApi.GetApi().SetHttpPostRequestListener(m_onHttpPostRequestListener);

        // Not cancelable by the user; it stays up until StopProgressDlg runs, either when the
        // login dialog is about to show or when any server response arrives.
        m_ProgressDialog = ProgressDialog.show(m_Context, "", getString(R.string.alert_msg_connecting), false, false);
        // A missing extra reads as false, so a normal launch tries the stored credentials first.
        bForcedLogin = getIntent().getBooleanExtra("LOGIN_FORCED", false);

        m_AsyncRunInitialCheck = new AsyncRunInitialCheck();
        m_AsyncRunInitialCheck.execute();
    }

    // For Crash report.(for Fabric)
    private void logUser() {
        // With no preferences nothing is reported; missing keys give empty strings.
        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();

        if(sharedPreferences != null)
        {
            String strAccount = sharedPreferences.getString("IMAccount", "");
            String strNickname = sharedPreferences.getString("IMNickname", "");

            // The nickname becomes the crash-report user id and the account the user name.
            Crashlytics.setUserIdentifier(strNickname);
            Crashlytics.setUserName(strAccount);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only Extras and the app state are refreshed here; the login check started in onCreate is
        // not run again.
        Extras = intent.getExtras();

        AppConfig.GetInfo().SetAppAlive(true);
        AppConfig.GetInfo().SetActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers this activity each time it comes to the front, in case another activity set
        // itself while this one was hidden.
        AppConfig.GetInfo().SetActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(m_AsyncRunInitialCheck != null) {
            // cancel(true) interrupts the background check; since only onCreate starts it, a later
            // onResume does not restart it.
            m_AsyncRunInitialCheck.cancel(true);
        }
    }

    public void StopProgressDlg() {
        // Nulling the field makes repeat calls, such as the one in onDestroy, do nothing.
        if (m_ProgressDialog != null) {
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
        }
    }

    /**
     * Runs on AsyncRunInitialCheck's background thread, so the login dialog is requested by
     * posting LOGIN_SHOW instead of being shown directly. For example, account "a" with an empty
     * password has length 0 and goes to the dialog; with both set and bForcedLogin false,
     * DoLoginWithHash sends the stored values and the result comes back through
     * OnHttpPostResponse.
     */
    public void CheckLoginInfo() {
        SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
        String strAccount = "";
        String strPassword = "";

        if (sp != null) {
            strAccount = sp.getString("IMAccount", "");
            strPassword = sp.getString("IMPassword", "");
        }

        if (strAccount.length() == 0 || strPassword.length() == 0 || bForcedLogin == true) {
            StopProgressDlg();
            Message msg = m_Handler.obtainMessage();
            msg.what = GlobalValue.LOGIN_SHOW; // show login
            m_Handler.sendMessage(msg);
        } else {
            WebServiceApi.GetApi().DoLoginWithHash(m_Context, strAccount, strPassword);
        }
    }

    public void ReSetAppInfo() {
        // Clears the utility database, the push database and every stored download item before a
        // login that needs a reset carries on.
        UtilityMagnager.GetApi(DorbezaAppStartActivity.this).ReSetDataBase(DorbezaAppStartActivity.this);
        PushManager.getInstance().deleteDatabase();

        ArrayList<DownloadMessageItem> arDownloadMessageItems = DownloadManager.getInstance().getArDownloadMessageItems();
        for (int i = 0; i < arDownloadMessageItems.size(); i++) {
            DownloadManager.getInstance().deleteDownloadMessageItems(arDownloadMessageItems.get(i));
        }
    }

    /**
     * Built in a field initializer, so it belongs to the thread that constructs the activity,
     * which is where the handled messages run.
     */
    protected Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GlobalValue.LOGIN_SHOW: // show login

                    // The null check stops repeated LOGIN_SHOW messages from stacking several
                    // login dialogs.
                    if (m_LoginDialog == null) {
                        ShowLogin();
                    }

                    break;
                case GlobalValue.LOGIN_NETWORK_FAILE: // network alert

                    // Passing true gives the alert an OK button that opens Wi-Fi settings and
                    // finishes the activity, and a Cancel button that finishes it.
                    showWirelessSettingsDialog(((Activity) m_Context), true);

                    break;
                case GlobalValue.LOGIN_EXIT: // cancel login

                    if (m_LoginDialog != null) {
                        if (m_LoginDialog.isShowing()) {
                            m_LoginDialog.DismissProgressDialog();
                            m_LoginDialog.dismiss();
                        }
                    }
                    // Cleared even when the dialog was not showing, so the next LOGIN_SHOW builds
                    // a fresh dialog.
                    m_LoginDialog = null;

                    break;
                case GlobalValue.LOGIN_FORGOT: // show the "forgot" button
                    // Unlike LOGIN_EXIT, the dialog stays open; only its progress spinner stops
                    // and the forgot button appears.
                    if (m_LoginDialog != null) {
                        m_LoginDialog.DismissProgressDialog();
                        m_LoginDialog.m_btnForgot.setVisibility(View.VISIBLE);
                    }
            }
        }
    };

    /**
     * Needs m_BaseHandler to be non-null, since the dialog is built only then and is used right
     * after. The width is the screen width less 120 dp: at density 2.0 that is 240 px, so a 1080
     * px screen gives an 840 px dialog.
     */
    public void ShowLogin() {
        if (m_BaseHandler != null) {
            m_LoginDialog = new LoginDialog(m_Context, R.style.ExitApp_Dialog, m_BaseHandler);
        }
        m_LoginDialog.show();
        m_LoginDialog.getWindow().setLayout((AppConfig.GetInfo().getScreenWith()) - (Math.round(convertDpToPixel(m_Context, 120))), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static float convertDpToPixel(Context context,float dp){
        // Multiplies by the display density; 120 dp at density 3.0 gives 360.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void showAlertDlgViewOnClick(String strTitle, String strMessage) {
        ImFgManager.GetApi().newAlertDialog(m_Context, strTitle, strMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing the alert's button posts LOGIN_SHOW so the user gets the login dialog
                // again.
                Log.d(TAG, "StartMainActivity SHOW_LOGIN");
                Message msg = m_Handler.obtainMessage();
                msg.what = GlobalValue.LOGIN_SHOW; // show login
                m_Handler.sendMessage(msg);
            }
        }).show();
    }

    //========================================================================
    // OnHttpPostRequestListener
    //========================================================================
    OnHttpPostRequestListener m_onHttpPostRequestListener = new OnHttpPostRequestListener() {
        @Override
        public void OnHttpResponse(Byte bRespCode, String strRespId, String strRespMsg) {
            // Forwards every response, registered in onCreate, to OnHttpPostResponse.
            OnHttpPostResponse(bRespCode, strRespId, strRespMsg);
        }
    };

    class AsyncRunInitialCheck extends AsyncTask<Void, Integer, Void>{

        @Override
        protected Void doInBackground(Void... params) {

            // Tables are checked before CheckLoginInfo reads the stored credentials.
            UtilityMagnager.GetApi(m_Context).CheckDataBaseAllTable();

            CheckLoginInfo();

            return null;
        }
    }

    @Override
    public void OnHttpPostResponse(Byte bRespCode, String strRespId, String strRespMsg) {
        Log.i(TAG, "OnHttpPostRequestListener.OnHttpResponse");

        // Any response, success or failure, ends the connecting dialog.
        StopProgressDlg();
        // strRespId must be non-null; the id "12" keeps the login dialog open with its forgot
        // button, and every other id closes it.
        if(strRespId.equals("12"))
        {
            Message msg = m_Handler.obtainMessage();
            msg.what = GlobalValue.LOGIN_FORGOT; // show the "forgot" button
            m_Handler.sendMessage(msg);
        }else{
            Message msg = m_Handler.obtainMessage();
            msg.what = GlobalValue.LOGIN_EXIT; // cancel login
            m_Handler.sendMessage(msg);
        }

        // Both success codes go on to MainActivity; only RESP_LOGIN_SUCCESS_NEED_RESET clears the
        // local data first.
        if (bRespCode == ServerRespDefine.RESP_LOGIN_SUCCESS || bRespCode == ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET) {

            // 如果需要重新綁定，則先把App相關資料清空
            if (bRespCode == ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET) {
                ReSetAppInfo();
            }
            GCMRegister();    // 要發送通知
            WebServiceApi.GetApi().GetMultiRoles(m_Context);    // 多重身份 (UserBI/BU/LOB、切換身份清單)

            Intent myIntent = new Intent();
            myIntent.setClass(this, MainActivity.class);
            myIntent.putExtra("startup", true);
            logUser();    // for Crash Report

            // MainActivity gets "startup" true; finish() right after removes this screen, so Back
            // from MainActivity does not return to it.
            startActivityForResult(myIntent, 0);
            // No enter animation; this screen leaves with the zoom-out animation.
            overridePendingTransition(0, R.anim.anim_activity_zoomout);
            finish();
        } else {
            // A lost connection is sent to m_Handler as LOGIN_NETWORK_FAILE; like the error
            // branch, it is skipped when m_BaseHandler is null.
            if (bRespCode == ServerRespDefine.RESP_NETWORK_NOT_CONNECTED) {
                if (m_BaseHandler != null) {
                    Message msg = m_BaseHandler.obtainMessage();
                    msg.what = GlobalValue.LOGIN_NETWORK_FAILE; // network alert
                    m_Handler.sendMessage(msg);
                }
            } else {
                if (m_BaseHandler != null) {
                    // Every other failure hands m_BaseHandler a message with the error title under
                    // "Dlg_title" and the server text under "Dlg_msg".
                    Message msg = m_BaseHandler.obtainMessage();
                    msg.what = 108; // message alert
                    Bundle bundle = new Bundle();
                    bundle.putString("Dlg_title", this.getResources().getString(R.string.alert_label_error));
                    bundle.putString("Dlg_msg", strRespMsg);
                    msg.setData(bundle);

                    m_BaseHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Static, so any activity can show it; blChangeActivity1 decides whether OK leaves for Wi-Fi
     * settings and whether a Cancel button exists.
     */
    public static void showWirelessSettingsDialog(final Activity mainActivity, boolean blChangeActivity1) {
        final boolean isQuit = blChangeActivity1;
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(R.string.enable_wifi).setTitle(R.string.enable_wifi_title);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        if (isQuit) {
                            mainActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            mainActivity.finish();
                        }
                    }
                });
        // Without isQuit the dialog has only OK, which just closes it and leaves the activity
        // running.
        if (isQuit)
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            mainActivity.finish();
                        }
                    });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    @Override
    public void onReceivePushNotification(Bundle bundle, NotifyItem item) {
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the window goes away, so it is not left attached
        // to a destroyed activity.
        StopProgressDlg();
        super.onDestroy();
    }
}
