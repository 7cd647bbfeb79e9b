/*
 * Shows one notification item in an alert dialog that can appear over the lock screen, then lets
 * the user move on. onCreate reads the item from the launching intent, sets the window flags and
 * asks showDialog for the only dialog id. onCreateDialog then builds the dialog through
 * notificationDialog, which puts a custom view filled from the item into it. OK turns off the
 * keyguard and brings MainActivity forward. Cancel, or any other way the dialog is cancelled, just
 * finishes the activity.
 */
package com.dorbeza.srmApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.zalrarex.utility.define.NotifyItem;
import com.dorbeza.string.popupwindow.NotifyPopWindows;

public class AlarmPopUp extends Activity {
	private Activity		mActivity;
	private static final int DIALOG_ALARM = 0;	
	NotifyItem				mNotifiItem;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);

      mActivity = this;
      // The intent must carry extras with a Serializable under "NotifyItem". If the intent has no
      // extras, getExtras() returns null and this line throws before any window setup.
      mNotifiItem = (NotifyItem)getIntent().getExtras().getSerializable("NotifyItem");

      // Setup layout
      Window window = getWindow();
      // These flags go on the activity's own window. The dialog shown next sits on top of that
      // window, so the pair can be seen while the device is locked and wakes the screen.
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
      showDialog(DIALOG_ALARM);
    }

	@Override
    protected Dialog onCreateDialog(int id)
    {
      // The id is ignored, so every id gets the same alarm dialog. Only DIALOG_ALARM is ever
      // requested.
      super.onCreateDialog(id);
      return notificationDialog();
    }

    // --------------------view function---------------------
    private AlertDialog notificationDialog()
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(android.R.drawable.ic_dialog_info);
      builder.setTitle(getResources().getString(R.string.app_name));
      builder.setMessage(getResources().getString(R.string.alert_msg_new_message) );
      builder.setPositiveButton(getResources().getString(R.string.button_label_ok),
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // The keyguard is disabled before MainActivity starts, so the activity opens past the
            // lock screen.
            unlockGuardKey();
            dialog.cancel();
            dialog.dismiss();
            Intent intent = new Intent(mActivity, MainActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task is reused and
            // the activities above it are removed, instead of a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivity(intent);
            finish();
          }  
      });
      builder.setNegativeButton(getResources().getString(R.string.button_label_cancel),
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.cancel();
            dialog.dismiss();       
            finish();
          } 
      });
      AlertDialog dialog = builder.create();
      // This covers a cancel from the back key or from the buttons, so the otherwise empty
      // activity never stays open behind a closed dialog.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public void onCancel(DialogInterface d)
          {
            finish();
          }
      });
      
      LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
      View notifyItemView = inflater.inflate(R.layout.notify_item_view, null, false);
      // The constructor receives the inflated view and the item. The same view then becomes the
      // dialog's body.
      NotifyPopWindows notifyPopWindows = new NotifyPopWindows(notifyItemView, getApplicationContext(), null, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, mNotifiItem);
      dialog.setView(notifyItemView);
      return dialog;
    }

    private void unlockGuardKey()
    {
      KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
      KeyguardManager.KeyguardLock kl = km.newKeyguardLock(mActivity.getLocalClassName());
      kl.disableKeyguard();
    }
}
