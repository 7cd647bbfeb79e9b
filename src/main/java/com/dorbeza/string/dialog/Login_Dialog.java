/*
 * Collects an account and password in a dialog and either reports an empty field to the caller's
 * handler or starts a login through the UtilityMagnager API. While the login runs, a spinner
 * covers the screen, and it stays until the owner calls DismissProgressDialog.
 */
package com.dorbeza.string.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.string.R;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.ui.manager.UtilityMagnager;

/**
 * Login dialog: an empty account or password goes to the caller's handler as an error toast;
 * otherwise it shows a spinner and logs in. The answer reaches the activity's OnHttpResponse.
 */
public class Login_Dialog extends Dialog implements android.view.View.OnClickListener{
	//view
	private EditText m_editAccount;
	private EditText m_editPassword;
	private Button b_login;
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * Kept from the constructor because both ProgressDialog.show and the login call need a
	 * Context.
	 */
	private Context m_Context = null;
	// 回傳處理函數物件
	private Handler m_ReturnHandler = null;

	//constructor
	public Login_Dialog(Context context,int theme, Handler returnHandler) {
		super(context, theme);
		m_Context = context;
		m_ReturnHandler = returnHandler;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_popupwindow_view);
		m_editAccount = (EditText) findViewById(R.id.edit_login_account);
		m_editPassword = (EditText) findViewById(R.id.edit_login_password);
		b_login = (Button) findViewById(R.id.btn_login);
		// The dialog is its own listener; onClick ignores the view it receives, so it assumes the
		// login button is the only one wired to it.
		b_login.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		String strAccount = m_editAccount.getText().toString();
		String strPassword = m_editPassword.getText().toString();
		String strError = null;
		// The account is checked first, so when both fields are empty only the account message is
		// sent.
		if (strAccount.length() == 0)
			strError = AppConfig.GetInfo().getString(R.string.account_is_empty);
		else if (strPassword.length() == 0)
			strError = AppConfig.GetInfo().getString(R.string.password_is_empty);
		if (strError != null)
		{
			// The error text travels in a Bundle under PARA_DLG_MSG for the handler to show; the
			// early return leaves the dialog open for another try.
			Message retmsg = m_ReturnHandler.obtainMessage();
			retmsg.what = IMUiDefine.SHOW_TOAST_ERROR;
			Bundle bundle = new Bundle();
			bundle.putString(IMUiDefine.PARA_DLG_MSG, strError);
			retmsg.setData(bundle);
			m_ReturnHandler.sendMessage(retmsg);
			return;
		}
		// The last false makes the spinner non-cancelable, so the back key cannot close it; only
		// DismissProgressDialog does.
		m_ProgressDialog = ProgressDialog.show(m_Context, "",
				AppConfig.GetInfo().getString(R.string.loginning_please_wait), false, false);
		UtilityMagnager.GetApi(m_Context).DoLoginWithAccount(m_Context, strAccount, strPassword);
	}

	public void DismissProgressDialog()
	{
		// The null check and reset make a second call do nothing.
		if (m_ProgressDialog != null)
		{
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}
}
