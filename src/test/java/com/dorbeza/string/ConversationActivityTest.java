package com.dorbeza.string;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** 1:1 chats here are with C003: ImWebServiceApiTest reads the first A001/B002 chat on the JVM's one server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

	/** What the library reports while no screen listens: the callback's code and its data. */
	private final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
	/**
	 * The library's singleton API, shared by every test and by the screens they open.
	 */
	private final ImWebServiceApi api = ImWebServiceApi.GetApi();
	private Activity activity;

	/**
	 * Each callback queues only what the tests check: the error code for plain HTTP replies, the
	 * chat list for messages, the group ID for group views and the bytes for downloads. The search
	 * and unread callbacks queue nothing, so a reply() waiting on them would time out.
	 */
	private final OnWebServiceRequestListener listener = new OnWebServiceRequestListener() {
		public void OnHttpResponse(Byte code, String errCode, String errMsg) {
			replies.add(new Object[] { code, errCode });
		}

		public void OnMessageResponse(Byte code, String phone, int id, ArrayList<ChatItem> chats, String errCode, String errMsg) {
			replies.add(new Object[] { code, chats });
		}

		public void OnGroupMessageResponse(Byte code, String gid, ArrayList<ChatItem> chats, ArrayList<Integer> ids, int count, String errCode, String errMsg) {
			replies.add(new Object[] { code, chats });
		}

		public void OnGroupViewResponse(Byte code, String gid, String name, ArrayList<BuddyItem> members, String errCode, String errMsg) {
			replies.add(new Object[] { code, gid });
		}

		public void OnDownloadFileResponse(Byte code, String name, byte[] bytes, String errCode, String errMsg) {
			replies.add(new Object[] { code, bytes });
		}

		public void OnSearchBuddyResult(Byte code, ArrayList<BuddyItem> buddys, String errCode, String errMsg) {
		}

		public void OnCheckUnReadMsg(Byte code, ArrayList<CHKReadItem> unReads, String errCode, String errMsg) {
		}
	};

	@Before
	public void setUp() throws Exception {
		StandInServer.startForApp();
		// A bare Activity gives the library a context and the preferences it uses; no screen of
		// the app is on top.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.GetInfo().setSharedPreference(activity.getSharedPreferences(AppConfig.IM_MEMORY_TAG, Context.MODE_PRIVATE));
		// Sets the message-service, file-upload and file-download URLs on the library before any
		// test sends a request.
		UtilityMagnager.GetApi(activity).setMessageServiceSite(activity, "https://im.example/String_srm/CustMsgService/",
				"https://im.example/String_srm/FileTransfer/FileUpLoad.ashx",
				"https://im.example/String_srm/FileTransfer/FileDownload.ashx");
	}

	private Object[] reply() throws Exception {
		// Waits up to 10 seconds for the next callback; null means none came, and the assertion
		// fails with "no reply".
		Object[] r = replies.poll(10, TimeUnit.SECONDS);
		assertTrue("no reply", r != null);
		return r;
	}

	/** Logs the user in through the library with a fresh database, as a new device would. */
	private void login(String account, String password) throws Exception {
		AppConfig.GetInfo().SetActivity(activity);
		// The listener is set before the login call so that the login's callback is queued for the
		// reply() below.
		api.SetHttpReqParseListener(listener);
		api.ReSetDataBase(activity);
		api.DoLoginWithAccount(activity, account, password);
		Byte code = (Byte) reply()[0];
		// Either login success code is accepted; only the code is checked, not its payload.
		assertTrue(code == ServerRespDefine.RESP_LOGIN_SUCCESS || code == ServerRespDefine.RESP_LOGIN_SUCCESS_NEED_RESET);
	}

	/**
	 * Both the Account and NickName extras get the account or group ID; GroupType false opens a
	 * one-to-one chat, true a group chat.
	 */
	private ActivityController<ConversationActivity> open(String account, boolean group) {
		Intent intent = new Intent(activity, ConversationActivity.class);
		intent.putExtra("Account", account);
		intent.putExtra("NickName", account);
		intent.putExtra("GroupType", group);
		return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 rounds of idling and 100 ms sleep, about 10 seconds. The final call asserts
		// the condition once more, so a timeout fails here.
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	/** The newest message on the screen (the server keeps earlier tests' chats). */
	private ChatItem last(ConversationActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView_conversationlist);
		int count = list.getAdapter().getCount();
		// With zero or one row, a blank ChatItem is returned, so the waits on message text and
		// chIsSuccess keep polling instead of failing on the cast.
		return count > 1 ? (ChatItem) list.getAdapter().getItem(count - 1) : new ChatItem();
	}

	private ChatItem lastOf(Object chats) {
		ArrayList<ChatItem> list = (ArrayList<ChatItem>) chats;
		// Takes the newest entry of a callback's chat list; an empty list would throw.
		return list.get(list.size() - 1);
	}

	/** The newest message on the screen once the server has taken it. */
	private ChatItem sent(ConversationActivity screen) throws Exception {
		// Waits until the newest row's chIsSuccess is '2'.
		waitFor(() -> last(screen).chIsSuccess == '2');
		return last(screen);
	}

	private ChatItem sendText(String account, boolean group, String text) throws Exception {
		ActivityController<ConversationActivity> screen = open(account, group);
		((EditText) screen.get().findViewById(R.id.editText_edit)).setText(text);
		screen.get().findViewById(R.id.button_send).performClick();
		ChatItem item = sent(screen.get());
		// The screen is paused, stopped and destroyed before the next login resets the library's
		// database.
		screen.pause().stop().destroy();
		return item;
	}

	@Test
	public void aTextSentFromTheScreenReachesTheBuddy() throws Exception {
		login("A001", "pass1234");
		assertEquals("明天九點開會", sendText("C003", false, "明天九點開會").strMessage);

		login("C003", "pass9012");
		// Login reset the database, so the table for the chat with A001 is ensured before fetching
		// that chat from ID 0.
		UtilityMagnager.GetApi(activity).CheckChatTableIsExisted("A001");
		api.GetChatListByPhoneFromWS("A001", 0);
		ChatItem got = lastOf(reply()[1]);
		assertEquals("明天九點開會", got.strMessage);
		assertEquals("A001", got.strSayPhone);
	}

	@Test
	public void theBuddysReplyAppearsOnTheScreen() throws Exception {
		login("C003", "pass9012");
		UtilityMagnager.GetApi(activity).CheckChatTableIsExisted("A001");
		ChatItem item = new ChatItem();
		item.strSayPhone = "C003";
		item.strToPhone = "A001";
		item.strMessage = "收到，九點見";
		// The message is first stored locally under "TA001", and its row ID, cast to int, becomes
		// the sequence ID sent with it.
		item.nSeqID = (int) api.GetDataBase().InsertSendMessageContentToDB("TA001", item);
		api.SendMessageWithContent("A001", item);
		// The send must report RESP_SENDMSG_SUCCESS before A001 logs in to read it.
		assertEquals(ServerRespDefine.RESP_SENDMSG_SUCCESS, reply()[0]);

		login("A001", "pass1234");
		ActivityController<ConversationActivity> c = open("C003", false);
		ConversationActivity screen = c.get();
		waitFor(() -> "收到，九點見".equals(last(screen).strMessage));
		// The reply was said by C003, so on A001's screen it must not be marked as A001's own.
		assertTrue(!last(screen).bIsMySpeaker);
		c.pause().stop().destroy();
	}

	@Test
	public void aGroupMessageReachesEveryMember() throws Exception {
		login("A001", "pass1234");
		ArrayList<BuddyItem> members = new ArrayList<>();
		for (String account : new String[] { "B002", "C003" }) {
			BuddyItem b = new BuddyItem();
			b.strAccount = account;
			members.add(b);
		}
		api.CreateGroup("專案群組", "A001", "王小明", members);
		// CreateGroup reports through the group-view callback, whose queued payload is the new
		// group's ID.
		String gid = (String) reply()[1];
		sendText(gid, true, "大家好");

		// Each member logs in on a reset database, ensures the group table and fetches the group's
		// messages from ID 0; the newest must be A001's text.
		for (String[] user : new String[][] { { "B002", "pass5678" }, { "C003", "pass9012" } }) {
			login(user[0], user[1]);
			UtilityMagnager.GetApi(activity).CheckGroupTableIsExisted(gid);
			api.GetGroupMsgWithGroupIdFromWS(gid, 0);
			ChatItem got = lastOf(reply()[1]);
			assertEquals("大家好", got.strMessage);
			assertEquals("A001", got.strSayPhone);
		}
	}

	@Test
	public void aPictureSentFromTheScreenCanBeDownloadedByTheBuddy() throws Exception {
		File chosen = new File(activity.getCacheDir(), "chosen.jpg");
		// Writes a 4×4 JPEG and keeps its exact bytes, so the download can be compared byte for
		// byte.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", chosen);
		byte[] picture = Files.readAllBytes(chosen.toPath());
		login("A001", "pass1234");
		ActivityController<ConversationActivity> screen = open("C003", false);
		screen.get().findViewById(R.id.button_attach).performClick();
		Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		// After the picker returns, the screen must open ImagePreviewActivity with an ImagePreview
		// extra of 3.
		Intent preview = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(3, preview.getExtras().getByte("ImagePreview"));
		// Answers the preview with its own FilePath and a chosen file name, as a confirmed preview
		// would.
		shadowOf(screen.get()).receiveResult(preview, Activity.RESULT_OK,
				new Intent().putExtra("FilePath", preview.getStringExtra("FilePath")).putExtra("FileName", "20260101090000.jpg"));
		// The sent row's strFunBody holds the file name the server recorded; the buddy's copy must
		// carry the same name.
		String fileName = sent(screen.get()).strFunBody;
		screen.pause().stop().destroy();

		login("C003", "pass9012");
		UtilityMagnager.GetApi(activity).CheckChatTableIsExisted("A001");
		api.GetChatListByPhoneFromWS("A001", 0);
		ChatItem got = lastOf(reply()[1]);
		assertEquals(fileName, got.strFunBody);
		// Downloads by the chat ID and file name from the buddy's fetched row; the bytes must
		// equal the picture written above.
		api.DownloadImage(String.valueOf(got.nChatId), got.strFunBody);
		Object[] r = reply();
		assertEquals(ServerRespDefine.RESP_DOWNLOAD_IMAGE_SUCCESS, r[0]);
		assertArrayEquals(picture, (byte[]) r[1]);
	}
}
