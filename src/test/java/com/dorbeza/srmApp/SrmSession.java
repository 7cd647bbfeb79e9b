package com.dorbeza.srmApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.WebServiceApi;
import com.zalrarex.utility.define.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helper: a real /validateAccount login into prefs "IMInfo", then MainActivity. */
public class SrmSession {

	public static void login(String strAccount, String strPassword) throws Exception {
		StandInServer.startForApp();
		Field config = AppConfig.class.getDeclaredField("m_AppConfig");
		config.setAccessible(true);
		config.set(null, null);
		// the singletons keep the SQLite helpers of the test before (its data folder)
		for (Class<?> c : new Class<?>[] { PushManager.class, DownloadManager.class }) {
			Field instance = c.getDeclaredField("m_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Context context = RuntimeEnvironment.getApplication();
		AppConfig.GetInfo().setSharedPreference(context.getSharedPreferences("IMInfo", Context.MODE_PRIVATE));
		WebServiceApi.GetApi().DoLoginWithAccount(context, strAccount, strPassword);
		waitFor(() -> !AppConfig.GetInfo().getSharedPreferences().getString("IMGUID", "").isEmpty());
		config.set(null, null);
	}

	private static ActivityController<MainActivity> controller;

	public static ActivityController<MainActivity> main() {
		return controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Stops MainActivity's and its fragments' timers (call from @After). */
	public static void end() {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	/** The first list under the view whose first row is that item, or null. */
	public static ListView listStarting(View view, Object item) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0
				&& ((ListView) view).getAdapter().getItem(0) == item)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listStarting(((ViewGroup) view).getChildAt(i), item);
			if (list != null)
				return list;
		}
		return null;
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.call())
			throw new AssertionError("timed out");
	}
}
