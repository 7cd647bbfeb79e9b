/*
 * Prepares a message status update in two forms, form parameters and a JSON body, carrying the
 * same six fields: a fixed App value of SRM, the stored account and password preferences, and the
 * caller's message id, status and creation date.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SnSetInstandStatus {
	String m_strErrCode = "";
	String m_strErrMsg = "";
	
	/**
	 * With no shared preferences nothing is added, and an empty list is returned.
	 */
	public List<BasicNameValuePair> requestParameter(String mid, String status, String createDate){
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		
		if (sp != null){
			param.add(new BasicNameValuePair("App", "SRM" ));
			param.add(new BasicNameValuePair("empId", sp.getString("IMAccount", "")));
			param.add(new BasicNameValuePair("hashCode", sp.getString("IMPassword", "")));
			param.add(new BasicNameValuePair("messageId", mid));
			param.add(new BasicNameValuePair("status", status));
			param.add(new BasicNameValuePair("createDate", createDate));
		}
		
		return param;
	}
	
	/**
	 * Same keys and values as requestParameter, but as JSON; a JSONException is only printed, and
	 * the object filled so far is returned.
	 */
	public JSONObject PackageBody(String mid, String status, String createDate){
		SharedPreferences savedInfo = AppConfig.GetInfo().getSharedPreferences();
		JSONObject postJSONObj = new JSONObject();
		
		try {
			postJSONObj.put("App"       , "SRM" );
			postJSONObj.put("empId"     , savedInfo.getString("IMAccount", "") );
			postJSONObj.put("hashCode"  , savedInfo.getString("IMPassword", ""));
			postJSONObj.put("messageId" , mid);
			postJSONObj.put("status"    , status);
			postJSONObj.put("createDate", createDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postJSONObj;
	}
}
