/*
 * Exercises ImWebServiceApi against StandInServer without any screen. setUp points AppConfig and
 * the message-service addresses at the server, calls ReSetDataBase, and registers a listener that
 * puts selected callback arguments into replies. Requests answer asynchronously, so each test
 * calls an api method and then blocks in reply for the next recorded callback. The tests cover a
 * message sent by one account and read by another, a group's update id growing after a change, and
 * an error reply arriving with its error code.
 */
package com.zalrarex.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dorbeza.string.ui.manager.UtilityMagnager;
import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.CHKReadItem;
import com.zalrarex.utility.define.ChatItem;
import com.zalrarex.utility.define.ServerRespDefine;
import com.zalrarex.utility.listener.OnWebServiceRequestListener;
import com.zalrarex.utility.webservice.ImWebServiceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImWebServiceApiTest {

	/** Each reply the library reports: the callback's arguments. */
	private final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
	private final ImWebServiceApi api = ImWebServiceApi.GetApi();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandInServer.startForApp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.GetInfo().SetActivity(activity);
		AppConfig.GetInfo().setSharedPreference(activity.getSharedPreferences(AppConfig.IM_MEMORY_TAG, Context.MODE_PRIVATE));
		UtilityMagnager.GetApi(activity).setMessageServiceSite(activity, "https://im.example/String_srm/CustMsgService/",
				"https://im.example/String_srm/FileTransfer/FileUpLoad.ashx",
				"https://im.example/String_srm/FileTransfer/FileDownload.ashx");
		api.ReSetDataBase(activity);
		api.SetHttpReqParseListener(new OnWebServiceRequestListener() {
			// Login and other plain replies record the response code at index 0 and the error code
			// at index 1.
			public void OnHttpResponse(Byte code, String errCode, String errMsg) {
				replies.add(new Object[] { code, errCode });
			}

			// Message fetches record the code and the fetched ChatItem list, which is cast back to
			// that list type at index 1.
			public void OnMessageResponse(Byte code, String phone, int id, ArrayList<ChatItem> chats, String errCode, String errMsg) {
				replies.add(new Object[] { code, chats });
			}

			// Callbacks that record nothing never fill replies, so a test waiting on one of them
			// would fail after the 10-second timeout.
			public void OnSearchBuddyResult(Byte code, ArrayList<BuddyItem> buddys, String errCode, String errMsg) {
			}

			public void OnDownloadFileResponse(Byte code, String path, byte[] bytes, String errCode, String errMsg) {
			}

			public void OnCheckUnReadMsg(Byte code, ArrayList<CHKReadItem> unReads, String errCode, String errMsg) {
			}

			// Group replies record code, group id and error code, so index 1 is the new group id
			// and index 2 the error code.
			public void OnGroupViewResponse(Byte code, String gid, String name, ArrayList<BuddyItem> members, String errCode, String errMsg) {
				replies.add(new Object[] { code, gid, errCode });
			}

			public void OnGroupMessageResponse(Byte code, String gid, ArrayList<ChatItem> chats, ArrayList<Integer> ids, int count, String errCode, String errMsg) {
			}
		});
	}

	private Object[] reply() throws Exception {
		// Waits at most 10 seconds; a null result means no callback arrived, and the test fails
		// with "no reply".
		Object[] r = replies.poll(10, TimeUnit.SECONDS);
		assertTrue("no reply", r != null);
		return r;
	}

	private void login(String account, String password) throws Exception {
		api.DoLoginWithAccount(activity, account, password);
		Byte code = (Byte) reply()[0];
		// Both login-success codes are accepted, so an account flagged
		// RESP_LOGIN_SUCCESS_NEED_RESET still counts as logged in.
		assertTrue(code == ServerRespDefine.RESP_LOGIN_SUCCESS || code == ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET);
	}

	@Test
	public void aMessageSentByOneUserReachesTheOther() throws Exception {
		login("A001", "pass1234");
		IMDatabase db = api.GetDataBase();
		// B002's conversation table must exist before the outgoing message is inserted into it.
		// The insert's returned row id becomes the message's nSeqID.
		db.CreateConversationTable(db.GetChatTableName("B002"));
		ChatItem item = new ChatItem();
		item.strSayPhone = "A001";
		item.strToPhone = "B002";
		item.strMessage = "明天九點開會";
		item.nSeqID = (int) db.InsertSendMessageContentToDB(db.GetChatTableName("B002"), item);
		api.SendMessageWithContent("B002", item);
		assertEquals(ServerRespDefine.RESP_SENDMSG_SUCCESS, reply()[0]);

		// Logging in as B002 reuses the same api and database object, so an A001 conversation
		// table is created before fetching from that account.
		login("B002", "pass5678");
		db.CreateConversationTable(db.GetChatTableName("A001"));
		// Fetches A001's messages starting from 0, and the first returned item must be the one
		// just sent.
		api.GetChatListByPhoneFromWS("A001", 0);
		Object[] r = reply();
		assertEquals(ServerRespDefine.RESP_GETMSG_SUCCESS, r[0]);
		ChatItem got = ((ArrayList<ChatItem>) r[1]).get(0);
		assertEquals("明天九點開會", got.strMessage);
		assertEquals("A001", got.strSayPhone);
	}

	@Test
	public void aGroupChangeBumpsItsUpdateId() throws Exception {
		login("A001", "pass1234");
		BuddyItem b = new BuddyItem();
		b.strAccount = "B002";
		ArrayList<BuddyItem> members = new ArrayList<>();
		members.add(b);
		api.CreateGroup("專案群組", "A001", "王小明", members);
		// CreateGroup answers through OnGroupViewResponse, whose recorded entry 1 is the new group
		// id.
		String gid = (String) reply()[1];
		api.GetGroupInfoFromWS(gid);
		assertEquals(ServerRespDefine.RESP_GET_GROUPINFO_SUCCESS, reply()[0]);
		// Records the locally stored update id after fetching the group info, so the change below
		// can be compared against it.
		int before = api.GetDataBase().GetGroupInfoUpdateId(gid);

		BuddyItem c = new BuddyItem();
		c.strAccount = "C003";
		ArrayList<BuddyItem> add = new ArrayList<>();
		add.add(c);
		// Adds C003 to the group and removes nobody.
		api.UpdateGroupToWS(gid, "專案群組", add, new ArrayList<BuddyItem>());
		assertEquals(ServerRespDefine.RESP_UPDATE_GROUP_SUCCESS, reply()[0]);
		assertTrue(api.GetDataBase().GetGroupInfoUpdateId(gid) > before);
	}

	@Test
	public void anErrorReplyIsReportedAsAnError() throws Exception {
		login("A001", "pass1234");
		// GRP999 is not a group on the server, so the reply must come back as
		// RESP_UPDATE_GROUP_ERROR with error code 0003 at index 2.
		api.UpdateGroupToWS("GRP999", "無此群組", new ArrayList<BuddyItem>(), new ArrayList<BuddyItem>());
		Object[] r = reply();
		assertEquals(ServerRespDefine.RESP_UPDATE_GROUP_ERROR, r[0]);
		assertEquals("0003", r[2]);
	}
}
