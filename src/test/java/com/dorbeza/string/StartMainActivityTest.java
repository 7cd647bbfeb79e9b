/*
 * Checks StartMainActivity's login. After a fresh install it shows Login_Dialog, and a wrong
 * password brings an error alert with the server's message. The correct password then starts
 * ImMainActivity and closes the dialog. With an account already logged in through ImApp, no login
 * dialog appears. login fills the dialog's account and password fields and presses its login
 * button.
 */
package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbeza.string.dialog.Login_Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartMainActivityTest {

	@After
	public void tearDown() {
		ImApp.close();
	}

	/**
	 * Fills the account and password fields of whatever dialog is passed and presses
	 * R.id.btn_login; the first test reuses the same Login_Dialog for both attempts.
	 */
	private static void login(Dialog dialog, String account, String password) {
		((EditText) dialog.findViewById(R.id.edit_login_account)).setText(account);
		((EditText) dialog.findViewById(R.id.edit_login_password)).setText(password);
		dialog.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void theDialogLogsInAndAWrongPasswordShowsTheServersMessage() throws Exception {
		ImApp.freshInstall();
		Robolectric.buildActivity(StartMainActivity.class).setup();
		ImApp.waitFor("login dialog", () -> ShadowDialog.getLatestDialog() instanceof Login_Dialog);
		Dialog dialog = ShadowDialog.getLatestDialog();

		login(dialog, "A001", "wrong");
		// A ProgressDialog is also an AlertDialog, so it is excluded in order to wait for the
		// error alert rather than the busy indicator.
		ImApp.waitFor("error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("帳號或密碼錯誤", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
		assertEquals("錯誤", shadowOf(error).getTitle().toString());

		// The login dialog stays open after the error, so the second attempt reuses the same
		// fields.
		login(dialog, "A001", "pass1234");
		ImApp.started(ImMainActivity.class);
		ImApp.waitFor("dialog closed", () -> !dialog.isShowing());
	}

	@Test
	public void storedCredentialsLogInWithoutTheDialog() throws Exception {
		// Only the latest dialog is checked, and it must not be a Login_Dialog.
		ImApp.loggedIn("A001", "pass1234");
		assertFalse(ShadowDialog.getLatestDialog() instanceof Login_Dialog);
	}
}
