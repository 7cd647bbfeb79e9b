/*
 * Builds the form parameters for a request that sets a status on one message, combining the stored
 * account and password preferences with the caller's message id and status; without shared
 * preferences the list is empty.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SnSetCollectedStatus {

	public List<BasicNameValuePair> requestParameter(String mid, String status){
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		
		if (sp != null){
			param.add(new BasicNameValuePair("empId", sp.getString("IMAccount", "")));
			param.add(new BasicNameValuePair("hashCode", sp.getString("IMPassword", "")));
			param.add(new BasicNameValuePair("messageId", mid));
			param.add(new BasicNameValuePair("status", status));
		}
		
		return param;
	}
}
