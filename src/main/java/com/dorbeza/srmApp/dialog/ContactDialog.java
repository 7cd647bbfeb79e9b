/*
 * Shows a contact card dialog for one account and places a phone call to the number picked in its
 * spinner. onCreate inflates the layout and wires the call row, icon and label to one click
 * listener and the close icon to cancel-and-notify. Then, only when the network is available, it
 * packs the views and fields into a SendPhotoParams and starts AsyncLoadContactInfo with it. The
 * owner's Handler learns the dialog closed through a CONTACT_DIALOG_EXIT message, sent from the
 * close icon and from onStop, each time after cancelling the task. DismissProgressDialog reaches
 * into the task's params to close the progress dialog kept there.
 */
package com.dorbeza.srmApp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.NotifyItem;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.define.GlobalValue;

public class ContactDialog extends Dialog {

	private final static String TAG = "ContactDialog";
	private ProgressDialog m_prProgressDialog = null;
	private Handler m_handler = null;
	private Context m_Context = null;
	/**
	 * Null until onCreate starts a task with the network available; cancelAsyncTask and
	 * DismissProgressDialog check for null, so without a task they do nothing.
	 */
	private AsyncLoadContactInfo m_AsyncLoadContactInfo;
	private ImageView m_imgv_photo = null;
	
	private String m_strChineseName;			// 中文姓名
	private String m_strEngName;				// 英文姓名
	private String m_strDeptName;			// 中文部門
	private String m_strTelephoneNumber;		// 電話號碼
	
	private TextView m_tv_english_name = null;
	private TextView m_tv_chinese_name = null;
	private TextView m_tv_department = null;
	private TextView m_tv_ext_number = null;
	private Spinner m_sp_telephone_number = null;
	/**
	 * Handed to the task through SendPhotoParams; nothing in this class assigns these two fields,
	 * so they stay null here.
	 */
	private String[] m_strArrayTelephoneNumber = null;
	private ArrayAdapter<String> m_ArrayAdapterTelephoneNumber = null;
	/**
	 * Account whose card is loaded; the task gets it, and nothing in this class changes it after
	 * the constructor.
	 */
	private String m_strContactAccount;
	
	/**
	 * Both constructors only store the context, handler and account; the views and the loading
	 * task are created later in onCreate, and the handler must be non-null because
	 * exitContactDialog uses it without a check.
	 */
	public ContactDialog(Context prContext, String strContactAccount, Handler prHandler) {
	    super(prContext);
	    m_Context = prContext;
	    m_handler = prHandler;
	    m_strContactAccount = strContactAccount;
	}
	
	public ContactDialog(Context prContext, int nTheme, String strContactAccount, Handler prHandler) {
	    super(prContext, nTheme);
	    m_Context = prContext;
	    m_handler = prHandler;
	    m_strContactAccount = strContactAccount;
	    
	}

	/**
	 * View lookups must follow the inflate, and every field must be set before SendPhotoParams is
	 * filled, because the params take the references held at that moment.
	 */
	protected void onCreate(Bundle savedInstanceState) {

	    // 建立「call」的RelativeLayout 及 Listener
	    View vGroup = LayoutInflater.from(m_Context).inflate(R.layout.dorbeza_app_contact_dialog, null);
	    // The row, the icon and the label share m_OnCallClickListener, so a tap anywhere on the
	    // call row dials.
	    RelativeLayout call_layout = (RelativeLayout)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_call_layout);
	    call_layout.setOnClickListener(m_OnCallClickListener);
	    
	    // 建立「call」的ImageView
	    ImageView call_imgv_call = ((ImageView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_imgv_call));
	    call_imgv_call.setOnClickListener(m_OnCallClickListener);
	    
	    ImageView close_imgv_call = ((ImageView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_imgv_close));
	    // Does not dismiss the dialog itself; it cancels the loading task and posts
	    // CONTACT_DIALOG_EXIT to the handler passed to the constructor.
	    close_imgv_call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				cancelAsyncTask();
		        exitContactDialog();
		        Log.i(TAG, "ContactDialog --> press close button");
			}
	    	
	    });
	    
	    // 建立「call」的TextView
	    TextView call_tv_call = (TextView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_tv_call);
	    call_tv_call.setOnClickListener(m_OnCallClickListener);
	    // 建立 英文姓名、中文姓名、部門名稱、分機號碼 的TextView
	    m_tv_english_name = ((TextView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_tv_english_name));
	    m_tv_chinese_name = ((TextView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_tv_chinese_name));
	    m_tv_department = ((TextView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_tv_department));
	    m_tv_ext_number = ((TextView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_tv_ext_number));
	    
	    // 建立「電話號碼」的Spinner
	    m_sp_telephone_number = (Spinner)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_sp_phone_number);
	    
	    // 建立大頭貼的ImageView
	    m_imgv_photo = ((ImageView)vGroup.findViewById(R.id.dorbeza_app_contact_dialog_imgv_photo));
	    
	    setContentView(vGroup);
	    // Back and an outside tap cancel the dialog, which dismisses it and runs onStop, so those
	    // exits also cancel the task and notify the handler.
	    setCancelable(true);
	    setCanceledOnTouchOutside(true);

	    // 網路可用
	    if(true == com.dorbeza.srmApp.utility.NetworkUtility.bIsNetworkAvailable(m_Context)) {

	        // 要求「顯示聯絡人資訊」的thread
	        SendPhotoParams n_SendPhotoParams = new SendPhotoParams();
	        // The view fields pass the dialog's own widgets, not copies, so the task works on the
	        // views shown on this card.
	        n_SendPhotoParams.n_Context 					= m_Context;
	        n_SendPhotoParams.n_strContactAccount 			= m_strContactAccount;
	        n_SendPhotoParams.n_imgv_photo 					= m_imgv_photo;
	        n_SendPhotoParams.n_prProgressDialog 			= m_prProgressDialog;
	        n_SendPhotoParams.n_tv_english_name 			= m_tv_english_name;
	        n_SendPhotoParams.n_tv_chinese_name 			= m_tv_chinese_name;
	        n_SendPhotoParams.n_tv_department 				= m_tv_department;
	        n_SendPhotoParams.n_tv_ext_number 				= m_tv_ext_number;
	        // These hand over the current string references; the task assigning its own fields
	        // later leaves these fields unchanged.
	        n_SendPhotoParams.n_strTelephoneNumber 			= m_strTelephoneNumber;
	        n_SendPhotoParams.n_strArrayTelephoneNumber 	= m_strArrayTelephoneNumber;
	        n_SendPhotoParams.n_ArrayAdapterTelephoneNumber = m_ArrayAdapterTelephoneNumber;
	        n_SendPhotoParams.n_sp_telephone_number 		= m_sp_telephone_number;
	        n_SendPhotoParams.n_strDeptName 				= m_strDeptName;
	        n_SendPhotoParams.n_strEngName 					= m_strEngName;
	        n_SendPhotoParams.n_strChineseName 				= m_strChineseName;
	        n_SendPhotoParams.n_ContactFlag 				= true;

	        // execute() takes no arguments; all input travels in the params object given to the
	        // constructor.
	        m_AsyncLoadContactInfo = new AsyncLoadContactInfo(n_SendPhotoParams);
	        m_AsyncLoadContactInfo.execute();

	    } // if(true == com.dorbeza.srmApp.utility.NetworkUtility.bIsNetworkAvailable(m_Context)) {

	}

	@Override
	public void dismiss(){
	    super.dismiss();
	}

	@Override
	protected void onStop(){
	    // Any dismissal after the dialog was shown ends here, so the task is cancelled before the
	    // handler is notified.
	    super.onStop();

	    Log.i(TAG, "ContactDialog --> onStop()");

	    // 取消 AsyncTask
	    cancelAsyncTask();

	    // 退出「ContactDialog」
	    exitContactDialog();
	}

	public void onBackPressed(){
	    super.onBackPressed();
	}

	public void onDetachedFromWindow(){
	    super.onDetachedFromWindow();
	}

	public void cancel(){
	    super.cancel();
	}
	
	// 關閉「Progress Dialog」
	public void DismissProgressDialog(){
	    // The spinner is the one AsyncLoadContactInfo made; clearing the fields makes a second call do nothing.
	    if(null != m_AsyncLoadContactInfo) {
	        m_prProgressDialog = m_AsyncLoadContactInfo.sendParams.n_prProgressDialog;
	        m_AsyncLoadContactInfo.sendParams.n_prProgressDialog = null;
	    }
	    if(null != m_prProgressDialog) {
	        m_prProgressDialog.dismiss();
	        m_prProgressDialog = null;
	    }
	}
	
	// 「go chat」按鈕
	View.OnClickListener m_OnChatClickListener = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	        Intent intent = new Intent();
	        NotifyItem n_NotifyItem;
	        n_NotifyItem = new NotifyItem(0, "", m_strContactAccount, m_strEngName + "-" + m_strChineseName + "-" + m_strDeptName, "", "", false);


	        // 透過「Intent」傳遞「NotifyItem」給「ConversationActivity」
	        Bundle b = new Bundle();
	        b.putSerializable("Extras", n_NotifyItem);
	        b.putString("Account", n_NotifyItem.strAccount);
	        b.putString("NickName", n_NotifyItem.strNickName);
	        intent.putExtras(b);


	        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.setClassName(m_Context, "com.dorbeza.string.ConversationActivity");
	        m_Context.startActivity(intent);

	    }
	};

	// 「call」按鈕
	View.OnClickListener m_OnCallClickListener = new View.OnClickListener(){

	    @Override
	    public void onClick(View v) {
	        
	        // 取出「電話號碼」並撥號
            try {
            	
            	// An empty selected item shows the no-number toast. With no adapter or no
            	// selection, getSelectedItem() returns null, and the exception from toString()
            	// lands in the catch, which shows the same toast.
            	if (!"".equals(m_sp_telephone_number.getSelectedItem().toString())) {
            		// ACTION_CALL places the call at once instead of opening the dialer; it needs
            		// the CALL_PHONE permission, and a refusal also ends in the catch below.
            		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + m_sp_telephone_number.getSelectedItem().toString()));
            		m_Context.startActivity(intent);
            	} else
            		Toast.makeText(m_Context, m_Context.getString(R.string.alert_msg_contact_no_phone_number), Toast.LENGTH_SHORT).show();
            	
			} catch (Exception e) {
				Toast.makeText(m_Context, m_Context.getString(R.string.alert_msg_contact_no_phone_number), Toast.LENGTH_SHORT).show();
			}
	        
	    }
	};

	/**
	 * The message carries only what = CONTACT_DIALOG_EXIT, with no arguments or object;
	 * obtainMessage targets m_handler, so sendMessage delivers to that same handler.
	 */
	public void exitContactDialog(){
	    Message msg = m_handler.obtainMessage();
	    // 通知 Handler：ContactDialog 已退出
	    msg.what = GlobalValue.CONTACT_DIALOG_EXIT;
	    m_handler.sendMessage(msg);
	}

	public void cancelAsyncTask(){
	    // 取消 AsyncTask
	    if(null != m_AsyncLoadContactInfo) {
	        // true allows a running background thread to be interrupted; calling this again after
	        // the task has finished or been cancelled changes nothing.
	        m_AsyncLoadContactInfo.cancel(true);
	    }
	}

}
// end class
