/*
 * Builds the form parameters for a request about a group of messages, pairing the stored account
 * and password preferences with the caller's id string; with no shared preferences the list comes
 * back empty.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SnGetLikeAndReplyCount {

	public List<BasicNameValuePair> requestParameter(String addItemsStr){
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		
		if (sp != null){
			param.add(new BasicNameValuePair("empId", sp.getString("IMAccount", "")));
			param.add(new BasicNameValuePair("hashCode", sp.getString("IMPassword", "")));
			param.add(new BasicNameValuePair("messageIdS", addItemsStr));

		}
		
		return param;
	}
}
