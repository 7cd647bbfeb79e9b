/*
 * Drives ImMainActivity's chat list, buddy list and broadcast screens against the server through
 * the ImApp helper. Each test seeds server data with ImApp.as or ImApp.send and opens the main
 * screen already logged in through ImApp.loggedIn. It then waits with ImApp.waitFor until the
 * background-loaded lists show the expected rows, and acts on them by clicks, long presses and
 * handler messages. row and title find an item's adapter position, and longPressAndChoose picks an
 * entry from the context dialog. ImApp.close runs after every test.
 */
package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.utility.define.BuddyItem;
import com.zalrarex.utility.define.LastMsgItem;
import com.zalrarex.utility.define.NotifyItem;
import com.zalrarex.utility.define.PushItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImMainActivityTest {

	@After
	public void tearDown() {
		ImApp.close();
	}

	/**
	 * Returns the first adapter position whose LastMsgItem or BuddyItem carries this account, or
	 * -1 if there is none. Because && binds tighter than ||, the condition reads as two
	 * alternatives, and items of any other type are skipped. Group rows match too, since a group's
	 * BuddyItem account is its group id, as with gid below.
	 */
	private static int row(AdapterView<?> list, String account) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof LastMsgItem && ((LastMsgItem) item).strAccount.equals(account)
					|| item instanceof BuddyItem && ((BuddyItem) item).strAccount.equals(account))
				return i;
		}
		return -1;
	}

	/**
	 * Calls the list's long-click listener directly with no view, passing pos as both position and
	 * id. It then clicks entry choice, counted from 0, in the latest AlertDialog, which must be
	 * the menu the listener showed.
	 */
	private static void longPressAndChoose(AdapterView<?> list, int pos, int choice) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	@Test
	public void theChatListShowsConversationsWithUnreadCountsAndDeletesOne() throws Exception {
		// B002 sends two messages to C003 and A001 sends one, so C003 should see unread counts of
		// 2 and 1.
		for (String text : new String[] { "早安", "午安" })
			ImApp.as("B002", "pass5678", "SendMsg", new JSONObject().put("ToPhone", "C003").put("Content", text).put("UniqueId", text));
		ImApp.as("A001", "pass1234", "SendMsg", new JSONObject().put("ToPhone", "C003").put("Content", "晚安，\"明天見\"").put("UniqueId", "u3"));
		ImMainActivity main = ImApp.loggedIn("C003", "pass9012");
		ListView list = main.findViewById(R.id.listview_chatslist);
		// The chat list fills in the background, so the test waits until both senders' rows
		// appear.
		ImApp.waitFor("chats", () -> row(list, "B002") >= 0 && row(list, "A001") >= 0);

		LastMsgItem b = (LastMsgItem) list.getAdapter().getItem(row(list, "B002"));
		assertEquals("陳美玲", b.strSayNickname);
		// A conversation row shows the newest message, the second of B002's two.
		assertEquals("午安", b.strContent);
		assertEquals("2", ((TextView) list.getAdapter().getView(row(list, "B002"), null, list).findViewById(R.id.textView_unreadcount)).getText().toString());
		assertEquals(1, ((LastMsgItem) list.getAdapter().getItem(row(list, "A001"))).nUnreadCount);
		// The search field is not inside the list's own view tree, so this walks up through the
		// parents to the first ancestor that contains it.
		View view = list;
		while (view.findViewById(R.id.edittext_search) == null)
			view = (View) view.getParent();
		EditText search = view.findViewById(R.id.edittext_search);
		// Filtering on text with embedded quotes must still match A001's message, which then takes
		// position 0.
		search.setText("\"明天見\"");
		assertEquals(0, row(list, "A001"));
		search.setText("");

		// Entry 1 of the long-press menu deletes the conversation. The server is then asked,
		// through GetNewMsgBuddy, whether B002 still appears as a sender.
		longPressAndChoose(list, row(list, "B002"), 1);
		ImApp.waitFor("deleted", () -> row(list, "B002") < 0);
		assertFalse(ImApp.mine("GetNewMsgBuddy", new JSONObject()).toString().contains("\"SayPhone\":\"B002\""));
	}

	@Test
	public void theBuddyListShowsGroupsAndBuddiesAndDeletesOneOnTheServer() throws Exception {
		// A001 adds B002 as a buddy, and C003 creates a group with A001 as a member. The group id
		// from the CreateGroup reply locates the group's row.
		ImApp.as("A001", "pass1234", "AddBuddy", new JSONObject().put("Buddys", new JSONArray().put(new JSONObject().put("Phone", "B002"))));
		String gid = ImApp.as("C003", "pass9012", "CreateGroup", new JSONObject().put("GroupName", "採購週會").put("UniqueId", "")
				.put("Members", new JSONArray().put(new JSONObject().put("Account", "A001")))).getString("GroupAccount");
		ImMainActivity main = ImApp.loggedIn("A001", "pass1234");
		main.findViewById(R.id.layout_buddylist).performClick();
		ExpandableListView list = main.findViewById(R.id.expandableListView_buddylist);
		ImApp.waitFor("buddies", () -> row(list, "B002") >= 0 && row(list, gid) >= 0);

		assertEquals("採購週會", ((BuddyItem) list.getAdapter().getItem(row(list, gid))).strNickName);
		// The group sits under header 0 and the buddy under header 1 of the expandable list.
		assertEquals(0, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(row(list, gid))));
		assertEquals("陳美玲", ((BuddyItem) list.getAdapter().getItem(row(list, "B002"))).strNickName);
		assertEquals(1, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(row(list, "B002"))));
		// Flat position 0 is the first header row, and the listener declines it by returning
		// false, so no menu opens.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

		longPressAndChoose(list, row(list, "B002"), 1);
		ImApp.waitFor("deleted", () -> row(list, "B002") < 0);
		assertFalse(ImApp.mine("GetBuddy", new JSONObject()).toString().contains("B002"));
	}

	@Test
	public void aBroadcastPushOpensTheBroadcastListAndOneOpensWithItsContent() throws Exception {
		// Posts a type 2001 broadcast to A001 through the back-office endpoint before login, so it
		// is present when the broadcast list loads.
		ImApp.send("/backoffice/broadcast", new JSONObject().put("account", "A001").put("title", "年終盤點").put("content", "<p>十二月三十日盤點</p>")
				.put("type", "2001").toString().getBytes("UTF-8"));
		ImMainActivity main = ImApp.loggedIn("A001", "pass1234");
		NotifyItem push = new NotifyItem();
		// A NotifyItem with push type 4, delivered as the Extras of a new intent, makes the main
		// screen open its broadcast list.
		push.nPushType = 4;
		ImApp.main.newIntent(new Intent().putExtra("Extras", push));
		ImApp.waitFor("broadcasts", () -> main.findViewById(R.id.listview_pushmsg) != null && title((ListView) main.findViewById(R.id.listview_pushmsg)) >= 0);
		ListView list = main.findViewById(R.id.listview_pushmsg);
		int pos = title(list);
		View decor = main.getWindow().getDecorView();
		// Measures and lays out the window at its current size so the list creates child views.
		// performItemClick needs the child at pos minus the first visible position.
		decor.measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(decor.getHeight(), MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		// A broadcast's content is shown through loadDataWithBaseURL on a WebView, so the test
		// waits until that shadow records a load.
		ImApp.waitFor("content", () -> main.findViewById(R.id.webView_content) != null
				&& shadowOf((WebView) main.findViewById(R.id.webView_content)).getLastLoadDataWithBaseURL() != null);
		assertEquals("年終盤點", ((TextView) main.findViewById(R.id.textView_msg)).getText().toString());
		assertTrue(shadowOf((WebView) main.findViewById(R.id.webView_content)).getLastLoadDataWithBaseURL().data.contains("十二月三十日盤點"));
	}

	@Test
	public void aBroadcastThatCannotBeReadShowsTheServersMessage() throws Exception {
		ImMainActivity main = ImApp.loggedIn("A001", "pass1234");
		// Posts message 203 to the activity's handler with a CHATID that matches no broadcast. The
		// wait passes once an alert shows the server's reply text.
		Message open = main.m_ActivityHandler.obtainMessage(203);
		open.getData().putInt("CHATID", 987654);
		open.sendToTarget();
		ImApp.waitFor("the server's message", () -> ImApp.alert("查無此訊息") != null);
	}

	/**
	 * Returns the first position whose PushItem title is the posted broadcast's, or -1. Every
	 * adapter item is cast to PushItem.
	 */
	private static int title(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("年終盤點".equals(((PushItem) list.getAdapter().getItem(i)).strTitle))
				return i;
		return -1;
	}
}
