/*
 * Uploads a card image to a recognition server on a worker thread, reshapes the JSON reply into a
 * list of type and data pairs with display labels, and passes the result to a handler.
 * DecodeMontenApi stores the activity, handler and image path in fields, shows a progress dialog
 * and starts BcrSdkThread. The thread reads m_picPath, pd and m_discernHandler, so these must be
 * set before it starts. The three string arrays near the end form an index-aligned lookup table
 * used by both converters. OcrConvertMoTen reads a reply shaped as a "fields" array.
 * OcrConvertHanKing reads a reply whose top-level keys are the field types.
 */
package com.dorbeza.srmApp.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudVisionApi {

	private String m_picPath;
	private ProgressDialog pd;
	private OcrResultEditAcitvity.DiscernHandler m_discernHandler;
	Activity m_This;

	/**
	 * Shows a toast and starts nothing when there is no connection or picPath is null, so the
	 * handler gets no message in those cases.
	 */
	public void DecodeMontenApi(Activity parent, String picPath, OcrResultEditAcitvity.DiscernHandler discernHandler, Uri uri) {
		m_This = parent;
		m_discernHandler = discernHandler;
		ConnectionDetector mConnection = new ConnectionDetector();
		if (mConnection.isConnectingToInternet(m_This)) {
			if (picPath != null) {
				m_picPath = picPath;
				pd = ProgressDialog.show(parent, "", "正在識別請稍後......");
				// BcrSdkThread is an inner class, so it reads the fields assigned just above
				// through this instance.
				Runnable r1 = new BcrSdkThread();
				new Thread(r1).start();
			} else {
				Toast.makeText(m_This, "請選擇圖片後再試", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(m_This, "網絡連接失敗，請檢查網絡後重試！", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Sends the raw file bytes as the POST body in 2048-byte chunks. It returns the reply body
	 * only for HTTP 200. Any other status, or an IOException such as a missing file, returns the
	 * initial "".
	 */
	private static String BcrSdkRecognize(String fileName) {
		String str = "";
		HttpURLConnection conn = null;
		OutputStream os = null;
		FileInputStream fs = null;
		try {
			System.out.println(fileName);
			File myFile = new File(fileName);
			URL mURL = new URL(
					com.dorbeza.srmApp.version.VersionControlManager.getInstance().getServerURL("https://ppbcronlinedemo.penpower.com.tw/svr/PPOLBcr.dll?cid=YOUR_CLIENT_ID&op=ufreg&ocs=b5&rl=zh-TW&hk=1&rv=100"));
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			os = conn.getOutputStream();
			fs = new FileInputStream(myFile);
			byte[] buffer = new byte[2048];
			int nTotalSize = 0;
			while (true) {
				int nRead = fs.read(buffer);
				if (nRead == -1)
					break;
				os.write(buffer, 0, nRead);
				nTotalSize += nRead;
			}
			System.out.println("upload size=" + nTotalSize);
			os.flush();
			// The streams are closed before getResponseCode reads the reply. The finally block
			// closes them again and ignores any error from that second close.
			fs.close();
			os.close();
			int nResponseCode = conn.getResponseCode();
			System.out.println("code=" + nResponseCode + " url=" + mURL);
			if (nResponseCode == 200) {
				InputStream is = conn.getInputStream();
				int ch;
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				// Reuses the upload buffer to collect the reply. ByteArrayOutputStream.toString
				// decodes the bytes with the platform default charset.
				while ((ch = is.read(buffer)) != -1) {
					bais.write(buffer, 0, ch);
				}
				System.out.println("result =" + bais.toString());
				str = bais.toString();
				is.close();
				bais.close();
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return str;
	}

	public class BcrSdkThread implements Runnable {
		@Override
		public void run() {
			// An empty or failed reply becomes "" after conversion, because new JSONObject("")
			// throws JSONException, which OcrConvertMoTen catches.
			String resultStr = "";
			try {
				resultStr = BcrSdkRecognize(m_picPath);
				resultStr = OcrConvertMoTen(resultStr);
			} catch (Exception ex) {
			}
			// The dialog is dismissed and a what=0 message is sent whatever the outcome, so the
			// handler always gets either converted JSON or "".
			pd.dismiss();
			Bundle mBundle = new Bundle();
			// The receiver must read the key with this exact spelling.
			mBundle.putString("responce", resultStr);
			Message msg = new Message();
			msg.setData(mBundle);
			msg.what = 0;
			m_discernHandler.sendMessage(msg);
		}
	}

	/**
	 * m_sType, m_sTypeHanKing and m_sTypeName each have 29 entries and are matched by index. For
	 * example, index 16 maps "email" or "mbox" to the label "電子郵件". Adding or removing an entry in
	 * one array requires the same change at the same index in the other two.
	 */
	String[] m_sType = { "im", "htel", "extTel", "numOther", "post", "degree",
			"name", "position", "department", "companyno", "company", "address",
			"phone", "fax", "pager", "mobile", "email", "companytel",
			"website", "engname", "engfirstname", "englastname", "firstname",
			"lastname", "engposition", "engdepartment", "engcompany",
			"engaddress", "other" };

	String[] m_sTypeHanKing = { "im", "htel", "extTel", "numOther", "post",
			"degree", "name", "title", "dept", "companyno", "comp", "addr",
			"tel", "fax", "pager", "mobile", "mbox", "companytel", "web",
			"engname", "engfirstname", "englastname", "firstname", "lastname",
			"engposition", "engdepartment", "engcompany", "engaddress", "other" };

	String[] m_sTypeName = { "即時通訊號", "家庭電話", "分機號", "其他數字", "郵編",
			"學歷", "全名", "職位", "部門", "統一編號", "公司", "地址", "電話", "傳真",
			"傳呼機", "行動電話", "電子郵件", "公司電話", "網頁", "英文名稱", "英文first",
			"英文last", "中文first", "中文last", "英文職位", "英文部門名", "英文公司名",
			"英文地址", "其他欄位" };

	/**
	 * Expects {"fields":[{"type":..,"data":..}]}. For example,
	 * {"fields":[{"type":"email","data":"a"},{"type":"cardangle","data":"90"}]} becomes
	 * {"fields":[{"type":"電子郵件","data":"a"}]}. Types absent from m_sType pass through unchanged.
	 * The method returns "" when no entry survives or the JSON is malformed.
	 */
	public String OcrConvertMoTen(String inputResult) {

		String newResult = "";
		try {
			/* 新的Json */
			JSONObject newJsonObject = new JSONObject();
			JSONArray newJSONArray = new JSONArray();

			/* 取得資料 */
			JSONObject jsonObject = new JSONObject(inputResult);
			JSONArray mJsonArray = new JSONArray(jsonObject
					.getJSONArray("fields").toString());

			/* 轉換 */
			for (int m = 0; m < mJsonArray.length(); m++) {
				JSONObject mJsonObject = (JSONObject) mJsonArray.get(m);
						
				String mType = mJsonObject.getString("type");
				/* 移除 "/r" 字串 */
				String mData = mJsonObject.getString("data").replaceAll("/r", "");

				JSONObject mNewJsonObject = new JSONObject();

				/* Type Mapping */
				for (int n = 0; n < m_sType.length; n++) {
					if ( mType.equals(m_sType[n]) ) {
						mType = m_sTypeName[n];
					}
				}
				/* cardangle情況下不做Report */
				if( !mType.equals("cardangle") ) {
					mNewJsonObject.put("type", mType);
					mNewJsonObject.put("data", mData);
					newJSONArray.put(mNewJsonObject);	
				}
			}

			/* 如果沒有轉換任何東西，回傳空字串 */
			if ( newJSONArray.length() != 0 ) {
				newJsonObject.put("fields", newJSONArray);
				newResult = newJsonObject.toString();
			} else {
				newResult = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return newResult;
	}

	/**
	 * Expects an object whose keys name field types and hold arrays of strings. The keys "code",
	 * "result" and "rotatedAngle" are skipped, as are values that are not arrays.
	 */
	public String OcrConvertHanKing(String inputResult) {

		String newResult = "";
		try {
			/* 新的Json */
			JSONObject newJsonObject = new JSONObject();
			JSONArray newJSONArray = new JSONArray();

			/* 取得資料 */
			JSONObject jsonObject = new JSONObject(inputResult);
			Iterator<String> iter = jsonObject.keys();

			/* 轉換 */
			while (iter.hasNext()) {
				String key = iter.next();

				/* 略過非欄位資料 */
				if (!key.equals("code")) {
					if (!key.equals("result")) {
						if (!key.equals("rotatedAngle")) {

							/* 取得資料 */
							if ( jsonObject.get(key) instanceof JSONArray ) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.get(key).toString());
								
								/* 依照資料內容過濾轉換 */
								for ( int i =0; i<jsonArray.length(); i++ ) {
									String valule =  (String) jsonArray.get(i);
									
									JSONObject valuleJsonObject = new JSONObject();

									/* Type Mapping */
									for (int n = 0; n < m_sType.length; n++) {
										// The bound is m_sType.length, which equals
										// m_sTypeHanKing's length. Because key is overwritten with
										// the label, later elements of the same array reuse the
										// already mapped name.
										if (key.equals(m_sTypeHanKing[n])) {
											key = m_sTypeName[n];
										}
									}
									
									valuleJsonObject.put("type", key);
									valuleJsonObject.put("data", valule);
									newJSONArray.put(valuleJsonObject);
									/* 每 5 個元素只取第一個值 */
									i = i +4;
								}
							} 
						}
					}
				}
			}

			/* 如果沒有轉換任何東西，回傳空字串 */
			if ( newJSONArray.length() != 0) {
				newJsonObject.put("fields", newJSONArray);
				newResult = newJsonObject.toString();
			} else {
				newResult = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newResult;
	}
}
