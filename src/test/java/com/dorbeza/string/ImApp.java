package com.dorbeza.string;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorbeza.string.ui.manager.UtilityMagnager;
import com.dorbeza.string.ui.view.BuddyListView;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.AppConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Steps the IM app's tests share: a fresh install against the stand-in server, waits, other users' requests. */
class ImApp {

	static ActivityController<ImMainActivity> main;

	/** As after installing: no saved setup, an empty database, the stand-in server running. */
	static Application freshInstall() throws Exception {
		StandInServer.startForApp();
		close();
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.GetInfo().setSharedPreference(null);
		UtilityMagnager.GetApi(app).ReSetDataBase(app);
		return app;
	}

	/** Pauses the main screen of the last test, which stops its polling. */
	static void close() {
		if (main != null)
			main.pause();
		main = null;
	}

	static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The next screen the app starts, of the class given. */
	static Intent started(Class<? extends Activity> cls) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(cls.getName()));
		return next[0];
	}

	/** Starts the app with the account stored, as after an earlier login, and opens the main screen it goes to. */
	static ImMainActivity loggedIn(String account, String password) throws Exception {
		freshInstall().getSharedPreferences("IMInfo", 0).edit().putString("IMAccount", account).putString("IMPassword", password).commit();
		ActivityController<StartMainActivity> start = Robolectric.buildActivity(StartMainActivity.class).setup();
		Intent next = started(ImMainActivity.class);
		start.pause();
		main = Robolectric.buildActivity(ImMainActivity.class, next).setup();
		return main.get();
	}

	/** The alert on screen that says this. */
	static AlertDialog alert(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(shadowOf((AlertDialog) d).getMessage().toString()))
				return (AlertDialog) d;
		return null;
	}

	/** Opens the buddy tab and chooses in its add menu (add buddy, create meeting room): the screen it starts. */
	static Intent fromBuddyMenu(ImMainActivity main, int choice, Class<? extends Activity> cls) throws Exception {
		main.findViewById(R.id.layout_buddylist).performClick();
		main.findViewById(R.id.btn_add_buddy).performClick();
		((BuddyListView) ((ViewGroup) main.findViewById(R.id.mainlayout)).getChildAt(0)).GetBuddyMenu().getContentView().findViewById(choice).performClick();
		return started(cls);
	}

	/** Ticks the rows of these accounts in an expandable list. */
	static void tick(ExpandableListView list, String... accounts) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof BuddyItem && Arrays.asList(accounts).contains(((BuddyItem) list.getAdapter().getItem(i)).strAccount))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The app user's request straight to the message service, with the Guid of the app's login. */
	static JSONObject mine(String name, JSONObject body) throws Exception {
		return post(name, body.put("Guid", AppConfig.GetInfo().getSharedPreferences().getString("IMGUID", "")));
	}

	/** Another user's request: logs in and posts. */
	static JSONObject as(String account, String password, String name, JSONObject body) throws Exception {
		JSONObject login = post("ValidByAdapter", new JSONObject().put("Phone", account).put("Password", password));
		return post(name, body.put("Guid", login.getString("Guid")));
	}

	static JSONObject post(String name, JSONObject body) throws Exception {
		return new JSONObject(new String(send("/String_srm/CustMsgService/" + name, body.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
	}

	static byte[] send(String path, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.startForApp().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; )
				out.write(b);
			return out.toByteArray();
		}
	}
}
