/*
 * Produces device identifiers and descriptions. The Wi-Fi MAC address is read once, cached in the
 * DeviceInfo shared preferences, and hashed with MD5 into 32-character uppercase hex strings,
 * either together with the package name or alone; IMEI hashes the telephony device id twice.
 * Model, brand and OS version come straight from Build fields, and the Android ID from secure
 * settings. Helpers without a Context argument reach the system through AppConfig's stored
 * activity, so AppConfig.SetActivity must have stored one first.
 */
package com.zalrarex.utility.define;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.security.MessageDigest;

public class DeviceInfo {
	/* SharedPreferences tag */
	private static final String MAC_ADDRESS = "MacAddress";
	private static final String DEVICE_INFO = "DeviceInfo";
	/**
	 * Static switch read by deviceTradeMark: true returns the manufacturer, false the brand.
	 */
	public static boolean isDeviceFullName = false;

	@SuppressWarnings("deprecation")
	private DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();

		return metrics;
	}

	/**
	 * Prefers AppConfig's stored activity; when none is stored, context must itself be an Activity
	 * or the cast fails.
	 */
	@SuppressWarnings("deprecation")
	private Display getDisplay(Context context) {
		Display display;

		if (AppConfig.GetInfo().GetActivity() == null) {
			Log.d("STRING", "[STRING][LIB] GetActivity() Null");
			display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
		} else {
			display = AppConfig.GetInfo().GetActivity().getWindowManager()
					.getDefaultDisplay();
		}

		return display;
	}

	private Context getContext() {
		return AppConfig.GetInfo().GetActivity().getApplicationContext();
	}

	/**
	 * Same lookup as the Context overload, but through AppConfig's stored activity; null when
	 * there is no connection info.
	 */
	private String getWifiMacAddress() {
		WifiManager wifiManager = (WifiManager) AppConfig.GetInfo()
				.GetActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null != wifiInfo) {
			return wifiInfo.getMacAddress();
		}
		return null;
	}

	private String getWifiMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null != wifiInfo) {
			return wifiInfo.getMacAddress();
		}
		return null;
	}

	/**
	 * Returns the telephony device id, or null when the telephony service is unavailable.
	 */
	private String getPhoneMacAddress() {
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = null;

		if (null != tm) {
			szImei = tm.getDeviceId();
		}
		return szImei;
	}

	/**
	 * Returns the cached value from preferences first, so Wi-Fi is only touched on the first
	 * lookup.
	 */
	private String MacAddress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(DEVICE_INFO,
				Context.MODE_PRIVATE);
		String address = prefs.getString(MAC_ADDRESS, null);
		if (address != null) {
			return address;
		}
		address = getWifiMacAddress(context);
		if (address == null) {
			WifiManager wifiManager;
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// briefly turn Wi-Fi on to read the MAC address, up to about 5 seconds
			wifiManager.setWifiEnabled(true);
			long now = System.currentTimeMillis();
			// Each pass reads once and then sleeps a second; the elapsed check runs after the
			// sleep, so up to six reads happen, the last near the five-second mark.
			while (address == null) {
				address = wifiManager.getConnectionInfo().getMacAddress();

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (System.currentTimeMillis() - now > 5000) {
					break;
				}
			}
			wifiManager.setWifiEnabled(false);
		}

		// Whatever was found is written back. A null address is kept as "null", which the
		// identifiers format the same way, so Wi-Fi is not polled again on the next call.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(MAC_ADDRESS, String.valueOf(address));
		edit.commit();
		return address;
	}

	private String md5String(String text) {
		MessageDigest msgDigest = null;

		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			Log.d("STRING", "[STRING][LIB] MD5 Error " + e.getMessage());
		}

		// Each char is cast to one byte, keeping its low 8 bits, so the digest matches the text's
		// bytes only for characters up to U+00FF.
		char[] charArray = text.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = msgDigest.digest(byteArray);
		StringBuffer MD5_Str = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a negative byte into 0 to 255; values under 16 get a leading
			// zero, so 0x0A becomes "0a" and each byte gives two digits, 32 in all, upper-cased
			// below.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				MD5_Str.append("0");
			MD5_Str.append(Integer.toHexString(val));
		}

		String uuid = MD5_Str.toString();
		uuid = uuid.toUpperCase();

		return uuid;
	}

	/**
	 * Joins the MAC and package name with no separator, so the hash differs for each app on one
	 * device.
	 */
	public String uniqueDeviceIdentifier(Context context) {
		String macAddr = MacAddress(context);
		String appPackage = context.getApplicationContext().getPackageName();
		String uniqueString = String.format("%s%s", macAddr, appPackage);
		return md5String(uniqueString);
	}

	/**
	 * Hashes the MAC alone, so the value depends only on the device; the raw MAC is written to the
	 * log first.
	 */
	public String uniqueGlobalDeviceIdentifier(Context context) {
		String hash = MacAddress(context);
		Log.i("DeviceInfo", "Unique Global Device Identifier:" + hash);

		return md5String(String.valueOf(hash));
	}

	public String deviceModel(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);

		float widthPixels = (float) metrics.widthPixels;
		float heightPixels = (float) metrics.heightPixels;

		if ((widthPixels / heightPixels) >= 1.33) {
			return "gPad";
		}

		return "gPhone";
	}

	public String deviceCodeName() {
		return Build.MODEL;
	}

	public String deviceTradeMark() {
		if (DeviceInfo.isDeviceFullName)
			return Build.MANUFACTURER;
		else
			return Build.BRAND;
	}

	public String systemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Places the telephony device id between two fixed strings and hashes the result, then hashes
	 * that 32-character hex string again; a null id enters the concatenation as the text null.
	 */
	public String IMEI() {
		return md5String(md5String("HappyG0" + getPhoneMacAddress()
				+ "CSRRMM"));
	}

	// Get Android ID
	public String getAndroidId(Context context) {
		return Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

}
