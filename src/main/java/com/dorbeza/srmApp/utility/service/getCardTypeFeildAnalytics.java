/*
 * Packs a text-recognition result string together with the stored account values for sending to
 * the server, either as form name-value pairs or as a JSON body.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class getCardTypeFeildAnalytics {
	

	/**
	 * With null preferences the list comes back empty, so no field is sent, not even googleVision.
	 * Otherwise empId and hashCode come from the IMAccount and IMPassword preferences.
	 */
	public List<BasicNameValuePair> requestParameter(String jsonString) {
		// Building Parameters
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	
        SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
        if(pref != null){
            params.add(new BasicNameValuePair("empId", pref.getString("IMAccount", "")));
            params.add(new BasicNameValuePair("hashCode", pref.getString("IMPassword", "")));

            params.add(new BasicNameValuePair("googleVision", jsonString));
        }
		return params;
	}
	
	// for caller: package body
    public JSONObject PackageBody(String strMsg){
		JSONObject body = new JSONObject();
        SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
        
        try {
        	body.put("App", AppConfig.GetInfo().GetAppNameSpace());
        	body.put("AppId", AppConfig.GetInfo().GetAppId());
        	// Guid is filled from the stored IMPassword value, the same value requestParameter
        	// sends as hashCode.
        	body.put("Guid", pref.getString("IMPassword", ""));
        	body.put("Account", pref.getString("IMAccount", ""));
        	body.put("googleVision", strMsg);
		} catch (JSONException e) {
       		e.printStackTrace();
		}
        
        return body;
    }
}
