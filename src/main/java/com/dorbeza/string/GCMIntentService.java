/*
 * Receives push messages from a Google Cloud Messaging service and turns each one into a
 * NotifyItem by reading the "alert" text and the JSON in "ext". When the app is not alive, or no
 * push listener is registered, it posts a system notification whose tap opens an activity chosen
 * from the app state and the push type. Whenever a listener is registered, the raw extras and the
 * decoded item are also handed to it, so both paths can run for a single message. Registration and
 * error callbacks only log.
 */
package com.dorbeza.string;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.receive.PushMagnager;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The sender id from AppConfig is passed to the base service, so AppConfig must be set up
        // before the system creates this service.
        super(AppConfig.GetInfo().GetSenderID());
    }

    @Override
    public void onMessage(Context context, Intent intent) {

        final String TAG = "GCMIntentService";

        // Carries the decoded item plus account and nickname to the activity that the notification
        // opens.
        Bundle method_params = new Bundle();
        Bundle extras = intent.getExtras();

        for (String key : extras.keySet())
        {
            Log.d(TAG, String.format("[STRING] %s, len:%d, Content:%s", key, extras.getString(key).length(),extras.getString(key).toString()));
        }

        NotifyItem itemNotify = DecodeExtras(extras);
        
        method_params.putSerializable("Extras", itemNotify);
        method_params.putString("Account", itemNotify.strAccount);
        method_params.putString("NickName", itemNotify.strNickName);
        
        Intent ParamIntent = new Intent();
        String classname = null;
        Class<?> classType = null;

        ParamIntent.putExtras(method_params);
       
        // 程式未執行或沒有推播監聽者時才顯示通知
        if(!AppConfig.GetInfo().GetAppAlive() || PushMagnager.GetApi().GetPushRequestListener() == null)
        {
            // With the app alive but no listener, push type 0 opens the conversation screen and
            // other types open the push main screen; when the app is not alive, the start screen
            // is opened instead.
            if(PushMagnager.GetApi().GetPushRequestListener() == null && AppConfig.GetInfo().GetAppAlive())
            {
            	if(itemNotify.nPushType == 0)
            	{
            		classname = this.GetMsgNotificationOnClickStartActivity();
            	}
            	else
            	{
            		classname = this.GetPushNotificationOnClickStartActivity();
            	}
            }
            else
            {
            	classname = this.GetNotificationOnClickStartActivity();
            }

            try {
                // Resolves the target activity by its fully qualified name.
                classType = Class.forName(classname);
            } 
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            
            // SINGLE_TOP delivers the intent to an instance already at the top of the stack
            // instead of creating another.
            ParamIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ParamIntent.setClass(context, classType);

            // With request code 0 and FLAG_UPDATE_CURRENT, each new push overwrites the extras of
            // the pending intent left by the previous one.
            PendingIntent intent1 = PendingIntent.getActivity(context, 0, ParamIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // notification
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                 
            Notification notifyDetails = new Notification.Builder(this)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(itemNotify.strOrgMessage)
                .setSmallIcon(GetAppIconID())
                .setContentIntent(intent1).getNotification();
                
            startForeground(1, notifyDetails);

            // Set after startForeground has received the object, so these defaults and flags go
            // into the notify call below.
            notifyDetails.defaults |= Notification.DEFAULT_LIGHTS;
            notifyDetails.defaults |= Notification.DEFAULT_VIBRATE;
            // set the notification to be canceled when user clicks it
            notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                
            // Content equal to this one string plays a sound bundled in res/raw; any other content
            // uses the system default sound.
            if (itemNotify.strContent.equals("蛤"))
            {
            	notifyDetails.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound1);
            }
            else
            {
            	notifyDetails.defaults |= Notification.DEFAULT_SOUND;
            }
            Log.d(TAG,"packagename"+context.getPackageName());
            // Id 0 makes each new push replace the previous notification instead of stacking.
            notificationManager.notify(0, notifyDetails);
        }
        if(PushMagnager.GetApi().GetPushRequestListener() != null)
        {
            // Called whenever a listener exists, including when a notification was already posted
            // above.
            PushMagnager.GetApi().GetPushRequestListener().onReceivePushNotification(extras, itemNotify);
        }
    }

    @Override
    public void onRegistered(Context context, String deviceId) {
        Log.d("GCMIntentService", "[STRING] onRegistered :" + deviceId);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.d("GCMIntentService", "[STRING] onError :" + errorId);
    }

    @Override
    public void onUnregistered(Context context, String deviceId) {
        Log.d("GCMIntentService", "[STRING] onUnregistered :" + deviceId);
    }

    public int GetAppIconID(){
        return R.drawable.notification;
    }

    public NotifyItem DecodeExtras(Bundle data)
    {
        String strOrgMessage = "";
        Boolean bAlert = false;
        // A missing "alert" leaves the message empty and bAlert false; any present alert sets
        // bAlert true.
        strOrgMessage = data.getString("alert");
        if(strOrgMessage != null) 
        {
            strOrgMessage = data.getString("alert").toString();

            if(strOrgMessage != null && strOrgMessage.length() >= 0)
            {
                bAlert = true;
            }
            else
            {
                strOrgMessage = "error empty alert!";
            }
        }
        else
        {
            strOrgMessage = "";
        }

        /*{"GT":..,"ID":..,"CI":..,"UD":..}*/
        int nGroupType = 4;
        
        String strAccount= "";
        String strCi = "";
        String strUd = "";
        // The "ext" value is a JSON object whose keys GT, ID, CI and UD are each optional; a
        // missing key keeps its default and a parse error keeps all four defaults.
        String ext = data.getString("ext");

        if(ext != null) 
        {
            ext = data.getString("ext").toString();
            
            if(ext != null)
            {
                try {
                    JSONObject json = new JSONObject(ext);

                    if(json.has("GT"))
                    {
                        nGroupType = json.getInt("GT");
                    }

                    if(json.has("ID"))
                    {
                        strAccount = json.getString("ID");
                    }

                    if(json.has("CI"))
                    {
                        strCi = json.getString("CI");
                    }

                    if(json.has("UD"))
                    {
                        strUd = json.getString("UD");
                    }

                } 
                catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }

        NotifyItem NotifyItem = new NotifyItem(nGroupType,
                                                strOrgMessage,
                                                "",
                                                "",
                                                "",
                                                "",
                                                bAlert,
                                                strCi,
                                                strUd
                                                );

        String nickname = "";
        String mesContent = "";

        // 第一行為暱稱, 第二行為內容
        String[] strSub;
        // The first line is the nickname and the second the content, and later lines are dropped;
        // e.g. "nick\nhello\nbye" gives nickname "nick" and content "hello", while "nick\n" gives
        // content "" because split drops trailing empty strings.
        if (strOrgMessage.contains("\n"))
        {
                strSub = strOrgMessage.split("\n");

                if(strSub != null)
                {
                    if(strSub.length >= 1 && strSub[0] != null)
                        nickname = strSub[0];

                    if(strSub.length >= 2 && strSub[1] != null)
                        mesContent = strSub[1];
                }
        }
        else
        {
                // Without a newline the whole alert is the content and the nickname stays empty.
                mesContent = strOrgMessage;
        }
        
        // Types 0 and 2 also carry the sender account and nickname; onMessage reads both into the
        // launch extras.
        if(nGroupType == 0)
        {//訊息
                NotifyItem.nPushType = nGroupType;
                NotifyItem.strAccount = strAccount;
                NotifyItem.strNickName = nickname;
                NotifyItem.strSubTitle = nickname;
                NotifyItem.strContent = mesContent;
        }
        else if(nGroupType == 2)
        {
                NotifyItem.nPushType = nGroupType;
                NotifyItem.strAccount = strAccount;
                NotifyItem.strNickName = nickname;
                NotifyItem.strSubTitle = nickname;
                NotifyItem.strContent = mesContent;
        }
        else
        {
                // Other types set only the push type, subtitle and content, leaving account and
                // nickname as the constructor set them.
                NotifyItem.nPushType = nGroupType;
                NotifyItem.strSubTitle = nickname;
                NotifyItem.strContent = mesContent;
        }
        
        
        return NotifyItem;
    }

    public String GetMsgNotificationOnClickStartActivity(){
        return "com.dorbeza.string.ConversationActivity";
    }

    public String GetNotificationOnClickStartActivity(){
        return "com.dorbeza.string.StartMainActivity";
    }

    public String GetPushNotificationOnClickStartActivity(){
        return "com.dorbeza.string.ImMainActivity";
    }
}
