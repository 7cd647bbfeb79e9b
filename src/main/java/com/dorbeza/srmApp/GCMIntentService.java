/*
 * Receives push messages, turns each one into a NotifyItem and decides how to show it. Six static
 * on/off switches for sound, vibration and lights are loaded from "setting.txt" in onCreate and
 * saved by writeSettingData, in one shared order. The "Im" set applies to items whose nPushType is
 * 0, the other set to every other type. onMessage posts a system notification when the app is not
 * alive or no push listener is registered. It then passes the item to the registered listener, or,
 * with none, shows a custom toast if the screen is on or starts NotifyAlarmPopUp after one second
 * if it is off. ToastUtil moves toast and dialog work onto the main looper.
 */
package com.dorbeza.srmApp;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.receive.PushMagnager;
import com.dorbeza.srmApp.utility.adapter.PushMsgListAdapter;
import com.dorbeza.string.popupwindow.NotifyPopWindows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends com.dorbeza.string.GCMIntentService 
{
  private Context 						m_context = null;
  /**
   * Static, so it outlives any single service instance. notificationDialog closes a previous
   * dialog before making a new one, so at most one is referenced here.
   */
  private static AlertDialog 			mDialog;
  private static KeyguardManager.KeyguardLock 	keyguardLock;

  /**
   * Every switch starts true, so all alerts are on until a settings file is read. A read that
   * fails partway keeps the values already read and the defaults for the rest.
   */
  private static boolean				mLights = true;
  private static boolean				mVibration = true;
  private static boolean				mSound = true;
  private static boolean				mLightsIm = true;
  private static boolean				mVibrationIm = true;
  private static boolean				mSoundIm = true;
  NotifyItem 							m_notifiItem;
  
  public GCMIntentService() {
    Log.e("GCMBaseIntentService","GCMIntentService()");
  }

  public static boolean isLights() {
    return mLights;
  }

  public static void setLights(boolean mLights) {
    GCMIntentService.mLights = mLights;
  }

  public static boolean isVibration() {
    return mVibration;
  }

  public static void setVibration(boolean mVibration) {
    GCMIntentService.mVibration = mVibration;
  }

  public static boolean isSound() {
    return mSound;
  }

  public static void setSound(boolean mSound) {
    GCMIntentService.mSound = mSound;
  }

  public static boolean isLightsIm() {
    return mLightsIm;
  }

  public static void setLightsIm(boolean mLightsIm) {
    GCMIntentService.mLightsIm = mLightsIm;
  }

  public static boolean isVibrationIm() {
    return mVibrationIm;
  }

  public static void setVibrationIm(boolean mVibrationIm) {
    GCMIntentService.mVibrationIm = mVibrationIm;
  }

  public static boolean isSoundIm() {
    return mSoundIm;
  }

  public static void setSoundIm(boolean mSoundIm) {
    GCMIntentService.mSoundIm = mSoundIm;
  }

  /**
   * Reads six UTF strings in this fixed order: vibration, sound, lights, then the three Im
   * switches. Boolean.valueOf gives true only for "true" (any case), so any other text reads as
   * false. A missing file raises FileNotFoundException, which is printed, and the defaults stay. A
   * file holding only three entries sets the first three fields and hits EOFException on the
   * fourth.
   */
  public static void readSettingData(Context context, String filaname) {
    try {
      DataInputStream datafos;
      datafos = new DataInputStream(context.openFileInput(filaname));
      mVibration = Boolean.valueOf(datafos.readUTF());
      mSound = Boolean.valueOf(datafos.readUTF());
      mLights = Boolean.valueOf(datafos.readUTF());
      mVibrationIm = Boolean.valueOf(datafos.readUTF());
      mSoundIm = Boolean.valueOf(datafos.readUTF());
      mLightsIm = Boolean.valueOf(datafos.readUTF());
      datafos.close();
    } 
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * MODE_PRIVATE replaces the whole file. The write order must match readSettingData exactly:
   * swapping the first two writes, for example, would load the vibration value into mSound.
   */
  public static void writeSettingData(Context context, String filaname) {
    try {
      DataOutputStream dos = new DataOutputStream(
          context.openFileOutput(filaname, Context.MODE_PRIVATE));
      dos.writeUTF(String.valueOf(mVibration));
      dos.writeUTF(String.valueOf(mSound));
      dos.writeUTF(String.valueOf(mLights));
      dos.writeUTF(String.valueOf(mVibrationIm));
      dos.writeUTF(String.valueOf(mSoundIm));
      dos.writeUTF(String.valueOf(mLightsIm));
      dos.flush();
      dos.close();

    } catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The file is read once per service creation. Setter calls after that change the static fields
    // directly, and the file is read again only on the next onCreate.
    readSettingData(this, "setting.txt");
  }
	
  @Override
  public String GetNotificationOnClickStartActivity() {
    // The name is built from the package name and resolved with Class.forName in onMessage, so an
    // activity must exist under exactly this name.
    return getPackageName() + ".DorbezaAppStartActivity";
  }
  	
  @Override
  public String GetPushNotificationOnClickStartActivity() {
    return getPackageName() + ".MainActivity";
  }

  @Override
  public void onMessage(Context context, Intent intent) {
    NotifyItem notifyItem;
    Bundle bundle = new Bundle();
    m_context = context;
    try {
      Bundle extras = intent.getExtras();
      // DecodeExtras belongs to the parent class. If it or anything later in this method throws,
      // the catch at the end prints the error and the message is dropped.
      notifyItem = DecodeExtras(extras);
      
      // Both the content and the original message pass through the same filter before the item is
      // stored, bundled or shown.
      notifyItem.strContent = PushMsgListAdapter.filiterDorbezaColorStr(notifyItem.strContent);
      notifyItem.strOrgMessage =
      PushMsgListAdapter.filiterDorbezaColorStr(notifyItem.strOrgMessage);
      m_notifiItem = notifyItem;
      // "Extras", "Account" and "NickName" are the keys the started activity finds in its intent.
      bundle.putSerializable("Extras", notifyItem);
      bundle.putString("Account", notifyItem.strAccount);
      bundle.putString("NickName", notifyItem.strNickName);

      Intent intentStartActivity = new Intent();  
      intentStartActivity.putExtras(bundle);
      Log.i("GCMBaseIntentService","========== Bundle	data="+extras.toString());
      Log.i("GCMBaseIntentService","  Intent	intent="+intentStartActivity.toString());
      Log.i("GCMBaseIntentService","onMessage()nPushType="+notifyItem.nPushType);
      // A system notification is posted only when the app is not alive or no push listener is
      // registered. If the app is alive with no listener, a tap opens MainActivity; otherwise it
      // opens DorbezaAppStartActivity.
      if (!AppConfig.GetInfo().GetAppAlive() || PushMagnager.GetApi().GetPushRequestListener() == null) {
        String activityName = "";
        if(PushMagnager.GetApi().GetPushRequestListener() == null
           && AppConfig.GetInfo().GetAppAlive())
        {
          activityName = GetPushNotificationOnClickStartActivity();
        }
        else
        {
          activityName = GetNotificationOnClickStartActivity();
        }
        // A failed lookup is only printed. callIntent then stays null and is passed to setClass as
        // it is.
        Class<?> callIntent = null;
        try {
          callIntent = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        }
        // SINGLE_TOP makes a tap deliver the intent to the target activity if it is already on
        // top, instead of stacking a second copy.
        intentStartActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentStartActivity.setClass(context, callIntent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent. A tap
        // therefore always carries the extras of the latest message.
        PendingIntent contentIntent =
        PendingIntent.getActivity(context, 0, intentStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // This object only gathers the alert settings. Its defaults, flags, sound and LED fields
        // are copied onto the builder's notification further down.
        Notification notification =
            new Notification(GetAppIconID(), notifyItem.strOrgMessage, System.currentTimeMillis() );
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xFF00FF00; // Green LED
        // The LED blinks 300 ms on and 1000 ms off, in green.
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // raw resource id of the custom alert sound
        if (notifyItem.strContent.equals("\u86e4") ) {
          // DEFAULT_SOUND is cleared because, while set, it makes the system play the default
          // sound and ignore the sound field.
          notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.sound1);
          notification.defaults &= ~Notification.DEFAULT_SOUND;
        } else
          notification.defaults |= Notification.DEFAULT_SOUND;
        // Example: an item with nPushType 0 and mSoundIm false loses the default sound. An item
        // with nPushType 3 is checked against mSound instead.
        if ( (!isSoundIm() && notifyItem.nPushType == 0)
            || (!isSound() && notifyItem.nPushType != 0)) {
          notification.defaults &= ~Notification.DEFAULT_SOUND;
        }
        if ( (!isVibrationIm() && notifyItem.nPushType == 0)
            || (!isVibration() && notifyItem.nPushType != 0)) {
          notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        // Clearing FLAG_SHOW_LIGHTS turns the LED off; the colour and timing fields set above then
        // have no effect.
        if ( (!isLightsIm() && notifyItem.nPushType == 0)
            || (!isLights() && notifyItem.nPushType != 0)) {
          notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;
        }
        Log.d("GCMIntentService","packagename"+context.getPackageName());
		
        // The builder supplies the title, the text, the small icon and the tap intent.
        // getNotification produces the final object.
        Notification.Builder builder = new Notification.Builder(this);

        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(notifyItem.strOrgMessage);
        builder.setSmallIcon(GetAppIconID());
        builder.setContentIntent(contentIntent);

        // The alert switches applied above go on the built notification too.
        Notification alerts = notification;
        notification = builder.getNotification();
        // defaults is replaced outright, while flags is OR-ed so the builder's own flags stay
        // alongside AUTO_CANCEL and any lights flag from above.
        notification.defaults = alerts.defaults;
        notification.flags |= alerts.flags;
        notification.sound = alerts.sound;
        notification.ledARGB = alerts.ledARGB;
        notification.ledOnMS = alerts.ledOnMS;
        notification.ledOffMS = alerts.ledOffMS;
        // startForeground ties the service to this notification under id 1. notify then posts it
        // under id 0, which each later message replaces.
        startForeground(1,notification);
        
        notificationManager.notify(0, notification);
        Log.i("GCMBaseIntentService","notificationManager.notify(0, notification);");
      }
      // This check runs after the notification step. When the app is not alive but a listener is
      // set, the notification is posted and the listener is also called.
      if (PushMagnager.GetApi().GetPushRequestListener() != null) {
        PushMagnager.GetApi().GetPushRequestListener().onReceivePushNotification(extras,
                                                                                 notifyItem);
      }
      else {
        Log.i("GCMBaseIntentService","push與im通知，顯示方式類似line");
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A screen that is on gets the custom toast. A screen that is off gets the popup activity
        // after a delay.
        boolean screenOn = pm.isScreenOn();
        ToastUtil toastUtil = new ToastUtil(notifyItem);
        if(screenOn)
        {
          toastUtil.showToast(ToastUtil.TOAST_CUSTOM);
        }
        else
        {
          // The task shows the item captured for this message when it fires.
          final NotifyItem item = notifyItem;
          // The timer cancels itself inside run, so its thread ends after the one run, 1000 ms
          // after scheduling.
          final Timer timer = new Timer();
          TimerTask startTask = new TimerTask(){
            @Override
            public void run()
            {
              timer.cancel();
              Log.i("GCMBaseIntentService","start Intent(mContext, NotifyAlarmPopUp.class);");
              // m_context is the shared field assigned at the top of onMessage. A later message
              // can overwrite it before this task runs.
              Intent intent = new Intent(m_context, NotifyAlarmPopUp.class);
              Bundle notifyItemBundle = new Bundle();
              notifyItemBundle.putSerializable("NotifyItem", item);
              intent.putExtras(notifyItemBundle);
              // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
              // also clears any existing task of that activity before it starts.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
              Log.i("GCMBaseIntentService","Intent(mContext, NotifyAlarmPopUp.class);");
              m_context.startActivity(intent);
            }
            
          };
          timer.schedule(startTask,1000);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onRegistered(Context context, String regId) {
    Log.d("GCMIntentService","[STRING] onRegistered :"+regId);
  }
	
  @Override
  public void onError(Context context, String errorMessage) {
    Log.d("GCMIntentService","[STRING] onError :"+errorMessage);
  }

  @Override
  public void onUnregistered(Context context, String regId) {
    Log.d("GCMIntentService","[STRING] onUnregistered :"+regId);
  } 
  
  
  /**
   * Shows a long toast at the top of the screen whose view is built from the item. It needs a
   * looper thread, which is why ToastUtil posts the call to the main looper.
   */
  public void notificationToast(NotifyItem notifyItem) {
    Toast notificationToast = new Toast(getApplicationContext() );
    notificationToast.setDuration(Toast.LENGTH_LONG);
    notificationToast.setGravity(Gravity.TOP, 0, 0);
    
    LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View notifyItemView = inflater.inflate(R.layout.notify_item_view, null , false);
    NotifyPopWindows notifyPopWindows = new NotifyPopWindows(notifyItemView, getApplicationContext(), null, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, notifyItem);
    notificationToast.setView(notifyItemView);
    notificationToast.show();
  }

  
  /**
   * Closes any earlier dialog and re-enables the keyguard if a lock is held, then builds a new
   * dialog for the item. Both buttons re-enable and clear the keyguard lock and reset mDialog to
   * null. In this class it is reached only through ToastUtil with TOAST_DIALOG.
   */
  public void notificationDialog(final NotifyItem mNotifiItem)
  {
    if (mDialog != null) {
      Log.i("GCMBaseIntentService","mDialog!=null");
      mDialog.cancel();
      mDialog.dismiss();
      mDialog = null;
      if (keyguardLock != null)
        keyguardLock.reenableKeyguard();
    }
    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    // The dialog is built on the application context, with no activity window behind it, so its
    // window type is changed before show.
    mDialog = new AlertDialog.Builder(getApplicationContext() )
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(getResources().getString(R.string.app_name) ).setMessage(getResources().getString(R.string.alert_msg_new_message) ).setPositiveButton(getResources().getString(R.string.button_label_ok),
            new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            if (keyguardLock != null)
              keyguardLock.reenableKeyguard();
            keyguardLock =  null;

            // For nPushType 0, MainActivity gets the item under the same keys onMessage uses. Any
            // other type opens MainActivity with no extras.
            if (mNotifiItem.nPushType == 0) {
              Bundle bundle = new Bundle();
              Intent intentStartActivity = new Intent();
              bundle.putSerializable("Extras", mNotifiItem);
              bundle.putString("Account", mNotifiItem.strAccount);
              bundle.putString("NickName", mNotifiItem.strNickName);
              intentStartActivity.putExtras(bundle);

              // NEW_TASK is needed because the start comes from the application context, not from
              // an activity.
              intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              String className = MainActivity.class.getName(); 
              intentStartActivity.setClassName(getApplicationContext(), className);
              getApplicationContext().startActivity(intentStartActivity);
            }
            else
            {
              Intent intentStartActivity = new Intent(getApplicationContext(), MainActivity.class);
              intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getApplicationContext().startActivity(intentStartActivity);
            }
            dialog.cancel();
            dialog.dismiss();
            mDialog = null;
          }  
        }).setNegativeButton(getResources().getString(R.string.button_label_cancel),
            new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            if (keyguardLock != null)
              keyguardLock.reenableKeyguard();
            keyguardLock =  null;
            Log.i("GCMBaseIntentService","setNegativeButton ==>reenableKeyguard");
            dialog.cancel();
            dialog.dismiss();
            mDialog = null;
          } 
        }).create();
    // These flags let the dialog appear over the lock screen, dismiss a keyguard that is not
    // secure, and turn the screen on.
    mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    Log.i("GCMBaseIntentService","mDialog = builder.create()" + mDialog);
    
    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    View notifyItemView = inflater.inflate(R.layout.notify_item_view, null, false);
    NotifyPopWindows notifyPopWindows = new NotifyPopWindows(notifyItemView, getApplicationContext(), null, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, mNotifiItem);
    mDialog.setView(notifyItemView);
    mDialog.getWindow().setType(2003);    
    mDialog.show();
  }
  
  @Override
  public int GetAppIconID() {
    return R.drawable.notification;
  }
  
  /**
   * Holds one item and a handler on the main looper. Each showToast call posts its work there, so
   * callers off the main thread can still show toasts or the dialog.
   */
  public class ToastUtil
  {
    public static final int TOAST_TYPICAL = 100;
    public static final int TOAST_CUSTOM = 101;
    public static final int TOAST_DIALOG = 102;
    Handler					mHandler;
    NotifyItem				mNotifiItem;
    
    public ToastUtil(NotifyItem notifyItem)
    {
      mNotifiItem = notifyItem;
      mHandler = new Handler(Looper.getMainLooper());
    }
    public void showToast(String message)
    {
      mHandler.post(new MyRunnable(message));
    }
    
    public void showToast(int msgRes)
    {
      mHandler.post(new MyRunnable(msgRes));
    }
    
    class MyRunnable implements Runnable
    {
      private String contentString = null;
      private int contentId = 0;
      private boolean isString =false;
      private int mType = TOAST_TYPICAL;
      /**
       * TOAST_CUSTOM or TOAST_DIALOG selects that mode; any other int is taken as a string
       * resource id for a plain short toast. For example, 101 shows the custom item view, while
       * R.string.app_name shows that text.
       */
      public MyRunnable(int type)
      {
        if(type == TOAST_CUSTOM || type == TOAST_DIALOG)
          mType = type;
        else
        {
          mType = TOAST_TYPICAL;
          this.contentId = type;
        }
        isString = false;
        
      }
      /**
       * isString takes priority in run, so a string always produces a plain short toast.
       */
      public MyRunnable(String string)
      {
        this.contentString = string;
        isString = true;
      }
      @Override
      public void run()
      {
        if(isString)
        {
          Toast.makeText(getApplicationContext(), contentString, Toast.LENGTH_SHORT).show();
        }
        else
        {
          switch (mType)
          {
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
