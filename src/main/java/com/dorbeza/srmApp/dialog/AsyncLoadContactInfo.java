/*
 * Loads a contact's picture and details, trying a cached bitmap and the record stored through
 * PushManager before asking the server, then fills the views carried in SendPhotoParams.
 * onPreExecute may open a progress dialog. doInBackground sets strResult and the str* fields and
 * writes records. onPostExecute, on the UI thread, branches on strResult and always calls
 * setTopPhoto. n_ContactFlag chooses between contact mode, with text views, spinner and dialog,
 * and message mode, where characters of n_strCommand give the account and the background.
 * strResult is "success" after a server fetch, "select_success" when cached data suffices, and ""
 * on failure.
 */
package com.dorbeza.srmApp.dialog;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.UIUtil;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.define.UserItem;
import com.dorbeza.srmApp.utility.service.SysGetUserInfo;

import java.util.List;

import org.json.JSONObject;

public class AsyncLoadContactInfo extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "AsyncLoadContactInfo";
	/**
	 * doInBackground writes these fields and onPostExecute reads them. AsyncTask makes the
	 * background writes visible to the UI thread.
	 */
	SendPhotoParams sendParams;
	SendPhotoParams selectDBParams;
	String strResult = "";
	String strDeptName = "";
	String strEmpid = "";
	String strChineseName = "";
	String strTelephoneNumber = "";
	String strVOIP = ""; // ex:02_
	String strExtNumber = ""; // ext:1234
	String strDeptEngName = ""; // ex:T030
	String strEngName = "";
	String strPhoto = "";
	Bitmap bitmap = null;

	public AsyncLoadContactInfo(SendPhotoParams sendParams) {
		this.sendParams = sendParams;
	}

	@Override
	protected void onPreExecute() {
		// 下拉Loading動畫
		if (sendParams.n_ContactFlag
				&& sendParams.n_tv_english_name != null) { // 是否要開啟dialog
			sendParams.n_prProgressDialog = ProgressDialog.show(
					sendParams.n_Context, "", sendParams.n_Context
							.getString(R.string.alert_msg_connecting), false,
					false);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// 取伺服器回傳的聯絡人資訊
		try {
			
			if (!sendParams.n_ContactFlag) {
				// 客製化系統訊息取員工帳號
				if (sendParams.n_strCommand.charAt(1) == 'B') {
					sendParams.n_strContactAccount = sendParams.n_strCommand
							.substring(3);
				} else {
					sendParams.n_strContactAccount = sendParams.n_strCommand;
				}
			}
			
			bitmap = UIUtil.getMsgIconBitmapByImgName(sendParams.n_strContactAccount);

			// Message mode needs only the picture, so a cached bitmap ends the task without
			// touching the database or server.
			if (!sendParams.n_ContactFlag && bitmap != null) {
				strResult = "select_success";
				return null;
			}
			
			// 已存在DB
			selectDBParams = PushManager.getInstance().selectPhotoItemById(
					sendParams.n_strContactAccount);
			// In contact mode a stored record is enough when a bitmap exists. It is also enough
			// when the stored photo is empty, unless reloadPicFlag forces a fresh fetch.
			if (selectDBParams != null) {
				if (bitmap != null) {
					strResult = "select_success";
					return null;
				}
				
				//重刷圖檔
				if (selectDBParams.n_strPhoto.equals("")
						&& !sendParams.reloadPicFlag) {
					strResult = "select_success";
					return null;
				}
			}
			
			// 向伺服器取得使用者資訊
			SysGetUserInfo util_GetEmpInfo = new SysGetUserInfo();
			// The request carries the stored "IMAccount" preference, "" if absent, and the target
			// account.
			JSONObject mJSONObject = util_GetEmpInfo.PackageBodyView(
					sendParams.n_Context,
					AppConfig.GetInfo().getSharedPreferences()
							.getString("IMAccount", ""),
					sendParams.n_strContactAccount);

			int iRet = util_GetEmpInfo.DecodeJSON(HttpRequest
					.sendSSLRequest(URLDefine.getUrlUserInfo(), mJSONObject));

			// Any other return code leaves strResult as "", so onPostExecute takes the failure
			// branch.
			if (iRet == ServerRespDefine.RESP_GET_USER_INFO_SUCCESS) {
				List<UserItem> listUserItem = util_GetEmpInfo.GetUserItems();
				if (listUserItem.size() > 0) {
				}else{ 
					// Storing a record with an empty photo lets a later contact-mode run without
					// reloadPicFlag take the select_success path instead of calling the server
					// again.
					Log.e(TAG, "Get Contact Info ERROR: empty user list");
					sendParams.n_strPhoto = "";
					PushManager.getInstance().insertPhotoItems(sendParams, sendParams.n_Context);
					return null;
				}

				// 取得圖片後即結束
				for (UserItem ui : listUserItem) {
					strDeptName = ui.getStrDeptName();
					strEmpid = ui.getStrUserId();
					strChineseName = ui.getStrUserName();
					strTelephoneNumber = ui.getStrMobilePhone();
					strVOIP = ui.getStrOfficeTel();
					strExtNumber = ui.getStrTelephone();
					strDeptEngName = "";
					strEngName = ui.getStrUserAlias();
					try {
						strPhoto = ui.getStrPhoto();
					} catch (Exception e) {
						strPhoto = "";
					}
					if (strPhoto == null)
						strPhoto = "";

					sendParams.n_strTelephoneNumber = strTelephoneNumber;
					sendParams.n_strVOIP = strVOIP;
					sendParams.n_strExtNumber = strExtNumber;
					sendParams.n_strDeptName = strDeptName;
					sendParams.n_strEngName = strEngName;
					sendParams.n_strChineseName = strChineseName;

					// 加入聯絡人至DB
					PushManager
							.getInstance()
							.insertPhotoItems(sendParams, sendParams.n_Context);

					// Photo strings of 10 characters or fewer count as none: the default drawable
					// is used, and the fetched details are still shown.
					if (strPhoto.length() > 10) {

						// 將photo字串轉成Bitmap
						byte[] decodePhoto = Base64.decode(strPhoto, Base64.DEFAULT);
						// Invalid Base64 throws IllegalArgumentException before strResult is set.
						// The outer catch then stores an empty-photo record and the result stays a
						// failure.
						bitmap = UIUtil.getMsgIconBitmapByImgNameEx(
								sendParams.n_strContactAccount,
								sendParams.n_Context, decodePhoto);
						strResult = "success";
					} else {
						bitmap = BitmapFactory.decodeResource(
								sendParams.n_Context.getResources(),
								R.drawable.dorbeza_push_pop_userimg_default);
						strResult = "success";
					}
					if (bitmap != null) {
						return null;
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			// On any failure an empty-photo record is stored, so a later contact-mode run without
			// reloadPicFlag uses the stored data.
			sendParams.n_strPhoto = "";
			PushManager.getInstance().insertPhotoItems(sendParams, sendParams.n_Context);
		}
		return null;

	}

	/**
	 * In contact mode, or when command index 1 is 'B', the bitmap goes into n_imgv_photo, with the
	 * reload icon hidden or shown as a fallback. Otherwise the bitmap fills n_imgv_top and
	 * n_imgv_photo is hidden. Exceptions are swallowed so a missing view cannot stop
	 * onPostExecute.
	 */
	private void setTopPhoto() {
		try {
			if (sendParams.n_ContactFlag
					|| sendParams.n_strCommand.charAt(1) == 'B') {
				
				if (bitmap != null) {
					try {
						if ( !sendParams.n_ContactFlag ) {
							if (sendParams.n_imgv_reloadPic.getVisibility() == View.VISIBLE) {
								sendParams.n_imgv_reloadPic
										.setVisibility(View.GONE);
							}
						}
						
						if (sendParams.n_imgv_photo.getVisibility() == View.INVISIBLE) {
							sendParams.n_imgv_photo.setVisibility(View.VISIBLE);
						}

						sendParams.n_imgv_photo.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				} else {
					sendParams.n_imgv_photo
							.setImageResource(R.drawable.dorbeza_push_pop_userimg_default);
					if (!sendParams.n_ContactFlag) {
						sendParams.n_imgv_reloadPic.setVisibility(View.VISIBLE);
						if (sendParams.n_imgv_photo.getVisibility() == View.INVISIBLE) {
							sendParams.n_imgv_photo.setVisibility(View.VISIBLE);
						}
					}
				}

				// 依訊息等級設定背景
				if (!sendParams.n_ContactFlag) {
					// Command index 2 selects the background: 'b' to 'e' map to levels 2 to 5, and
					// anything else to level 1. For example, "xBc..." gives push_bg_level3.
					switch (sendParams.n_strCommand.charAt(2)) {
					case 'b':
						sendParams.n_imgv_top.setImageResource(R.drawable.push_bg_level2);
						break;
					case 'c':
						sendParams.n_imgv_top.setImageResource(R.drawable.push_bg_level3);
						break;
					case 'd':
						sendParams.n_imgv_top.setImageResource(R.drawable.push_bg_level4);
						break;
					case 'e':
						sendParams.n_imgv_top.setImageResource(R.drawable.push_bg_level5);
						break;
					default:
						sendParams.n_imgv_top.setImageResource(R.drawable.push_bg_level1);
						break;
					}
				}
				
			} else {

				if (bitmap != null) {
					// 有圖片時不需顯示重新載入
					try {
						if (sendParams.n_imgv_reloadPic != null&& sendParams.n_imgv_reloadPic.getVisibility() == View.VISIBLE) {
							sendParams.n_imgv_reloadPic.setVisibility(View.GONE);
						}
						
						if (sendParams.n_imgv_photo != null && sendParams.n_imgv_photo.getVisibility() == View.VISIBLE) {
							sendParams.n_imgv_photo.setVisibility(View.INVISIBLE);
						}
						sendParams.n_imgv_top.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				} else {
					if(sendParams.n_imgv_top != null){
						sendParams.n_imgv_top.setImageResource(R.drawable.whitepic);
					}
					if(sendParams.n_imgv_reloadPic != null){
					sendParams.n_imgv_reloadPic.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		if ("success".equals(strResult)) {

			if (sendParams.n_ContactFlag
					&& sendParams.n_tv_english_name != null) {
				sendParams.n_tv_english_name.setText(strEngName);
				sendParams.n_tv_chinese_name.setText(strChineseName);
				sendParams.n_tv_department.setText(strDeptName);

				if (sendParams.n_tv_ext_number != null && strExtNumber != null) {
					// Drops the prefix up to the first underscore and removes dashes. For example,
					// VOIP "02_2345" with extension "12-34" displays "2345 # 1234".
					int indexOf = strVOIP.indexOf("_");
					if (indexOf >= 0) {
						strVOIP = strVOIP.substring(indexOf + 1);
					}
					strExtNumber = strExtNumber.replace("-", "");
					StringBuffer extNumberBuf = new StringBuffer().append(
							strVOIP).append(" # ").append(strExtNumber);
					sendParams.n_tv_ext_number.setText(extNumberBuf);
				}

				if (strTelephoneNumber != null) {
					sendParams.n_strTelephoneNumber = strTelephoneNumber;
					// The mobile field may hold several numbers separated by commas, and each
					// becomes a spinner item.
					sendParams.n_strArrayTelephoneNumber = strTelephoneNumber
							.split(",");
					sendParams.n_ArrayAdapterTelephoneNumber = new ArrayAdapter<String>(
							sendParams.n_Context,
							android.R.layout.simple_spinner_item,
							sendParams.n_strArrayTelephoneNumber);
					sendParams.n_sp_telephone_number
							.setAdapter(sendParams.n_ArrayAdapterTelephoneNumber);
				}
			}
			setTopPhoto();

		} else if ("select_success".equals(strResult)) {

			if (sendParams.n_ContactFlag
					&& sendParams.n_tv_english_name != null) {
				if (selectDBParams != null) {
					if (selectDBParams.n_strEngName != null) {
						sendParams.n_tv_english_name
								.setText(selectDBParams.n_strEngName);
					}

					if (selectDBParams.n_strChineseName != null) {
						sendParams.n_tv_chinese_name
								.setText(selectDBParams.n_strChineseName);
					}
					if (selectDBParams.n_strDeptName != null) {
						sendParams.n_tv_department
								.setText(selectDBParams.n_strDeptName);
					}

					if (sendParams.n_tv_ext_number != null) {
						// This applies the same formatting to the stored record and modifies
						// selectDBParams in place.
						int indexOf = selectDBParams.n_strVOIP.indexOf("_");
						if (indexOf >= 0) {
							selectDBParams.n_strVOIP = selectDBParams.n_strVOIP
									.substring(indexOf + 1);
						}

						selectDBParams.n_strExtNumber = selectDBParams.n_strExtNumber
								.replace("-", "");
						StringBuffer extNumberBuf = new StringBuffer().append(
								selectDBParams.n_strVOIP).append(" # ")
								.append(selectDBParams.n_strExtNumber);
						sendParams.n_tv_ext_number.setText(extNumberBuf);
					}
					sendParams.n_strArrayTelephoneNumber = selectDBParams.n_strTelephoneNumber
							.split(",");
					sendParams.n_ArrayAdapterTelephoneNumber = new ArrayAdapter<String>(
							sendParams.n_Context,
							android.R.layout.simple_spinner_item,
							sendParams.n_strArrayTelephoneNumber);
					sendParams.n_sp_telephone_number
							.setAdapter(sendParams.n_ArrayAdapterTelephoneNumber);
				}
			}
			setTopPhoto();
		} else {
			// 無法取得資料時顯示重新載入
			setTopPhoto();
			
			// The failure branch shows the reload icon in both modes after setTopPhoto has set the
			// pictures.
			if(sendParams.n_imgv_reloadPic != null){
			sendParams.n_imgv_reloadPic.setVisibility(View.VISIBLE);
			}
		}

		if (sendParams.n_ContactFlag && sendParams.n_tv_english_name != null
				&& sendParams.n_prProgressDialog != null) { // 是否要開啟dialog
			sendParams.n_prProgressDialog.dismiss();
			// Clearing the field after dismissing keeps a later run from dismissing the same
			// dialog.
			sendParams.n_prProgressDialog = null;
		}
	}
}
