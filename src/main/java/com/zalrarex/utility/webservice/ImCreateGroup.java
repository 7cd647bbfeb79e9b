/*
 * Builds the create-group request and decodes the server's reply into the group's id, name, member
 * count, chairman, members and update id. Both directions take their JSON keys by position from
 * REQUEST_TAG and RESPONSE_TAG, so reordering either array changes the wire format. DecodeJSON
 * reads each field only if present and leaves absent ones at their earlier values. The unique id
 * it stores is sent back by later PackageBody calls.
 */
package com.zalrarex.utility.webservice;

import android.content.SharedPreferences;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.ServerRespDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立群組
 */

class ImCreateGroup {
	// REQUEST
	private static final String[] REQUEST_TAG = { "Account", "AppId", "Guid",
			"UniqueId", "GroupName", "Members", "Account" };
	// RESPONSE
	private static final String[] RESPONSE_TAG = { "errCode", "errMsg",
			"UniqueId", "ChairmanAccount", "ChairmanNickname", "GroupAccount",
			"GroupName", "MemberCount", "Members", "Account", "Nickname",
			"UpdateId" };
	// 回應資料
	private String m_strGroupId = "";
	private String m_strGroupName = "";
	private int m_nGroupMemberCnt = 0;
	/**
	 * Starts empty and is set only from a decoded reply, so the first request from a new instance
	 * sends an empty UniqueId.
	 */
	private String m_strUniqueId = "";
	private ArrayList<BuddyItem> m_arMembers = new ArrayList<BuddyItem>();
	/**
	 * One BuddyItem is reused across decodes, and its fields are overwritten only when the reply
	 * carries them.
	 */
	private BuddyItem m_Chairman = new BuddyItem();
	private int m_nUpdateId = 0;
	private String m_strErrCode = "";
	private String m_strErrMsg = "";

	/**
	 * 建構ImCreateGroup物件
	 * 
	 */
	public ImCreateGroup() {
		super();
	}

	/**
	 * 取得回應之錯誤代碼
	 * 
	 * @return
	 */
	public String GetErrCode() {
		return m_strErrCode;
	}

	/**
	 * 取得回應之錯誤訊息
	 * 
	 * @return
	 */
	public String GetErrMsg() {
		return m_strErrMsg;
	}

	/**
	 * 取得群組成員清單
	 * 
	 * @return
	 */
	public ArrayList<BuddyItem> GetMembers() {
		return m_arMembers;
	}

	/**
	 * 取得群組群主
	 * 
	 * @return
	 */
	public BuddyItem GetChairman() {
		return m_Chairman;
	}

	/**
	 * 取得群組ID
	 * 
	 * @return
	 */
	public String GetGroupId() {
		return m_strGroupId;
	}

	/**
	 * 取得群組成員總數
	 * 
	 * @return
	 */
	public int GetGroupMemberCnt() {
		return m_nGroupMemberCnt;
	}

	/**
	 * 取得群組名稱
	 * 
	 * @return
	 */
	public String getGroupNameString() {
		return m_strGroupName;
	}

	/**
	 * 取得群組異動編號
	 * 
	 * @return
	 */
	public int GetGroupInfoUpdateId() {
		return m_nUpdateId;
	}

	/**
	 * 包裝Request Body
	 * 
	 * @param strGroupGuid
	 * @param strMessageGuid
	 * @param strGroupName
	 * @param buddys
	 * @return
	 */
	public JSONObject PackageBody(String strGroupGuid, String strMessageGuid,
			String strGroupName, ArrayList<BuddyItem> buddys) {
		JSONObject jsonSend = new JSONObject();
		JSONObject jsonbuddy = null;
		JSONArray buddy_array = new JSONArray();
		String strIMGuid = "";
		String strAppId = "";
		SharedPreferences sp = AppConfig.GetInfo().getSharedPreferences();
		// The GUID and the app id are both read only when preferences exist; otherwise both go out
		// empty.
		if (sp != null) {
			strIMGuid = sp.getString("IMGUID", "");
			strAppId = AppConfig.GetInfo().GetAppId();
		}
		try {
			// The group GUID argument is sent under the Account key, REQUEST_TAG[0].
			jsonSend.put(REQUEST_TAG[0], strGroupGuid);
			jsonSend.put(REQUEST_TAG[1], strAppId);
			jsonSend.put(REQUEST_TAG[2], strIMGuid);
			jsonSend.put(REQUEST_TAG[3], m_strUniqueId);
			jsonSend.put(REQUEST_TAG[4], strGroupName);

			// A null buddys list throws here and the Throwable catch below swallows it, so the
			// body goes out without a Members array.
			int size = buddys.size();
			for (int i = 0; i < size; i++) {
				jsonbuddy = new JSONObject();
				jsonbuddy.put(REQUEST_TAG[6], buddys.get(i).strAccount);
				buddy_array.put(jsonbuddy);
			}
			jsonSend.put(REQUEST_TAG[5], buddy_array);
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Throwable t) {
			// 其他例外忽略，回傳目前已包裝的內容
		}
		return jsonSend;
	}

	/**
	 * 解析回應JSON
	 * 
	 * @param jsonObject
	 * @return
	 */
	public Byte DecodeJSON(JSONObject jsonObject) {
		Byte respCode = ServerRespDefine.RESP_CREATE_GROUP_SUCCESS;
		// errCode and errMsg are reset for each response.
		m_strErrCode = "";
		m_strErrMsg = "";
		try {
			// A reply without errCode counts as success.
			if (jsonObject.has(RESPONSE_TAG[0])) {
				m_strErrCode = jsonObject.getString(RESPONSE_TAG[0]);
			}

			if (jsonObject.has(RESPONSE_TAG[1])) {
				m_strErrMsg = jsonObject.getString(RESPONSE_TAG[1]);
			}

			if (m_strErrCode.length() > 0) {
				respCode = ServerRespDefine.RESP_CREATE_GROUP_ERROR;
			} else {
				if (jsonObject.has(RESPONSE_TAG[11])) {
					m_nUpdateId = jsonObject.getInt(RESPONSE_TAG[11]);
				}

				if (jsonObject.has(RESPONSE_TAG[2])) {
					m_strUniqueId = jsonObject.getString(RESPONSE_TAG[2]);
				}

				if (jsonObject.has(RESPONSE_TAG[3])) {
					m_Chairman.strAccount = jsonObject
							.getString(RESPONSE_TAG[3]);
				}

				if (jsonObject.has(RESPONSE_TAG[4])) {
					m_Chairman.strNickName = jsonObject
							.getString(RESPONSE_TAG[4]);
				}
				// Marked as chairman even when neither chairman key was present.
				m_Chairman.bIsChairman = true;

				if (jsonObject.has(RESPONSE_TAG[5])) {
					m_strGroupId = jsonObject.getString(RESPONSE_TAG[5]);
				}

				if (jsonObject.has(RESPONSE_TAG[6])) {
					m_strGroupName = jsonObject.getString(RESPONSE_TAG[6]);
				}

				if (jsonObject.has(RESPONSE_TAG[7])) {
					// MemberCount is read as a string, so a JSON number 12 becomes '12' and then
					// 12. An empty string gives 0, while a non-numeric string raises
					// NumberFormatException, which neither catch below handles.
					String tmp = jsonObject.getString(RESPONSE_TAG[7]);
					if (tmp != null && tmp.length() > 0) {
						m_nGroupMemberCnt = Integer.valueOf(tmp);
					} else {
						m_nGroupMemberCnt = 0;
					}
				}

				// 有成員資料就放入
				m_arMembers.clear();
				// An absent or null Members entry leaves the list empty after the clear above.
				if (jsonObject.has(RESPONSE_TAG[8])) {
					if (!jsonObject.isNull(RESPONSE_TAG[8])) {
						JSONArray fans = jsonObject
								.getJSONArray(RESPONSE_TAG[8]);
						int count = fans.length();
						JSONObject jsonDetail = null;
						for (int i = 0; i < count; i++) {
							jsonDetail = fans.getJSONObject(i);
							BuddyItem buddyItem = new BuddyItem();
							// Missing Account or Nickname keys leave that BuddyItem's defaults in
							// place.
							if (jsonDetail.has(RESPONSE_TAG[9])) {
								buddyItem.strAccount = jsonDetail
										.getString(RESPONSE_TAG[9]);
							}
							if (jsonDetail.has(RESPONSE_TAG[10])) {
								buddyItem.strNickName = jsonDetail
										.getString(RESPONSE_TAG[10]);
							}
							m_arMembers.add(buddyItem);
						}
					}
				}
			}
		} catch (NullPointerException ne) {
			// A null jsonObject fails at the first has() call and is reported as a create error
			// with the generic network text.
			respCode = ServerRespDefine.RESP_CREATE_GROUP_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			ne.printStackTrace();
		} catch (JSONException je) {
			respCode = ServerRespDefine.RESP_CREATE_GROUP_ERROR;
			m_strErrMsg = ServerRespDefine.NETWORK_ERROR_MSG;
			je.printStackTrace();
		}
		return respCode;
	}
}
