/*
 * Every public call goes through PostApi, which builds the JSON body, posts it as UTF-8 to the
 * path named by the API name, parses the reply and stores its code and message. app_key and
 * app_secret must be set before any call. m_code and m_message are static and shared: each call
 * overwrites them.
 */
package com.dorbeza.srmApp.utility;

import android.util.Base64;

import com.dorbeza.srmApp.version.VersionControlManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the face service: each call posts JSON {app_key, app_secret, image (Base64), account,
 * name, days, id} and keeps the reply's code and message in m_code and m_message ("200" OK,
 * "30001" the account exists).
 */
public class ApiDemo {

	/**
	 * Sent as they are in every request body.
	 */
	public static String app_key = "";
	public static String app_secret = "";
	public static String m_code = "";
	public static String m_message = "";

	private static final String m_strFaceServer = "https://face.vendor-tw.example/face/";

	// {"code","message","data":{"qa_code","qa_msg"}}
	public static String checkPictureQuality(String strPath) throws Exception {
		// Returns the whole reply as text.
		return PostApi("checkQuality", strPath, "", "", "", "").toString();
	}

	// strUserId "" adds the user; otherwise it updates that user
	public static void addUser(String strPath, String strAccount, String strName, String strDays, String strUserId) throws Exception {
		PostApi("addUser", strPath, strAccount, strName, strDays, strUserId);
	}

	// the user id of the account, or ""
	public static String listUser(String strPath, String strAccount, String strName, String strDays) throws Exception {
		// No image is sent, so strPath is ignored here.
		JSONObject data = PostApi("listUser", "", strAccount, strName, strDays, "").optJSONObject("data");
		return data == null ? "" : data.optString("id");
	}

	private static JSONObject PostApi(String strApi, String strPath, String strAccount, String strName, String strDays, String strUserId) throws Exception {
		JSONObject body = new JSONObject();
		body.put("app_key", app_key);
		body.put("app_secret", app_secret);
		// An empty path sends "" as the image. Otherwise the whole file is read and Base64-encoded
		// on a single line (NO_WRAP).
		body.put("image", strPath.length() > 0 ? Base64.encodeToString(ReadAll(new FileInputStream(strPath)), Base64.NO_WRAP) : "");
		body.put("account", strAccount);
		body.put("name", strName);
		body.put("days", strDays);
		body.put("id", strUserId);

		// getServerURL keeps the "face/" + strApi path and only swaps the base when the server
		// setting is present.
		HttpURLConnection conn = (HttpURLConnection) new URL(VersionControlManager.getInstance().getServerURL(m_strFaceServer + strApi)).openConnection();
		JSONObject json;
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			try {
				// The body is written and closed before getInputStream sends the request. For HTTP
				// error statuses, getInputStream throws an IOException, so the call fails with an
				// exception.
				os.write(body.toString().getBytes("UTF-8"));
			} finally {
				os.close();
			}
			json = new JSONObject(new String(ReadAll(conn.getInputStream()), "UTF-8"));
		} finally {
			conn.disconnect();
		}

		// getString throws when a key is missing. A call that throws before this point leaves both
		// fields as the previous call left them.
		m_code = json.getString("code");
		m_message = json.getString("message");
		return json;
	}

	/**
	 * Reads until end of stream, then closes it; used for both the image file and the reply.
	 */
	private static byte[] ReadAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int nRead; (nRead = is.read(buffer)) != -1; ) {
			bos.write(buffer, 0, nRead);
		}
		is.close();
		return bos.toByteArray();
	}
}
