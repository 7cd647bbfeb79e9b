/*
 * Lets the signed-in user change their password. The confirm button checks that both new-password
 * entries match and have at least ten characters, then starts a background task. That task sends
 * the stored account name with the old and new passwords to the server. On success the stored
 * password is blanked and the start activity opens with a forced-login flag; on failure the
 * server's message replaces the rule text. Cancel and the header back button both pop the fragment
 * back stack, and onPause cancels a running request.
 */
package com.dorbeza.srmApp.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.DorbezaAppStartActivity;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.SysChangePassword;

import org.json.JSONObject;

/**
 * 修改密碼頁面
 * 
 */
public class ChangePasswordFragment extends DorbezaBaseFragment
{
	private static final String TAG = "ChangePasswordFragment";
	
	private EditText m_oldPassword,
					 m_newPassword1, 
					 m_newPassword2;
	private TextView m_passwordRule;
	private Button m_ConfirmChange, 
				   m_CancelChange;
	
	private Activity m_activity;
	private ActionBar m_ActionBar;
	
	private DrawerLayout m_DrawerLayout;
	
	private AsyncChangPasswordTask m_AsyncChangPasswordTask;
	
	
	///////////setting actionBar/////////////
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_ActionBar = getActivity().getActionBar();
		m_DrawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
	}
	/**
	 * 利用change_password.xml，建立畫面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.change_password, container, false);
		
		m_passwordRule = (TextView)rootView.findViewById(R.id.password_rule);
		m_oldPassword = (EditText)rootView.findViewById(R.id.old_password);
		m_newPassword1= (EditText)rootView.findViewById(R.id.new_password1);
		m_newPassword2= (EditText)rootView.findViewById(R.id.new_password2);
		
		m_ConfirmChange = (Button)rootView.findViewById(R.id.confirm_change);
		//確定修改
		m_ConfirmChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// length() > 9 means ten or more characters; a mismatch or a shorter password only
				// shows the rule text and sends nothing.
				if(m_newPassword1.getText().toString().equals(m_newPassword2.getText().toString()) &&
					m_newPassword1.getText().toString().length() > 9)
				{
					// A new task is made for each click because an AsyncTask can execute only
					// once; the field holds the latest one so onPause can cancel it.
					m_AsyncChangPasswordTask = new AsyncChangPasswordTask(m_passwordRule);
					// Arguments are positional: account (empty string if none is stored), old
					// password, new password, read as arg[0], arg[1], arg[2] in doInBackground.
					m_AsyncChangPasswordTask.execute(  AppConfig.GetInfo().getSharedPreferences().getString("IMAccount","")
													  ,m_oldPassword.getText().toString()
													  ,m_newPassword1.getText().toString());
				}
				else
				{
					m_passwordRule.setText(getString(R.string.password_rule));
				}
			}
		});
		
		m_CancelChange = (Button)rootView.findViewById(R.id.cancel_change);
		//取消修改，回到上一頁
		m_CancelChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				customHeaderBackAction();
			}
		});

		
		//set customer header back button action
        ImageButton backImageButton = (ImageButton) rootView.findViewById(R.id.customHeader_ibtn_back);
        
        ViewGroup.LayoutParams backImageButtonParams = backImageButton.getLayoutParams();
        // Matches the button to the action bar height, so m_ActionBar must already be set by
        // onCreate.
        backImageButtonParams.height = m_ActionBar.getHeight();
        backImageButton.setLayoutParams(backImageButtonParams);
        backImageButton.setOnClickListener(new View.OnClickListener()
        {
         	@Override
         	public void onClick(View view)
         	{
         		customHeaderBackAction();
         	}
        });
		((MainActivity)getActivity()).m_btn_back_fragment = backImageButton;
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		m_activity = getActivity();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if(m_AsyncChangPasswordTask != null)
		{
			// cancel(true) interrupts the worker, and a cancelled AsyncTask does not call
			// onPostExecute, so no toast or activity switch follows after the user leaves.
			m_AsyncChangPasswordTask.cancel(true);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		((MainActivity)getActivity()).m_btn_back_fragment = null;
		super.onDestroyView();
	}
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
    }
	
	
	public void customHeaderBackAction()
	{
		Log.i(TAG,"customHeaderBackAction() -> ");
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		// Pops synchronously, so the previous fragment is restored before this method returns.
		fragmentManager.popBackStackImmediate();
	}
	
	/**
	 * 發送請求
	 */
	class AsyncChangPasswordTask extends AsyncTask<String, Void, String[]>
	{
		/**
		 * Receives the server's error message when the change fails.
		 */
		private TextView tv_passwordRule;
		
		public AsyncChangPasswordTask(TextView text)
		{
			this.tv_passwordRule = text;
		}
		@Override
		protected String[] doInBackground(String... arg) 
		{
			SysChangePassword cSysChangePassword = new SysChangePassword();
			
			//set request package
			JSONObject cSendPackage = cSysChangePassword.PackageBody(getActivity(),
													                 arg[0], //user
													                 arg[1], //oldPassword
													                 arg[2]);//newPassword
			
			//send request and get result
			JSONObject result = null;
			// Blocking HTTPS call; it runs here because doInBackground is on a worker thread.
			result = HttpRequest.sendSSLRequest(URLDefine.getUrlChangePassword(), cSendPackage);
			
			//decode result
			if(cSysChangePassword.DecodeJSON(result) == ServerRespDefine.RESP_NETWORK_ERROR)
				return new String[] { String.valueOf(ServerRespDefine.RESP_NETWORK_ERROR), getString(R.string.alert_msg_network_error_check_connection) };
			
			//return service request result, ErrorCode and ErrorMsg
			return new String[] { cSysChangePassword.GetErrCode(), cSysChangePassword.GetErrMsg() };
		}

		
		@Override
		protected void onPostExecute(String[] errAry)
		{
			// An empty error code means success; any other code, including the network-error code
			// set above, takes the failure branch and shows its message.
			if("".equals(errAry[0]))
			{
				Toast.makeText(getActivity(), getString(R.string.password_change_success), Toast.LENGTH_SHORT).show();
				Log.i(TAG,"登出");   
				// Only the saved password is blanked; the account name stays, and the LOGIN_FORCED
				// extra sends the user back to the login page.
				SharedPreferences preferences = AppConfig.GetInfo().getSharedPreferences();  
				if(preferences != null)
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("IMPassword", "");
					editor.commit();
					
					
					Intent i = new Intent();
					i.putExtra("LOGIN_FORCED", true); //強制讓使用者回到登入頁
					i.setClass(getActivity(), DorbezaAppStartActivity.class);
					startActivity(i);
					// Finishing the host activity closes this screen behind the newly started
					// start activity.
					getActivity().finish();
				}
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.password_change_failure),Toast.LENGTH_SHORT).show();
				// The server's message replaces the password rule text.
				this.tv_passwordRule.setText(errAry[1]);
			}
			
		}
		  
	}
	
}
