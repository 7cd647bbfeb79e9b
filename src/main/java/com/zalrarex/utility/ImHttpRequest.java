/*
 * Wraps HttpURLConnection for four kinds of call: JSON POST, JSON GET, a raw file upload and a
 * form-encoded download. Open sets the timeouts and enables the request body only for POST. Read
 * drains a stream into bytes, and ReadJSON parses a 200 reply and always disconnects. The upload
 * and download listeners and the allow-download flag are instance state that the caller sets
 * before a transfer. Uploads report a running byte count, and downloads can be abandoned between
 * chunks by clearing the flag.
 */
package com.zalrarex.utility;

import android.util.Log;

import com.zalrarex.utility.define.HttpDefine;
import com.zalrarex.utility.listener.OnProgressStatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The IM library's transport. Every call runs on the caller's thread and returns null on any
 * failure. Uploads post the file's bytes with its name in the query and get back the server's
 * file name; downloads post a form and get back the file's bytes.
 */
public class ImHttpRequest {
	private static final String TAG = "ImHttpRequest";

	private OnProgressStatusListener m_UploadListener = null;
	private OnProgressStatusListener m_DownloadListener = null;
	/**
	 * Checked once per chunk in ImDownloadFileByPost; nothing in this class sets it back to true
	 * after it is cleared.
	 */
	private boolean m_bIsAllowDownload = true;

	public void SetUploadStatusListener(OnProgressStatusListener listener) {
		m_UploadListener = listener;
	}

	public void SetDownloadStatusListener(OnProgressStatusListener listener) {
		m_DownloadListener = listener;
	}

	public void SetIsAllowDownlaod(boolean bIsAllow) {
		m_bIsAllowDownload = bIsAllow;
	}

	private HttpURLConnection Open(String strUrl, String strMethod) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setConnectTimeout(HttpDefine.CONNECTION_TIMEOUT);
		conn.setReadTimeout(HttpDefine.SOCKET_TIMEOUT);
		conn.setRequestMethod(strMethod);
		// Only POST connections get an output stream; a GET sends no body.
		conn.setDoOutput(strMethod.equals("POST"));
		return conn;
	}

	private static byte[] Read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The loop ends when read returns -1 at end of stream; with a non-empty buffer, read never
		// returns 0.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static JSONObject ReadJSON(HttpURLConnection conn) throws Exception {
		try {
			// Any status other than 200 gives null without reading the body; the finally block
			// disconnects on every path, including exceptions.
			if (conn.getResponseCode() == 200)
				return new JSONObject(new String(Read(conn.getInputStream()), HttpDefine.CHARSET_NAME_UTF8));
			return null;
		} finally {
			conn.disconnect();
		}
	}

	public JSONObject ImHttpPost(String strUrl, JSONObject jsonParameter) {
		HttpURLConnection conn = null;
		try {
			// A null jsonParameter throws here, and the catch turns that into a null result.
			Log.i(TAG, "strUrl = " + strUrl + ", post = " + jsonParameter.toString());
			byte[] postBytes = jsonParameter.toString().getBytes(HttpDefine.CHARSET_NAME_UTF8);
			conn = Open(strUrl, "POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The fixed length must be the UTF-8 byte count, not the string length; for example,
			// three accented characters take six bytes.
			conn.setFixedLengthStreamingMode(postBytes.length);
			conn.getOutputStream().write(postBytes);
			// The request is actually sent when ReadJSON asks for the response code.
			return ReadJSON(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public JSONObject ImHttpGet(String strUrl) {
		try {
			// A failed connection or a body that is not a JSON object ends in the catch and
			// returns null.
			return ReadJSON(Open(strUrl, "GET"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String ImUploadFileByPost(String strUploadUrl, String strFilePath, String strTableName, int nSeqId) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			File file = new File(strFilePath);
			// File.length gives 0 for a missing file; the FileInputStream below then throws, so
			// the call returns null.
			long lTotal = file.length(), lSent = 0;
			// The name is URL-encoded in UTF-8 so that spaces or '&' in it cannot break the query
			// string.
			conn = Open(strUploadUrl + "?FileName="
					+ URLEncoder.encode(file.getName(), HttpDefine.CHARSET_NAME_UTF8), "POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(lTotal);
			if (m_UploadListener != null)
				m_UploadListener.setPostDataSize(lTotal);
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			// After each chunk, both listener overloads get the running total; for a 20000-byte
			// file read in full chunks, that is 8192, 16384 and 20000.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				lSent += n;
				if (m_UploadListener != null) {
					m_UploadListener.postStatusReport(lSent);
					m_UploadListener.postStatusReport(strTableName, nSeqId, lSent);
				}
			}
			in.close();
			// The reply body is trimmed so that a trailing newline is not part of the returned
			// server file name.
			String strName = conn.getResponseCode() == 200
					? new String(Read(conn.getInputStream()), HttpDefine.CHARSET_NAME_UTF8).trim() : null;
			conn.disconnect();
			return strName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This close matters on the exception path; on success the stream is already closed,
			// and closing a FileInputStream again does nothing.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	public byte[] ImDownloadFileByPost(String strDownloadUrl, String strChatId, String strFileName,
			String strAccount, String strGuid) {
		HttpURLConnection conn = null;
		try {
			// Each value is encoded so that '&' or '=' inside it cannot split the form; a null
			// argument throws and the call returns null.
			String strForm = "ChatId=" + URLEncoder.encode(strChatId, HttpDefine.CHARSET_NAME_UTF8)
					+ "&FileName=" + URLEncoder.encode(strFileName, HttpDefine.CHARSET_NAME_UTF8)
					+ "&Account=" + URLEncoder.encode(strAccount, HttpDefine.CHARSET_NAME_UTF8)
					+ "&Guid=" + URLEncoder.encode(strGuid, HttpDefine.CHARSET_NAME_UTF8);
			conn = Open(strDownloadUrl, "POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(strForm.getBytes(HttpDefine.CHARSET_NAME_UTF8));
			if (conn.getResponseCode() != 200)
				return null;
			if (m_DownloadListener != null)
				m_DownloadListener.setPostDataSize(conn.getContentLength());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				// The flag is read after each chunk arrives and before it is stored, so a stop
				// drops every byte received so far.
				if (!m_bIsAllowDownload)
					return null;
				out.write(buf, 0, n);
				if (m_DownloadListener != null)
					m_DownloadListener.postStatusReport(out.size());
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
