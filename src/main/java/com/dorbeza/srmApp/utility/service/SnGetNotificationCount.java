/*
 * Builds the form parameters for a notification-count request from the stored account and password
 * preferences alone; without shared preferences the list is empty.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SnGetNotificationCount {

	public List<BasicNameValuePair> requestParameter(){
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		
		if (sp != null){
			param.add(new BasicNameValuePair("empId", sp.getString("IMAccount", "")));
			param.add(new BasicNameValuePair("hashCode", sp.getString("IMPassword", "")));
		}
		
		return param;
	}
}
