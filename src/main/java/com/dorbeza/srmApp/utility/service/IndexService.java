/*
 * Fetches the index menu JSON for the stored account and returns the raw text only when the server
 * reports success.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.URLDefine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IndexService {

	public String getMenu() {
		List<BasicNameValuePair> list=new ArrayList<>();
		SharedPreferences spRead = AppConfig.GetInfo().getSharedPreferences();
		// Without preferences, no parameters are posted at all.
		if (spRead != null) {
			list.add(new BasicNameValuePair("userid", spRead.getString("IMAccount", "")));
			list.add(new BasicNameValuePair("locale", GlobalValue.getStrLanguageCountry()));
			list.add(new BasicNameValuePair("guid", spRead.getString("IMPassword", "")));
			list.add(new BasicNameValuePair("app", AppConfig.GetInfo().GetAppNameSpace()));
		}
		String Result= HttpRequest.sendRequestBackWithString(URLDefine.getIndexMenuURL(),list);
		try{
			JSONObject json= new JSONObject(Result);
			// The key is spelled errCde here. A missing key, a non-numeric value or an unparsable
			// reply throws and gives null, as does any non-zero code.
			int indexCode=json.getInt("errCde");
			if(indexCode==0)
			{
				return Result.trim();
			}
			else
			{
				return null;
			}
		}catch (Exception e){
			return null;
		}

	}

}
