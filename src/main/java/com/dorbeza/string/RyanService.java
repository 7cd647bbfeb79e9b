/*
 * Shows a push notification as a system alert dialog from a started service, with one Display
 * button that launches the activity whose class name comes in the intent. Each start command with
 * extras either updates the title and text of the dialog already showing or builds a new dialog.
 * The static m_alertDialog is the shared slot, and the dialog's dismiss listener clears it. The
 * service asks to be restarted with START_STICKY and returns no binder.
 */
package com.dorbeza.string;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;

public class RyanService extends Service {

	public final static String TAG = "RyanService";
	/**
	 * Static, so a single dialog slot is shared by every instance of this service.
	 */
	public static AlertDialog m_alertDialog;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "[STRING][SERVICE] onCreate executed ");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Log.d(TAG, "[STRING][SERVICE] onStart() executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 每次执行startService(Intent)方法时,Service会接收到一个Intent对象
		Log.d(TAG, "[STRING][SERVICE] onStartCommand() executed");

		if (intent != null && intent.getExtras() != null) {
			final Bundle extras = intent.getExtras();
			final NotifyItem eExtras = (NotifyItem) extras.getSerializable("Extras");
			// Extra intent flags OR-ed with FLAG_ACTIVITY_NEW_TASK when Display starts the
			// activity; 0 when the extra is absent.
			final int flag = extras.getInt("flag");
			Class clz = null;

			try {
				// If the named class cannot be found, the error is only printed and clz stays
				// null.
				clz = Class.forName(extras.getString("classname"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (m_alertDialog != null && m_alertDialog.isShowing()) {
				Log.d(TAG, "[STRING][SERVICE] m_alertDialog.isShowing() ");
				m_alertDialog.setTitle(eExtras.strSubTitle);
				m_alertDialog.setMessage(eExtras.strContent);
			} else {
				// A dialog that exists but is not showing is dismissed and dropped before a fresh
				// one is built.
				if (m_alertDialog != null) {
					Log.d(TAG, "[STRING][SERVICE] onDismiss executed");
					m_alertDialog.dismiss();
					m_alertDialog = null;
				}

				Log.d(TAG, "[STRING][SERVICE] new AlertDialog");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(eExtras.strSubTitle);
				builder.setMessage(eExtras.strContent);
				final Class clz2 = clz;
				builder.setPositiveButton(AppConfig.GetInfo().getString(R.string.display),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface myDialog, int which) {
								Log.d(TAG, "[STRING][SERVICE] 按下顯示的按鈕");
								Intent intent = new Intent();
								intent.setClass(getBaseContext(), clz2);
								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from the application context, not from an activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flag);
								intent.putExtras(extras);
								getApplication().startActivity(intent);
								myDialog.dismiss();
							}
						});
				m_alertDialog = builder.create();
				m_alertDialog.setIcon(R.drawable.icon_msg);
				m_alertDialog.setCanceledOnTouchOutside(true);
				m_alertDialog.setCancelable(true);
				// The system alert window type lets the dialog appear without an activity window
				// of its own.
				m_alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

				m_alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						Log.d(TAG, "[STRING][SERVICE] onDismiss executed");
						// Clearing the slot makes the next start command build a new dialog rather
						// than update this one.
						m_alertDialog = null;
					}
				});

			}

			m_alertDialog.show();
		}

		return START_STICKY;// 被系統kill後自動啟動
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "[STRING][SERVICE] onDestroy() executed");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Log.d(TAG, "[STRING][SERVICE] onLowMemory() executed");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
