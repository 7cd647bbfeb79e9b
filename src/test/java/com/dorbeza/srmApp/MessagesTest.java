/*
 * Robolectric tests of the personal message list, replies, likes, gifts, links, colouring and
 * deletion, each run against data that SrmSide holds. openPersonalMessages signs in and opens
 * MainActivity. It waits until PushManager holds as many items as the account has broadcasts, then
 * opens the list. currentTab finds the list whose first item is the fragment's first item, and
 * openReplies opens the replies of that first row. Each test checks both what the views show and
 * what reached the server side.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeza.srmApp.fragment.PushMsgListFragment;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SrmSide;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@After
	public void tearDown() {
		SrmSession.end();
	}

	/**
	 * The wait needs both the count view and a local store that holds every broadcast newer than 0
	 * for the account. Clicking the count then opens the list, and the second wait lasts until
	 * currentTab finds it.
	 */
	private MainActivity openPersonalMessages(String strAccount, String strPassword) throws Exception {
		SrmSession.login(strAccount, strPassword);
		MainActivity activity = SrmSession.main().get();
		SrmSession.waitFor(() -> activity.tvPersonalMsgCount != null
				&& PushManager.getInstance().selectArPushMessageItemsByCriteria("").size() == SrmSide.broadcasts.newer(strAccount, 0).size());
		activity.tvPersonalMsgCount.performClick();
		SrmSession.waitFor(() -> currentTab(activity) != null);
		return activity;
	}

	/** Opens the replies of the first message of the selected tab. */
	private PushMessageItem openReplies(MainActivity activity) throws Exception {
		ListView list = currentTab(activity);
		// The row for position 0 is built straight from the adapter, without a convertView, rather
		// than taken from the laid-out ListView. Its reply button is then clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ib_reply).performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("messageReply") != null);
		// Returns the item behind the row whose replies were opened.
		return (PushMessageItem) list.getAdapter().getItem(0);
	}

	@Test
	public void aPostedReplyAppearsInTheListAndTheCount() throws Exception {
		MainActivity activity = openPersonalMessages("B002", "pass5678");
		PushMessageItem item = openReplies(activity);
		// The reply count on the server is taken before posting, so the new reply is expected at
		// index nReplies.
		int nReplies = SrmSide.broadcasts.replies(item.m_strMessageId).size();
		((EditText) activity.findViewById(R.id.editText_reply)).setText("收到，謝謝");
		activity.findViewById(R.id.imageButton_sendreply).performClick();
		ListView replies = (ListView) activity.findViewById(R.id.listView_reply);
		// The reply list must grow by exactly one row.
		SrmSession.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == nReplies + 1);
		// The server holds the reply URL-encoded, so it is decoded as UTF-8 before comparing. The
		// local item's reply count must also go up by one.
		assertEquals("收到，謝謝", URLDecoder.decode(SrmSide.broadcasts.replies(item.m_strMessageId).get(nReplies).getString("Response"), "UTF-8"));
		assertEquals(nReplies + 1, PushManager.getInstance().selectPushMessageItemById(item.m_strMessageId).m_iReplyCounts);
	}

	@Test
	public void theLikeListShowsWhoLiked() throws Exception {
		MainActivity activity = openPersonalMessages("B002", "pass5678");
		PushMessageItem item = (PushMessageItem) currentTab(activity).getAdapter().getItem(0);
		// The like is added on the server side before the replies open, so the like list fetched
		// later includes C003.
		SrmSide.broadcasts.likes(item.m_strMessageId).put("C003", "2026/12/17 PM 15:00:00");
		openReplies(activity);
		activity.findViewById(R.id.textView_likeAccs).performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("messageLike") != null);
		SrmSession.waitFor(() -> ((ListView) activity.findViewById(R.id.listView_like)).getAdapter() != null);
		ListView likes = (ListView) activity.findViewById(R.id.listView_like);
		// The last row is checked, because the added like is expected to come last.
		View row = likes.getAdapter().getView(likes.getAdapter().getCount() - 1, null, likes);
		assertEquals("林志豪", ((TextView) row.findViewById(R.id.textView_username)).getText().toString());
	}

	@Test
	public void thePersonalMessageCountAndButtonOpenTheTopMessages() throws Exception {
		SrmSession.login("B002", "pass5678");
		// An old last-click time makes B002's messages count as unread, so the badge reads "2".
		// After it is clicked, the list opens and the badge is hidden.
		RuntimeEnvironment.getApplication().getSharedPreferences("IMInfo", 0).edit().putString("PERSONAL_MSG_LAST_CLICK_TIME", "2000/01/01 00:00:00").commit();
		MainActivity activity = SrmSession.main().get();
		SrmSession.waitFor(() -> activity.tvPersonalMsgCount != null && "2".equals(activity.tvPersonalMsgCount.getText().toString()));
		activity.tvPersonalMsgCount.performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("pushList") != null);
		assertEquals(View.GONE, activity.tvPersonalMsgCount.getVisibility());
	}

	/** The list of the selected tab (the fragment's current items). */
	private static ListView currentTab(MainActivity activity) {
		// The fragment's static item list is empty until messages load. Returning null then makes
		// waitFor keep polling.
		List<PushMessageItem> items = PushMsgListFragment.m_pushMessageItems;
		// listStarting picks the ListView under content_frame whose first item is this one.
		return items.isEmpty() ? null : SrmSession.listStarting(activity.findViewById(R.id.content_frame), items.get(0));
	}

	@Test
	public void theGiftButtonsOfARowAndOfItsDetailOpenTheGiftPageForTheReceiver() throws Exception {
		// A new server is started before the message below is posted for C003.
		StandInServer.startForApp();
		// The title starts with a #{…} code. The gift page's URL must then carry receiver=A001abc.
		SrmSide.broadcasts.post("C003", "#{AB0A001abc}年終感謝", "<p>謝謝</p>", "1001");
		MainActivity activity = openPersonalMessages("C003", "pass9012");
		ListView list = currentTab(activity);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ib_gift).performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("sendGift") != null);
		assertTrue(activity.getFragmentManager().findFragmentByTag("sendGift").getArguments().getString("WEBVIEW_URL").contains("receiver=A001abc"));
		activity.onBackPressed();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("sendGift") == null);
		// A row click opens the message detail. Its own gift button must open the same sendGift
		// page.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("messageDetail") != null);
		activity.getFragmentManager().findFragmentByTag("messageDetail").getView().findViewById(R.id.ib_gift).performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("sendGift") != null);
	}

	@Test
	public void aMessageLinkGetsTheAccountOnlyOnTheAppsServer() throws Exception {
		MainActivity activity = openPersonalMessages("A001", "pass1234");
		PushMsgListFragment messages = (PushMsgListFragment) activity.getFragmentManager().findFragmentByTag("pushList");
		// The link's #{empid} and #{hash} placeholders stay as they are when the host is
		// "localhost". They are filled with A001 and a hash only when the host is the app server's
		// own address.
		String strLink = System.getProperty(StandInServer.PROPERTY) + "/web/browse?empid=#{empid}&hash=#{hash}";
		messages.openBrowser(strLink.replace("127.0.0.1", "localhost"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("empid=#{empid}&hash=#{hash}"));
		messages.openBrowser(strLink);
		String strOwn = shadowOf(activity).getNextStartedActivity().getDataString();
		assertTrue(strOwn.contains("empid=A001&hash=") && !strOwn.contains("#{"));
	}

	@Test
	public void theListShowsTheBroadcastsAndLikeAndDeleteReachTheServer() throws Exception {
		StandInServer.startForApp();
		// The title carries two #{…} colour codes. The row must show the text without them and
		// colour one word for each code.
		SrmSide.broadcasts.post("C003", "#{00a02hr}#{02b02news}人事新聞：新制上路", "<p>新制一月起實施</p>", "1001");
		MainActivity activity = openPersonalMessages("C003", "pass9012");
		ListView list = currentTab(activity);
		int nRows = list.getAdapter().getCount();
		PushMessageItem item = (PushMessageItem) list.getAdapter().getItem(0);
		// The item's m_strExtraId, read as an int, must find the same MessageID on the server
		// side.
		assertEquals(item.m_strMessageId, SrmSide.broadcasts.find("C003", Integer.parseInt(item.m_strExtraId)).getString("MessageID"));
		View row = list.getAdapter().getView(0, null, list);
		// Each colour code colours its own words of the text without the codes.
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.textViewContent)).getText();
		assertEquals("人事新聞：新制上路", title.toString());
		Set<String> words = new TreeSet<>();
		// The coloured words are collected into a TreeSet, so the comparison below uses sorted
		// order.
		for (ForegroundColorSpan colour : title.getSpans(0, title.length(), ForegroundColorSpan.class))
			words.add(title.subSequence(title.getSpanStart(colour), title.getSpanEnd(colour)).toString());
		assertEquals("[人事, 新聞]", words.toString());
		// The like must reach the server. Then the delete button must remove one row locally and
		// the message from the server.
		row.findViewById(R.id.ib_like).performClick();
		SrmSession.waitFor(() -> SrmSide.broadcasts.likes(item.m_strMessageId).containsKey("C003"));
		row.findViewById(R.id.ib_delete).performClick();
		SrmSession.waitFor(() -> list.getAdapter().getCount() == nRows - 1);
		assertNull(SrmSide.broadcasts.find("C003", Integer.parseInt(item.m_strExtraId)));
	}
}
