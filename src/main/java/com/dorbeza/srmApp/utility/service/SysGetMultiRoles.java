/*
 * Builds the form parameters for a multi-role lookup: the saved "IMAccount" value as empid and an
 * MD5 hash as hash. The hash input joins two fixed strings with today's date, the account, the
 * year and the month from DateTimeTools, so it differs per day and per account. Without
 * preferences the list is returned empty.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.utility.DateTimeTools;
import com.dorbeza.srmApp.utility.MD5;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SysGetMultiRoles 
{
	private static final String TAG = "SysGetMultiRoles";

	public List<BasicNameValuePair> requestParameter()
    {
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair> ();
        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        
        if(sharedPreferences != null)
        {
	        String IMCompanyUUID = sharedPreferences.getString("IMAccount", "");
	        params.add(new BasicNameValuePair("empid", IMCompanyUUID));
	        
	        String hash = "";
	        
	        try {                                               
				hash = MD5.HashedString("SALT_PLACEHOLDER_1"+ DateTimeTools.getTodayDate() + IMCompanyUUID + DateTimeTools.getTodayYear() + "SALT_PLACEHOLDER_2" + DateTimeTools.getTodayMonth());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
	        
	        params.add(new BasicNameValuePair("hash", hash));
        }
        return params;
    }

}
