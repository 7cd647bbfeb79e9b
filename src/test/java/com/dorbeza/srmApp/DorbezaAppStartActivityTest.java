/*
 * Robolectric tests of the start screen's sign-in against a server from StandInServer.startForApp,
 * started anew for each test. Each test writes an account and a guid into the "IMInfo"
 * preferences, builds DorbezaAppStartActivity, and then polls the main looper through await until
 * the expected alert, LoginDialog, toast or started MainActivity appears. The helpers find the
 * newest result alert or login dialog, fill in and submit the login form, and check that
 * MainActivity is the next started activity. The tests cover a silent login, a rejected guid, a
 * blank field, a wrong password and the forgot-password reset.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.dialog.LoginDialog;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DorbezaAppStartActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server. server.store.login gives a guid that this server accepts,
		// and the silent-login test relies on it.
		server = StandInServer.startForApp();
		// AppConfig's preference reference is set to null before every test, so no test starts
		// with a reference set by an earlier test.
		AppConfig.GetInfo().setSharedPreference(null);
	}

	/** Runs the main looper until the value appears (background threads answer), at most 10 s. */
	private static <T> T await(Supplier<T> value) throws Exception {
		// 200 rounds with a 50 ms sleep bound the wait to about 10 s. Each round idles the main
		// looper first, so callbacks that background threads posted run before the value is read.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = value.get();
			// A null or Boolean.FALSE result means "not yet". The same helper therefore serves
			// both lookups that return an object and boolean conditions, and any other value,
			// including TRUE, ends the wait.
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * commit() writes the account, the guid stored under "IMPassword" and a "marker" entry before
	 * the activity is built. setup() then runs the activity through create, start and resume, so
	 * its start-up login begins at once.
	 */
	private DorbezaAppStartActivity start(String strAccount, String strGuid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("IMInfo", Context.MODE_PRIVATE).edit()
				.putString("IMAccount", strAccount).putString("IMPassword", strGuid).putString("marker", "x").commit();
		return Robolectric.buildActivity(DorbezaAppStartActivity.class).setup().get();
	}

	private Intent mainStarted(DorbezaAppStartActivity activity) throws Exception {
		// getNextStartedActivity stays null until the activity starts something, so await keeps
		// polling until MainActivity has been launched.
		Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("com.dorbeza.srmApp.MainActivity", intent.getComponent().getClassName());
		return intent;
	}

	private AlertDialog alert() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded on purpose. Otherwise the
		// progress dialog shown during a server call would be taken for the result alert.
		return await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
	}

	private LoginDialog loginDialog() throws Exception {
		return await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog ? (LoginDialog) ShadowDialog.getLatestDialog() : null);
	}

	/**
	 * Returns the same dialog, so a test can submit it again after an error.
	 */
	private LoginDialog login(LoginDialog dialog, String strAccount, String strPassword) {
		((EditText) dialog.findViewById(R.id.login_dialog_account)).setText(strAccount);
		((EditText) dialog.findViewById(R.id.login_dialog_password)).setText(strPassword);
		dialog.findViewById(R.id.login_dialog_login).performClick();
		return dialog;
	}

	@Test
	public void storedAccountAndGuidLogInSilently() throws Exception {
		// The guid comes from the server, so the activity skips any dialog, opens MainActivity
		// with the "startup" extra set to true, and finishes itself.
		DorbezaAppStartActivity activity = start("B002", server.store.login("B002"));
		assertTrue(mainStarted(activity).getBooleanExtra("startup", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aStaleGuidLeadsToTheLoginAndAnotherAccountResetsTheApp() throws Exception {
		// The server rejects the "stale" guid. The resulting alert's positive button leads to the
		// LoginDialog, where a different account then signs in.
		DorbezaAppStartActivity activity = start("A001", "stale");
		AlertDialog alert = alert();
		assertEquals("Guid 無效，請重新登入", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		login(loginDialog(), "B002", "pass5678");
		mainStarted(activity);
		// After signing in as B002 the stored account is B002, and the "marker" entry written by
		// start is gone. This shows that switching accounts cleared the old preferences.
		assertEquals("B002", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""));
		assertEquals("", AppConfig.GetInfo().getSharedPreferences().getString("marker", ""));
	}

	@Test
	public void loginDialogRefusesAnEmptyFieldThenShowsForgotOnAWrongPasswordThenLogsIn() throws Exception {
		// An empty account and guid take the activity straight to the login dialog.
		DorbezaAppStartActivity activity = start("", "");
		LoginDialog dialog = login(loginDialog(), "A001", "");
		// Idling lets the toast for the empty password appear. The same dialog is still the latest
		// one, so no alert replaced it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == dialog);

		login(dialog, "A001", "wrong");
		AlertDialog alert = alert();
		assertEquals("密碼錯誤", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// A wrong password shows its alert, makes the forgot button visible and keeps the dialog
		// open for a retry.
		assertEquals(View.VISIBLE, dialog.m_btnForgot.getVisibility());
		assertTrue(dialog.isShowing());

		login(dialog, "A001", "pass1234");
		mainStarted(activity);
		assertEquals("A001", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", ""));
	}

	@Test
	public void forgotResetsThePasswordAndShowsTheResult() throws Exception {
		DorbezaAppStartActivity activity = start("", "");
		LoginDialog dialog = login(loginDialog(), "C003", "wrong");
		// Waits for the forgot button that the wrong password reveals. Clicking it must toast the
		// confirmation and change C003's stored password away from pass9012.
		await(() -> dialog.m_btnForgot.getVisibility() == View.VISIBLE);
		dialog.m_btnForgot.performClick();
		assertEquals("已送出重設密碼的申請，請留意通知。", await(() -> ShadowToast.getTextOfLatestToast()));
		assertTrue(!"pass9012".equals(server.store.users.get("C003").getString("password")));
	}
}
