/*
 * Activity that shows a new-message alert over the lock screen for the NotifyItem passed in the
 * NotifyItem extra. onCreate reads the item, sets window flags so the window shows when locked and
 * turns the screen on, then requests dialog 0, which onCreateDialog builds. OK opens the
 * conversation screen for push type 0 and the main activity for other types, then finishes.
 * Cancel, the back key or any other cancel just finishes the activity.
 */
package com.dorbeza.srmApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.zalrarex.utility.define.NotifyItem;
import com.dorbeza.string.popupwindow.NotifyPopWindows;

public class NotifyAlarmPopUp extends Activity {
	private static final String		TAG						= NotifyAlarmPopUp.class
																	.getName();
	
	private static final int        DIALOG_ALARM            = 0;
	private Activity				mActivity;
	NotifyItem						mNotifiItem    			= null;

	@Override
	public  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity  =  this;
		// The item is kept in a field because the OK listener reads its push type, account and
		// nickname after the dialog is shown.
		mNotifiItem  =  (NotifyItem)this.getIntent().getExtras().getSerializable("NotifyItem");
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		Log.i(TAG, "showDialog(DIALOG_ALARM)");
		// This is a managed dialog: the framework calls onCreateDialog the first time this id is
		// shown.
		showDialog(DIALOG_ALARM);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Log.i(TAG, "onCreateDialog(int id)=" + id);
		// Every id gets the same notification dialog.
		return notificationDialog();

	}
	private AlertDialog notificationDialog(){
		AlertDialog mDialog;
		DialogInterface.OnClickListener clickYesListener;
		DialogInterface.OnClickListener clickNoListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.alert_msg_new_message));
		clickYesListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// cancel also triggers the OnCancelListener set below, so finish is requested
				// there as well.
				dialog.cancel();
				dialog.dismiss();
    			// Type 0 opens the conversation screen by class name, putting the item under
    			// Extras (the key DorbezaAppBaseActivity.DecodeExtras reads) along with the
    			// account and nickname strings.
    			if(mNotifiItem.nPushType == 0){
    				Bundle mbundle = new Bundle();
    	            Intent mintent = new Intent();
    	            mbundle.putSerializable("Extras", mNotifiItem);
    	            mbundle.putString("Account", mNotifiItem.strAccount);
    	            mbundle.putString("NickName", mNotifiItem.strNickName);
    	            mintent.putExtras(mbundle);
    	            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task
    	            // and delivers this intent to its onNewIntent instead of creating a new
    	            // instance.
    	            mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	            mintent.setClassName(mActivity, "com.dorbeza.string.ConversationActivity");
   	                mActivity.startActivity(mintent);
    			}else{
	    			Intent MainActivityIntent =
	    					new Intent(mActivity, MainActivity.class);
	    			MainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    			mActivity.startActivity(MainActivityIntent);
    			}
	    		Log.i(TAG, "builder.setPositiveButton");
    			mActivity.finish();
			}

		};
		builder
				.setPositiveButton(
						getResources().getString(
								R.string.button_label_ok),
						clickYesListener);

		clickNoListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
				dialog.dismiss();
    			mActivity.finish();
			}

		};
		
		builder
				.setNegativeButton(
						getResources().getString(
								R.string.button_label_cancel),
						clickNoListener);		
		
		// The cancel listener covers back presses and other dismissals that close the dialog
		// without pressing either button.
		mDialog = builder.create();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				mActivity.finish();
			}
		});
		Log.i(TAG, "mDialog = builder.create()"+mDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate
	    (R.layout.notify_item_view, null, false);
		
		// The inflated layout and the item are passed to NotifyPopWindows; the same layout then
		// becomes the dialog's view.
		new NotifyPopWindows(layout, this.getApplicationContext(), null, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, mNotifiItem);
		mDialog.setView(layout);				
		mDialog.show();
		Log.i(TAG, "mDialog.setView(view)="+mDialog);
		return mDialog;
	}
}
