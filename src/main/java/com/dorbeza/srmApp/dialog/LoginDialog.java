/*
 * A login dialog that cannot be cancelled and reports everything through the base handler instead
 * of acting itself. Login checks that both fields are filled and that a network is present, shows
 * a progress dialog and hands the credentials to WebServiceApi. The progress dialog stays up until
 * the response side calls DismissProgressDialog. Forgot-password runs a request on a worker thread
 * and turns its result into message 104, 105 or 106. Back sends 9998 and Cancel sends 9999.
 */
package com.dorbeza.srmApp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.DorbezaAppStartActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.NetworkUtility;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.SysForgotPassword;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import org.json.JSONObject;

/**
 * Login with account and password. The reply goes to the activity's OnHttpPostResponse, which
 * answers with 116 (close) or 127 (show m_btnForgot); results and exits go to the base handler.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	private Context m_Context = null;
	private Handler m_BaseHandler = null;
	private EditText m_editAccount = null;
	private EditText m_editPassword = null;
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Public and hidden in onCreate; it stays hidden until the response handling makes it visible.
	 */
	public View m_btnForgot = null;

	public LoginDialog(Context context, int theme, Handler baseHandler) {
		super(context, theme);
		m_Context = context;
		m_BaseHandler = baseHandler;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		// The back key does not close the dialog; onBackPressed is overridden to send 9998
		// instead.
		setCancelable(false);
		m_editAccount = (EditText) findViewById(R.id.login_dialog_account);
		m_editPassword = (EditText) findViewById(R.id.login_dialog_password);
		m_btnForgot = findViewById(R.id.login_dialog_forgot);
		m_btnForgot.setVisibility(View.GONE);
		m_btnForgot.setOnClickListener(this);
		((Button) findViewById(R.id.login_dialog_login)).setOnClickListener(this);
		((Button) findViewById(R.id.login_dialog_cancel)).setOnClickListener(this);
	}

	/**
	 * Nulling the field turns a second call into a no-op.
	 */
	public void DismissProgressDialog() {
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}

	// 以 base handler 顯示訊息：104 對話框、105 錯誤提示、106 成功提示
	private void SendMessage(int what, String strTitle, String strMsg) {
		// obtainMessage binds the message to m_BaseHandler, so the message is handled on that
		// handler's thread even when the worker thread sends it.
		Message msg = m_BaseHandler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("Dlg_title", strTitle);
		bundle.putString("Dlg_msg", strMsg);
		msg.setData(bundle);
		m_BaseHandler.sendMessage(msg);
	}

	@Override public void onBackPressed() {
		m_BaseHandler.sendEmptyMessage(9998);
	}

	@Override public void onClick(View v) {
		// Only the account is trimmed, so a password of only spaces passes the empty check.
		final String strAccount = m_editAccount.getText().toString().trim();
		String strPassword = m_editPassword.getText().toString();
		switch (v.getId()) {
			case R.id.login_dialog_login:
				if (strAccount.length() == 0 || strPassword.length() == 0) {
					// The account is checked first: when both fields are empty, only the
					// account-empty text is shown.
					SendMessage(105, "", m_Context.getString(strAccount.length() == 0 ? R.string.login_dialog_account_empty : R.string.login_dialog_password_empty));
					break;
				}
				// DoLoginWithAccount 無網路時不會回呼
				if (!NetworkUtility.bIsNetworkAvailable(m_Context)) {
					DorbezaAppStartActivity.showWirelessSettingsDialog((Activity) m_Context, false);
					break;
				}
				// Not cancelable, so it stays up until DismissProgressDialog is called.
				m_ProgressDialog = ProgressDialog.show(m_Context, "", m_Context.getString(R.string.login_dialog_please_wait), false, false);
				WebServiceApi.GetApi().DoLoginWithAccount(m_Context, strAccount, strPassword);
				break;
			case R.id.login_dialog_forgot:
				if (strAccount.length() == 0) {
					SendMessage(105, "", m_Context.getString(R.string.login_dialog_account_empty));
					break;
				}
				// The request runs off the UI thread; its result returns only through SendMessage.
				new Thread() {
					public void run() {
						SysForgotPassword forgotPassword = new SysForgotPassword();
						JSONObject jsonObject = forgotPassword.PackageBody(m_Context, strAccount);
						jsonObject = HttpRequest.sendSSLRequest(URLDefine.getUrlForgotPassword(), jsonObject);
						Byte byResp = forgotPassword.DecodeJSON(jsonObject);
						// The server's change-password success gives 106 with the sent text, its
						// error gives 104 with the server's own message, and any other code gives
						// 105 with WebServiceApi's text for that code.
						if (byResp == ServerRespDefine.RESP_CHANGE_PASSWORD_SUCCESS)
							SendMessage(106, "", m_Context.getString(R.string.login_dialog_forgot_sent));
						else if (byResp == ServerRespDefine.RESP_CHANGE_PASSWORD_ERROR)
							SendMessage(104, m_Context.getString(R.string.alert_label_error), forgotPassword.GetErrMsg());
						else
							SendMessage(105, "", WebServiceApi.GetApi().GetErrorMessage(byResp));
					}
				}.start();
				break;
			case R.id.login_dialog_cancel:
				// Cancel sends 9999, while back sends 9998, so the handler can tell the two apart.
				m_BaseHandler.sendEmptyMessage(9999);
				break;
		}
	}
}
