/*
 * Delivers one notice message through MyFirebaseMessagingService or GCMIntentService under
 * Robolectric and checks the result of each path: a posted notification whose tap opens
 * MainActivity, a toast or an in-app banner, or a popup activity when the screen is off. setUp
 * starts the server, marks the app alive and clears the push listener. It also keeps the
 * notification shadow that posted() polls by id. The popup tests build NotifyAlarmPopUp and
 * AlarmPopUp directly and check that Back, Cancel and OK finish them or start MainActivity.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.dorbeza.srmApp.fcm.MyFirebaseMessagingService;
import com.dorbeza.srmApp.manager.PushManager;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.receive.PushMagnager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.SrmSide;
import standin.StandInServer;

/**
 * The configured shadow stops WebView.restoreState(null) from throwing when activities that hold
 * web views are built here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NullStateWebViewShadow.class)
public class PushTest {

	private Application app;
	/**
	 * Shadow of the application's NotificationManager, read by posted().
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// Called only for its effect of starting the server; the returned object is not kept.
		StandInServer.startForApp();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Every test begins with the app marked alive and no push request listener, which is the
		// state the services see on delivery.
		AppConfig.GetInfo().SetAppAlive(true);
		PushMagnager.GetApi().SetPushRequestListener(null);
	}

	@After
	public void tearDown() {
		SrmSession.end();
	}

	/** The user's choice saved on the My page, in a process whose switches are still all on. */
	private void soundSwitchedOff() {
		// Writing false and then restoring true means a notification without sound can only come
		// from setting.txt being read on delivery.
		GCMIntentService.setSound(false);
		GCMIntentService.writeSettingData(app, "setting.txt");
		GCMIntentService.setSound(true);
	}

	/**
	 * The alert holds a title and a body separated by a newline, and ext carries GT 4. One create
	 * and one startCommand with start id 1 process it.
	 */
	private <T extends Service> void deliver(Class<T> service) {
		Intent message = new Intent(app, service);
		message.putExtra("alert", "系統公告\n明天停機");
		message.putExtra("ext", "{\"GT\":4,\"ID\":\"\",\"CI\":\"\",\"UD\":\"\"}");
		Robolectric.buildService(service, message).create().startCommand(0, 1);
	}

	/**
	 * Waits for the notification with that id. The GCM path is checked at id 0 and the Firebase
	 * path at id 1.
	 */
	private Notification posted(int id) throws Exception {
		SrmSession.waitFor(() -> notifications.getNotification(id) != null);
		return notifications.getNotification(id);
	}

	/**
	 * Each call removes the intent it returns from the application's queue.
	 */
	private Intent started() throws Exception {
		SrmSession.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Reads the content text of a notify item view. The tests expect only the body line, 明天停機,
	 * there.
	 */
	private static String content(View banner) {
		return ((TextView) banner.findViewById(R.id.notify_item_view_content_textview)).getText().toString();
	}

	@Test
	public void inTheBackgroundANotificationOpensMainActivityWithTheSavedAlerts() throws Exception {
		soundSwitchedOff();
		deliver(MyFirebaseMessagingService.class);
		Notification n = posted(1);
		// The notification's content intent targets MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		// In the background the body is also shown as a toast using the notify item view.
		SrmSession.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("明天停機", content(ShadowToast.getLatestToast().getView()));
	}

	@Test
	public void withTheScreenOffNotifyAlarmPopUpOpens() throws Exception {
		// Marking the PowerManager non-interactive makes delivery start NotifyAlarmPopUp with a
		// NotifyItem extra.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		deliver(MyFirebaseMessagingService.class);
		Intent popup = started();
		assertEquals(NotifyAlarmPopUp.class.getName(), popup.getComponent().getClassName());
		assertEquals("明天停機", ((NotifyItem) popup.getSerializableExtra("NotifyItem")).strContent);
		// Back closes the popup, and so does Cancel, which leaves the app's process running.
		NotifyAlarmPopUp back = Robolectric.buildActivity(NotifyAlarmPopUp.class, popup).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		// Idling runs the dialog's cancel handling so that isFinishing can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.isFinishing());
		// A second popup is built from the same intent so that the negative button is tested on
		// its own.
		NotifyAlarmPopUp cancel = Robolectric.buildActivity(NotifyAlarmPopUp.class, popup).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void inTheForegroundTheBannerShowsAndTheListRefreshes() throws Exception {
		SrmSession.login("A001", "pass1234");
		// Set again because SrmSession.login clears AppConfig's singleton at its end.
		AppConfig.GetInfo().SetAppAlive(true);
		MainActivity activity = SrmSession.main().get();
		// A non-empty max chat id shows that the first list fetch has finished, so a later change
		// proves the refresh.
		SrmSession.waitFor(() -> !PushManager.getInstance().getMaxChatID().isEmpty());
		// The broadcast is posted on the server before the push, so the refresh the push triggers
		// can fetch it. Its ChatID becomes the new maximum.
		JSONObject news = SrmSide.broadcasts.post("A001", "系統公告", "明天停機", "1001");
		deliver(MyFirebaseMessagingService.class);
		// m_NotifyPopupWindow is the in-app banner, checked through the activity's field.
		SrmSession.waitFor(() -> activity.m_NotifyPopupWindow != null && activity.m_NotifyPopupWindow.isShowing());
		assertEquals("明天停機", content(activity.m_NotifyPopupWindow.getContentView()));
		SrmSession.waitFor(() -> news.getString("ChatID").equals(PushManager.getInstance().getMaxChatID()));
	}

	@Test
	public void theGcmServicePostsWithTheSavedAlertsAndOpensThePopUpWithTheScreenOff() throws Exception {
		soundSwitchedOff();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		deliver(GCMIntentService.class);
		// The GCM path posts at id 0, with sound off from setting.txt and the lights flag set.
		Notification n = posted(0);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		// With the screen off it also starts NotifyAlarmPopUp.
		assertEquals(NotifyAlarmPopUp.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void alarmPopUpShowsTheItemAndOkOpensMainActivity() throws Exception {
		// The item is built by hand, so AlarmPopUp is tested without any push being delivered.
		NotifyItem item = new NotifyItem();
		item.nPushType = 4;
		item.strSubTitle = "系統公告";
		item.strContent = "明天停機";
		Intent intent = new Intent(app, AlarmPopUp.class).putExtra("NotifyItem", item);
		Robolectric.buildActivity(AlarmPopUp.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("明天停機", content(dialog.findViewById(R.id.notify_item_view_backgroundlayout)));
		// The looper must run after the OK click before the MainActivity intent is queued.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// Back closes the popup's screen too.
		AlarmPopUp back = Robolectric.buildActivity(AlarmPopUp.class, intent).setup().get();
		// Cancelling the dialog stands in for pressing Back.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.isFinishing());
	}
}
