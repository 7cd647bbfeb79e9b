/*
 * Drives MainActivity's My tab under Robolectric after a real login, checking the header texts and
 * photo, the notification-setting dialog, password change, the privacy link, logout, and switching
 * between roles. Each test logs in through my() or SrmSession.login and builds MainActivity with
 * SrmSession.main. Rows are then found by their label text inside layout_menu_line. The activity
 * field is set at that point and is read by row, switchButton and text. Activities the app
 * launches are taken from the application's shadow queue by started().
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbeza.srmApp.TabViewLib.TabView;
import com.dorbeza.srmApp.manager.SysManager;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.receive.PushMagnager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The My page's header and rows, and the account switch on Home. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	/**
	 * Runs after every test so that no MainActivity built by SrmSession.main outlives it.
	 */
	@After
	public void tearDown() {
		// SrmSession.end clears its controller, so a test that already called it (as the setting
		// test does) makes this a no-op.
		SrmSession.end();
	}

	/**
	 * Must be set before row, switchButton or text is called, because all three search this
	 * activity.
	 */
	private MainActivity activity;

	/**
	 * Logs in, builds MainActivity, and clicks the TabView's last child, which the tests treat as
	 * the My tab. It then waits until a row labelled 登出 exists, which shows that the tab's menu
	 * has been built.
	 */
	private MainActivity my(String strAccount, String strPassword) throws Exception {
		SrmSession.login(strAccount, strPassword);
		activity = SrmSession.main().get();
		TabView tabs = (TabView) activity.findViewById(R.id.tabView);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		SrmSession.waitFor(() -> row("登出") != null);
		return activity;
	}

	/**
	 * Scans only the direct children of layout_menu_line and returns the first whose txtView text
	 * equals strText exactly. Rows without a txtView are skipped. A missing container or no match
	 * gives null, which is the value waitFor polls on.
	 */
	private View row(String strText) {
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layout_menu_line);
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.txtView);
			if (label != null && strText.equals(label.getText().toString()))
				return rows.getChildAt(i);
		}
		return null;
	}

	/** The account-switch button of the Home block that shows it. */
	private View switchButton() {
		// The same layout_menu_line container is searched, but a child is returned only if its
		// imageChangeAcount view is VISIBLE, so hidden buttons in other blocks are skipped.
		ViewGroup blocks = (ViewGroup) activity.findViewById(R.id.layout_menu_line);
		for (int i = 0; blocks != null && i < blocks.getChildCount(); i++) {
			View button = blocks.getChildAt(i).findViewById(R.id.imageChangeAcount);
			if (button != null && button.getVisibility() == View.VISIBLE)
				return button;
		}
		return null;
	}

	/**
	 * Throws if the id is absent or is not a TextView, so callers wait for the page first.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Polls the main looper until the application has a started intent queued, then removes and
	 * returns it, so each call consumes one intent and the next call sees the following one.
	 */
	private Intent started() throws Exception {
		SrmSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theHeaderShowsNameVersionAccountAndPhoto() throws Exception {
		// The name, account and photo come from B002's record in StandInServer's store. The
		// version text is AppConfig's version with (UAT) appended.
		my("B002", "pass5678");
		assertEquals("陳美玲", text(R.id.tvMyName));
		assertEquals(AppConfig.GetInfo().GetAppVersion() + "(UAT)", text(R.id.tvMyVersion));
		assertEquals("B002", text(R.id.tvMyAccount));
		ImageView photo = (ImageView) activity.findViewById(R.id.imageView1);
		// The photo arrives asynchronously, so pixels are read only once a BitmapDrawable is set.
		SrmSession.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		byte[] png = Base64.decode(StandInServer.startForApp().store.users.get("B002").getString("photo"), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// Comparing only each bitmap's own centre pixel tolerates scaling: a 100×100 source is
		// checked at (50,50) against the shown bitmap's own middle.
		assertEquals(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void theSettingDialogSavesItsSwitchesAndANotificationFollowsThem() throws Exception {
		my("B002", "pass5678");
		row("通知設定").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.cbSound)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.cbLightsIm)).setChecked(false);
		// Pressing OK saves both unticked switches to setting.txt, and the activity is then ended
		// before any push arrives.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SrmSession.end();
		// a new process: the switches start on and are read back from setting.txt
		GCMIntentService.setSound(true);
		// Both switches are set back on in memory, so the result below can only come from the
		// saved file.
		GCMIntentService.setLightsIm(true);
		// Uses the same preconditions as PushTest.setUp: the app is marked alive and has no push
		// request listener.
		AppConfig.GetInfo().SetAppAlive(true);
		PushMagnager.GetApi().SetPushRequestListener(null);
		Intent message = new Intent(activity, GCMIntentService.class).putExtra("alert", "系統公告\n明天停機")
				.putExtra("ext", "{\"GT\":4,\"ID\":\"\",\"CI\":\"\",\"UD\":\"\"}");
		// create() and then startCommand with flags 0 and start id 1 deliver the one message to
		// the service.
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		SrmSession.waitFor(() -> shadowOf(manager).getNotification(0) != null);
		Notification n = shadowOf(manager).getNotification(0);
		// Sound is absent from the notification's defaults, following the saved choice.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		// Vibration and FLAG_SHOW_LIGHTS stay set even though cbLightsIm was unticked. That choice
		// shows only in the isLightsIm switch checked next.
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0 && (n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertTrue(!GCMIntentService.isLightsIm() && GCMIntentService.isVibrationIm());
	}

	/**
	 * Fills the three password fields and clears password_rule before pressing confirm_change, so
	 * any text found there afterwards was written by this attempt.
	 */
	private void change(String strOld, String strNew1, String strNew2) {
		((EditText) activity.findViewById(R.id.old_password)).setText(strOld);
		((EditText) activity.findViewById(R.id.new_password1)).setText(strNew1);
		((EditText) activity.findViewById(R.id.new_password2)).setText(strNew2);
		((TextView) activity.findViewById(R.id.password_rule)).setText("");
		activity.findViewById(R.id.confirm_change).performClick();
	}

	@Test
	public void changePasswordRefusesBadEntriesShowsTheServerErrorAndOnSuccessForcesLogin() throws Exception {
		// The server-side record, read again later to see whether the password was stored.
		JSONObject user = StandInServer.startForApp().store.users.get("C003");
		my("C003", "pass9012");
		row("修改密碼").performClick();
		SrmSession.waitFor(() -> activity.findViewById(R.id.confirm_change) != null);
		// Two different new passwords and, below, a too-short one each bring back the
		// password_rule string.
		change("pass9012", "newpass0001", "newpass0002");
		assertEquals(activity.getString(R.string.password_rule), text(R.id.password_rule));
		change("pass9012", "short", "short");
		assertEquals(activity.getString(R.string.password_rule), text(R.id.password_rule));
		// A wrong old password gets the server's error text 舊密碼錯誤, and the stored password stays
		// unchanged.
		change("wrong", "newpass0001", "newpass0001");
		SrmSession.waitFor(() -> text(R.id.password_rule).equals("舊密碼錯誤"));
		assertEquals("pass9012", user.getString("password"));
		// A valid change updates the record and restarts through DorbezaAppStartActivity with
		// LOGIN_FORCED true.
		change("pass9012", "newpass0001", "newpass0001");
		Intent login = started();
		assertEquals(DorbezaAppStartActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("LOGIN_FORCED", false));
		assertEquals("newpass0001", user.getString("password"));
	}

	@Test
	public void privacyOpensTheBrowserAndLogOutClearsTheHashForTheForcedLogin() throws Exception {
		my("B002", "pass5678");
		// The privacy row starts an ACTION_VIEW intent; only its https scheme is checked.
		row("隱私權政策").performClick();
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://"));
		row("登出").performClick();
		Intent login = started();
		assertEquals(DorbezaAppStartActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("LOGIN_FORCED", false));
		// Logout leaves IMPassword empty. The default x makes a missing key fail, so the key must
		// still exist with an empty value.
		assertEquals("", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "x"));
		// The logout row also finishes MainActivity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aUserWithSeveralRolesSwitchesAndGetsThatAccountsMenu() throws Exception {
		// A001 has two roles, and the switch dialog's second entry is A101.
		SrmSession.login("A001", "pass1234");
		// the start screen's silent login fetches the roles
		Robolectric.buildActivity(DorbezaAppStartActivity.class).setup();
		// The start screen forwards to MainActivity once its login completes.
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// Waits until SysManager holds both role entries before the Home blocks are searched.
		SrmSession.waitFor(() -> SysManager.getInstance().getUserChangeItems().size() == 2);
		activity = SrmSession.main().get();
		// A one-element array lets the lambda hand out the button it found, since a lambda cannot
		// assign a local variable.
		View[] change = new View[1];
		SrmSession.waitFor(() -> (change[0] = switchButton()) != null);
		change[0].performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A101", dialog.getListView().getAdapter().getItem(1));
		// Choosing item 1 stores A101 as IMAccount in the IMInfo preferences.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("A101", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""));
		// the role's own menu differs, so the app restarts through the start screen with it
		assertEquals(DorbezaAppStartActivity.class.getName(), started().getComponent().getClassName());
		JSONObject menu = new JSONObject(AppConfig.GetInfo().getSharedPreferences().getString("INDEX_MENU_STRING", ""));
		// INDEX_MENU_STRING now holds A101's menu, whose first response tags BLOCK_20 as [22].
		assertEquals("[22]", menu.getJSONArray("responses").getJSONObject(0).getJSONObject("tags").getJSONArray("BLOCK_20").toString());
	}
}
