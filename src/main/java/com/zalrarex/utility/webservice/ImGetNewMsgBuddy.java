package com.zalrarex.utility.webservice;

import com.dorbeza.srmApp.utility.service.ImMessageListFromWS;
import com.zalrarex.utility.define.ServerRespDefine;

import org.json.JSONObject;

/**
 * GetNewMsgBuddy for the library. The request and reply are those of ImMessageListFromWS; an empty
 * list is a success here, so that the message list is cleared.
 */
class ImGetNewMsgBuddy extends ImMessageListFromWS {

	@Override
	public Byte DecodeJSON(JSONObject jo) {
		Byte bResult = super.DecodeJSON(jo);
		return bResult == ServerRespDefine.RESP_DO_NOTHING ? ServerRespDefine.RESP_GET_MSGLIST_SUCCESS : bResult;
	}
}
