/*
 * Handles incoming Firebase Cloud Messaging data messages by decoding the string map into a
 * NotifyItem and routing it to the user. onMessageReceived stores the decoded item and the raw
 * payload Bundle in instance fields, then GCM_onMessage filters the text and routes the item. If
 * the app is reported not alive or no push listener is registered, sendNotification posts a system
 * notification whose sound, vibration and lights follow saved settings. A registered listener then
 * receives the payload and item; with no listener, a custom toast is shown if the screen is on, or
 * a popup activity is started after one second if it is off. The item travels through
 * m_notifiItem, so DecodeExtras must run before GCM_onMessage, and GCM_onMessage must set
 * m_context before sendNotification reads settings.
 */
package com.dorbeza.srmApp.fcm;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.receive.PushMagnager;
import com.dorbeza.srmApp.GCMIntentService;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.NotifyAlarmPopUp;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.string.popupwindow.NotifyPopWindows;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns FCM data messages into a NotifyItem, posts a system notification when the app is not alive
 * or nobody listens, and hands it to the push listener or, with none, to the toast or popup.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseInstance";
    /**
     * Item decoded from the latest message. GCM_onMessage reads it and stores its filtered copy
     * back, and sendNotification reads its content and push type from here.
     */
    NotifyItem m_notifiItem;
    /**
     * Set to this service by GCM_onMessage. The delayed popup task and the settings read in
     * sendNotification use it, so both depend on that assignment having happened first.
     */
    private Context m_context = null;
    /**
     * Static so that a later call to notificationDialog can close the dialog left open by an
     * earlier call, keeping at most one on screen.
     */
    private static AlertDialog mDialog = null;
    /**
     * Re-enabled and cleared when notificationDialog replaces a dialog or when either dialog
     * button is pressed.
     */
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * Raw payload copied into a Bundle by DecodeExtras and passed unchanged to the push listener.
     */
    Bundle m_Extras = null;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
            // Messages with an empty data map are ignored entirely. The item is stored in the
            // field before GCM_onMessage runs because that method takes its input from
            // m_notifiItem rather than from a parameter.
            m_notifiItem=DecodeExtras(remoteMessage.getData());
            GCM_onMessage();
        }
    }
    /**
     * Appends a fixed activity class name to the running package name.
     */
    public String GetNotificationOnClickStartActivity() {
        //點選通知欄後要開啟前景畫面
        return getPackageName() + ".DorbezaAppStartActivity";
    }
    /**
     * Same scheme as above, giving the package name followed by ".MainActivity".
     */
    public String GetPushNotificationOnClickStartActivity()
    {
        //點選通知欄後要開啟前景畫面
        return getPackageName()+".MainActivity";
    }

    /**
     * Copies every entry into m_Extras, reads the "alert" text and the JSON in "ext", then splits
     * the alert into a title and a body and fills the item according to its push type.
     */
    public NotifyItem DecodeExtras(Map<String,String> extras)
    {
        Bundle m_bundle = new Bundle();
        for (Iterator<String> iterator = extras.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Null keys are skipped; a null value for a non-null key makes toString throw, which
            // propagates out of onMessageReceived.
            if(key!=null)
            m_bundle.putString(key, extras.get(key).toString());
        }
        m_Extras=m_bundle;
        //處理Alert
        String strGGCM = "";
        String str = "";
        Boolean bGetValue=false;
        String strAccount ="";
        String strCI = "";
        String strUD = "";

        // Push type used when "ext" is absent, has no "GT", or fails to parse before "GT" is read.
        // Type 4 falls into the last branch below, which sets no account or nickname.
        int nGT = 4;
        // bGetValue becomes true whenever the "alert" key is present, even if its text is empty.
        if (m_Extras.getString("alert") != null) {
            strGGCM = m_Extras.getString("alert").toString();
            if(strGGCM!=null&&strGGCM.length()>=0){
                bGetValue=true;
            }else{
                strGGCM = "error empty alert!";
            }
        }
        String ext="";
        if (m_Extras.getString("ext") != null) {
            ext = m_Extras.getString("ext").toString();
            // "ext" carries the push type (GT), account (ID) and the CI/UD fields as JSON
            if (null != ext) {
                str = "";
                // Keys are read in order GT, ID, CI, UD, and a JSONException stops at the failing
                // key. Values read before it are kept and later ones keep their defaults; for
                // example, a non-numeric GT leaves all four at their defaults.
                try {
                    JSONObject extobj = new JSONObject(ext);
                    if (extobj.has("GT")) {
                        nGT = extobj.getInt("GT");
                    }
                    if (extobj.has("ID")) {
                        strAccount = extobj.getString("ID");
                    }
                    if(extobj.has("CI")){
                        strCI=extobj.getString("CI");
                    }
                    if(extobj.has("UD")){
                        strUD=extobj.getString("UD");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The item is built from the whole alert text before it is split. The title and body from
        // the split below are assigned to its fields afterwards.
        NotifyItem notifyItem = new NotifyItem(nGT, strGGCM, "", "", "", "",bGetValue,strCI,strUD);
        // first line is the title, second line the content
        if(strGGCM!=null&&strGGCM.contains("\n")){
            String[] MyStr = strGGCM.split("\n");
            if (MyStr != null) {
                if( MyStr.length>=1 && MyStr[0] != null ) {
                    str = MyStr[0];
                }else{
                    str = "";
                }
                if( MyStr.length>=2 && MyStr[1] != null ) {
                    strGGCM = MyStr[1];
                } else {
                    strGGCM = "";
                }
            }
        }else{
                str="";
        }
        // Only types 0 and 2 carry the account and nickname. Type 0 is also the value
        // sendNotification uses to pick the IM-specific sound, vibration and light settings.
        if (nGT == 0) {
            notifyItem.nPushType = nGT;
            notifyItem.strAccount = strAccount;
            notifyItem.strNickName = str;
            notifyItem.strSubTitle=str;
            notifyItem.strContent=strGGCM;
        } else if (nGT == 2) {
            notifyItem.nPushType = nGT;
            notifyItem.strAccount = strAccount;
            notifyItem.strNickName = str;
            notifyItem.strSubTitle=str;
            notifyItem.strContent=strGGCM;
        } else {
            notifyItem.nPushType = nGT;
            notifyItem.strSubTitle=str;
            notifyItem.strContent=strGGCM;
        }
        return notifyItem;
    }

    public void GCM_onMessage() {

        NotifyItem notifyItem = m_notifiItem;
        Bundle bundle = new Bundle();
        Intent intent;
        String str;
        String strGGCM;
        // Must be assigned before sendNotification and the delayed popup task run, since both use
        // m_context.
        this.m_context = this;

        try/* handle Alert/account/NickName */{
            strGGCM = notifyItem.strContent;
            // 當有顏色由訊息時 在通知訊息時做轉換
            strGGCM = PushMsgListAdapter.filiterDorbezaColorStr(strGGCM);
            notifyItem.strOrgMessage = PushMsgListAdapter.filiterDorbezaColorStr(notifyItem.strOrgMessage);
            str = notifyItem.strSubTitle;
            notifyItem.strContent = strGGCM;
            notifyItem.strSubTitle = str;
            m_notifiItem = notifyItem;
            bundle.putSerializable("Extras", notifyItem);
            bundle.putString("Account", notifyItem.strAccount);
            bundle.putString("NickName", notifyItem.strNickName);
            intent = new Intent();
            intent.putExtras(bundle);
            Log.i(TAG,"  Intent\tintent="+intent.toString());
            final int nPushType = notifyItem.nPushType;
            final NotifyItem mNotifiItem =notifyItem;
            Log.i(TAG,"onMessage()nPushType="+nPushType);

            // app not alive or nobody listening: show a system notification
            if (!AppConfig.GetInfo().GetAppAlive() || PushMagnager.GetApi().GetPushRequestListener() == null) {
                Log.i(TAG,"strContent="+mNotifiItem.strContent);
                Log.i(TAG,"strSubTitle="+mNotifiItem.strSubTitle);

                // The two checks are independent: if the app is not alive but a listener exists,
                // the system notification is posted and the listener is also called below.
                sendNotification(mNotifiItem.strSubTitle, mNotifiItem.strContent);
            }
            if (PushMagnager.GetApi().GetPushRequestListener() != null) {
                // The listener receives the unfiltered payload Bundle together with the filtered
                // item stored back into m_notifiItem above.
                PushMagnager.GetApi().GetPushRequestListener().onReceivePushNotification(m_Extras, m_notifiItem);
            } else {
                Log.i(TAG,"push與im通知，顯示方式類似line");
                PowerManager pm = (PowerManager) getSystemService(android.content.Context.POWER_SERVICE);
                ToastUtil mToastUtil = new ToastUtil(mNotifiItem);
                boolean isScreenOn = pm.isScreenOn();
                // With the screen on, the custom toast is posted through ToastUtil to the main
                // looper, because onMessageReceived does not run on the main thread.
                if (isScreenOn) {
                    mToastUtil.showToast(mToastUtil.TOAST_CUSTOM);
                } else {
                    // With the screen off, a one-shot timer fires after 1000 ms to start the popup
                    // activity. Cancelling the timer inside run ends its background thread after
                    // that single execution.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            Log.i(TAG,"start Intent(mContext, NotifyAlarmPopUp.class);");
                            Intent intent;
                            intent = new Intent(m_context, NotifyAlarmPopUp.class);
                            Bundle bundle = new Bundle();
                            // The item captured for this message is used when the timer fires,
                            // one second later.
                            bundle.putSerializable("NotifyItem", mNotifiItem);
                            intent.putExtras(bundle);
                            // NEW_TASK is required to start an activity from a service context.
                            // CLEAR_TASK starts the popup in a fresh task instead of on top of an
                            // existing one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Log.i(TAG,"Intent(mContext, NotifyAlarmPopUp.class);");
                            m_context.startActivity(intent);
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while routing, including a null item or content, is printed
            // here and the message is dropped.
            e.printStackTrace();
        }
    }

    private void sendNotification(String MessageTitle, String MessageBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // From API 26 a notification must name a channel. Re-creating a channel with an existing
        // id does not change its importance, lights or vibration, only its name and description.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("notification_channel",
                    "MSO 通知設定", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("MSO 設定所有通知的開和關");
            mChannel.enableLights(true); //手機燈光
            mChannel.setLightColor(Color.RED); //顏色類型
            mChannel.enableVibration(true); //手機震動
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}); //設定震動頻率
            mChannel.setShowBadge(true); //快速提醒
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//在鎖定螢幕上顯示字樣
            //設定建立通道channel
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("notification_channel");
        }
        builder.setContentInfo("\u5185\u5bb9\u8aaa\u660e");
        builder.setContentText(MessageBody); //顯示撈到的 notification body
        builder.setContentTitle(MessageTitle);
        Context context = getApplicationContext();
        builder.setSmallIcon(R.drawable.ic_srm_notification);
        String pn = context.getPackageName();
        // The large icon is looked up by resource name at run time instead of through a generated
        // R constant.
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("ic_srm_launcher", "drawable", pn));
        builder.setLargeIcon(iconBitmap);

        builder.setTicker("SRM Message");
        // 取消的時候消失
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        Intent i = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // target. Tapping the notification opens MainActivity with no extras.
        PendingIntent pending = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pending); //notification by activity
        Notification notification = builder.build();
        NotifyItem notifyItem = m_notifiItem;

        // These defaults and flags are set on the built Notification. On API 26 and later, the
        // channel's own sound, vibration and light settings apply in their place.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // One exact content string selects the bundled raw sound and clears DEFAULT_SOUND so the
        // custom URI is used; any other content keeps the default sound.
        if (notifyItem.strContent.equals("蛤")) {
            Uri sound = Uri.parse("android.resource://" + MyFirebaseMessagingService.this.getPackageName() + "/" + R.raw.sound1);
            notification.sound = sound;
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Loads the saved settings using m_context, which GCM_onMessage set earlier, so the is*
        // checks below reflect the stored file.
        GCMIntentService.readSettingData(m_context, "setting.txt");
        Log.i(TAG,"GCMIntentService.readSettingData");
        // Type 0 is governed by the IM settings and every other type by the general ones. For
        // example, type 2 with isSound() false clears DEFAULT_SOUND, but a custom sound URI set
        // above stays in notification.sound.
        if (((!GCMIntentService.isSoundIm()) && (notifyItem.nPushType == 0)) || ((!GCMIntentService.isSound()) && (notifyItem.nPushType != 0))) {
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        }

        if (((!GCMIntentService.isVibrationIm()) && (notifyItem.nPushType == 0)) || ((!GCMIntentService.isVibration()) && (notifyItem.nPushType != 0))) {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        }

        if (((!GCMIntentService.isLightsIm()) && (notifyItem.nPushType == 0)) || ((!GCMIntentService.isLights()) && (notifyItem.nPushType != 0))) {
            notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;
        }
        /**
         * use this to send the notification
         */
        int m_NotificationID = 1;
        // A fixed id of 1 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(m_NotificationID, notification);
    }

    /**
     * nextInt(900000) yields 0 to 899999, so the result lies between 100 and 900099 inclusive.
     */
    private static int getRequestCode() {
        Random rng = new Random();
        return 100 + rng.nextInt(900000);
    }

    /**
     * Builds a long toast pinned to the top of the screen whose view is the inflated
     * notify_item_view, with a NotifyPopWindows constructed from that view and the item. It is
     * reached through ToastUtil so that it runs on the main looper.
     */
    public void notificationToast(NotifyItem mNotifiItem) {
        final Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        final View dialog = factory.inflate(R.layout.notify_item_view, null, false);
        final NotifyPopWindows popWindows = new NotifyPopWindows(dialog, getApplicationContext(), null, -1,
                LayoutParams.WRAP_CONTENT, mNotifiItem);
        toast.setView(dialog);
        toast.show();
    }


    /**
     * Closes any dialog left by an earlier call and re-enables its keyguard lock, then builds a
     * system alert dialog over the application context showing the item view.
     */
    public void notificationDialog(final NotifyItem mNotifiItem) {
        if (mDialog != null) {
            Log.i(TAG, "mDialog!=null");
            mDialog.cancel();
            mDialog.dismiss();
            mDialog = null;
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(getApplicationContext().KEYGUARD_SERVICE);
        // Both buttons re-enable the keyguard lock and clear mDialog, so the next call starts
        // fresh. Only OK also opens MainActivity.
        mDialog = new AlertDialog.Builder(getApplicationContext())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.alert_msg_new_message))
                .setPositiveButton(getResources().getString(R.string.button_label_ok),
                        new android.content.DialogInterface.OnClickListener() {
                                  public void onClick(
                                          DialogInterface dialogInterface, int i) {
                                      if (keyguardLock != null) {
                                          keyguardLock.reenableKeyguard();
                                      }
                                      keyguardLock = null;
                                      // push 和  IM 點取訊息進入一般狀況
                                      if (mNotifiItem.nPushType == 0) {
                                          Bundle b = new Bundle();
                                          Intent in = new Intent();
                                          b.putSerializable("Extras", mNotifiItem);
                                          b.putString("Account", mNotifiItem.strAccount);
                                          b.putString("NickName", mNotifiItem.strNickName);
                                          in.putExtras(b);
                                          in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                          in.setClassName(getApplicationContext(), MainActivity.class.getName());
                                          getApplicationContext().startActivity(in);
                                      } else {
                                          // dorbeza 的訊息進入
                                          Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                          getApplicationContext().startActivity(intent);
                                      }
                                      dialogInterface.cancel();
                                      dialogInterface.dismiss();
                                      mDialog = null;
                                  }
        })
             .setNegativeButton(getResources().getString(R.string.button_label_cancel),
                     new android.content.DialogInterface.OnClickListener() {
                               public void onClick(
                                       DialogInterface dialogInterface, int i) {
                                   if (keyguardLock != null) {
                                       keyguardLock.reenableKeyguard();
                                   }
                                   keyguardLock = null;
                                   Log.i(TAG, "setNegativeButton ==>reenableKeyguard");
                                   // 關掉UI與Dialog
                                   dialogInterface.cancel();
                                   dialogInterface.dismiss();
                                   mDialog = null;
                               }

                           }).create();
        // These flags let the dialog appear over the lock screen, dismiss the keyguard and wake
        // the screen.
        mDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        Log.i(TAG, "mDialog = builder.create()" + mDialog);

        LayoutInflater factory = (LayoutInflater) getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        final View dialog = factory.inflate(R.layout.notify_item_view, null, false);
        final NotifyPopWindows popWindows = new NotifyPopWindows(dialog, getApplicationContext(), null, -1,
                LayoutParams.WRAP_CONTENT, mNotifiItem);

        mDialog.setView(dialog);
        // An application context has no window token, so the window type must be set to a system
        // alert before show() for the dialog to appear from a service. This type requires the
        // overlay permission.
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.show();
    }

    /**
     * Wraps a Handler on the main looper so toasts and the dialog can be requested from the
     * messaging worker thread or a timer thread, holding the item these calls display.
     */
    public class ToastUtil {
        /**
         * The values 101 and 102 act as type selectors in showToast(int). Any other int, including
         * 100, is treated as a string resource id for a plain toast.
         */
        public static final int TOAST_TYPICAL = 100;
        public static final int TOAST_CUSTOM = 101;
        public static final int TOAST_DIALOG = 102;

        Handler mHandler;
        NotifyItem mNotifiItem;
        public ToastUtil(NotifyItem tmpNotifiItem) {
            mNotifiItem = tmpNotifiItem;
            mHandler = new Handler(Looper.getMainLooper());
        }

        public void showToast(String contentString) {
            mHandler.post(new MyRunnable(contentString));
        }

        public void showToast(int contentId) {
            mHandler.post(new MyRunnable(contentId));
        }

        class MyRunnable implements Runnable {
            private String contentString = null;
            private int contentId = 0;
            private boolean isString = false;
            private int mType = TOAST_TYPICAL;

            public MyRunnable(int id) {
                // Example: showToast(101) sets mType to TOAST_CUSTOM and contentId stays 0, so run
                // calls notificationToast. showToast(R.string.x) keeps TOAST_TYPICAL and shows
                // that string.
                if (id == TOAST_CUSTOM || id == TOAST_DIALOG) {  // for type
                    mType = id;
                } else {
                    mType = TOAST_TYPICAL;
                    contentId = id;
                }
                isString = false;
            }

            public MyRunnable(String str) {
                contentString = str;
                // mType keeps its TOAST_TYPICAL default here, but run tests isString first, so a
                // string always becomes a short plain toast.
                isString = true;
            }

            @Override
            public void run() {
                if (isString) {
                    Toast.makeText(getApplicationContext(), contentString, Toast.LENGTH_SHORT).show();
                } else {
                    // The custom and dialog cases call back into the enclosing service with the
                    // item given to ToastUtil's constructor.
                    switch (mType) {
                        case TOAST_TYPICAL:
                            Toast.makeText(getApplicationContext(), contentId, Toast.LENGTH_SHORT).show();
                            break;
                        case TOAST_CUSTOM:
                            notificationToast(mNotifiItem);
                            break;
                        case TOAST_DIALOG:
                            notificationDialog(mNotifiItem);
                            break;
                    }
                }
            }
        }
    }
}
