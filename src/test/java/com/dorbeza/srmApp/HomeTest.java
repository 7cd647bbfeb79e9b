/*
 * Robolectric tests of MainActivity's home page after SrmSession signs B002 in. home waits until
 * the push title shows text. rows collects, by name, every view tagged with an IndexMenuItem, and
 * find returns the first view of a given type in depth-first order. The tests click menu rows and
 * main messages, then wait for fragments by tag and check the WEBVIEW_URL argument they were
 * given. They also check the rotation timer across pause and resume, and that a message's detail
 * loads the content SrmSide holds for it.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbeza.srmApp.fragment.AppHomeFragment;
import com.dorbeza.srmApp.utility.define.IndexMenuItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.SrmSide;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		// Ends the session that each test opens through SrmSession.login and main.
		SrmSession.end();
	}

	/**
	 * A depth-first walk from view. In the LinkedHashMap, a later row with the same name replaces
	 * the earlier view but keeps the name's first position.
	 */
	private static void rows(View view, Map<String, View> found) {
		if (view.getTag() instanceof IndexMenuItem)
			found.put(((IndexMenuItem) view.getTag()).getName(), view);
		// The loop condition checks for ViewGroup, so a leaf view ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			rows(((ViewGroup) view).getChildAt(i), found);
	}

	/**
	 * The view itself is tested before its children. The result is null when nothing in the tree
	 * has the type.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T t = find(((ViewGroup) view).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	private MainActivity home() throws Exception {
		SrmSession.login("B002", "pass5678");
		MainActivity activity = SrmSession.main().get();
		// A non-empty push title is the sign that the home data has arrived.
		SrmSession.waitFor(() -> ((TextView) activity.findViewById(R.id.textViewPushTitle)).getText().length() > 0);
		return activity;
	}

	@Test
	public void mainMessagesAndBlockRowsOpenTheirTargets() throws Exception {
		MainActivity activity = home();
		// B002's main messages (types 1001 and 2001 with media), shown in turn
		assertEquals(2, AppHomeFragment.mainMessages.size());
		assertTrue(Arrays.asList("公司新聞：新廠落成", "人事公告：年終尾牙報名開始").contains(((TextView) activity.findViewById(R.id.textViewPushTitle)).getText().toString()));
		Map<String, View> found = new LinkedHashMap<>();
		rows(activity.findViewById(R.id.layout_menu_line), found);
		assertTrue(found.keySet().containsAll(Arrays.asList("人事公告", "公司新聞", "業務通知", "員工查詢", "訊息瀏覽", "企業頻道")));
		found.get("人事公告").performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("pushList") != null);
		// Going back pops the push list before the next row is clicked.
		activity.onBackPressed();
		found.get("企業頻道").performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("channel") != null);
		Map<String, View> channel = new LinkedHashMap<>();
		rows(activity.getFragmentManager().findFragmentByTag("channel").getView(), channel);
		// The keySet's toString follows insertion order, so this also checks the order of the
		// channel rows.
		assertEquals("[頻道公告, 頻道網頁]", channel.keySet().toString());
		channel.get("頻道網頁").performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("service") != null);
		assertTrue(activity.getFragmentManager().findFragmentByTag("service").getArguments().getString("WEBVIEW_URL").contains("/web/browse?empid=B002"));
		// Two presses pop the service page and then the channel page.
		activity.onBackPressed();
		activity.onBackPressed();
		found.get("員工查詢").performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("service") != null);
		assertTrue(activity.getFragmentManager().findFragmentByTag("service").getArguments().getString("WEBVIEW_URL").contains("/web/search?empid=B002"));
	}

	@Test
	public void aRedrawWhilePausedLeavesTheRotationTimerToResume() throws Exception {
		SrmSession.login("B002", "pass5678");
		// The controller is kept, rather than only the activity, so the test can drive pause and
		// resume.
		ActivityController<MainActivity> controller = SrmSession.main();
		SrmSession.waitFor(() -> ((TextView) controller.get().findViewById(R.id.textViewPushTitle)).getText().length() > 0);
		AppHomeFragment home = null;
		// If there is more than one AppHomeFragment, the last one in the list is taken.
		for (Fragment f : controller.get().getFragmentManager().getFragments())
			home = f instanceof AppHomeFragment ? (AppHomeFragment) f : home;
		// timer is a private field, so it is read through reflection.
		Field timer = AppHomeFragment.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// A redraw while the activity is paused must leave timer null. Resuming must then create
		// it.
		controller.pause();
		home.drawLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(timer.get(home));
		controller.resume();
		assertNotNull(timer.get(home));
	}

	@Test
	public void aMainMessageOpensItsDetailWithItsContent() throws Exception {
		MainActivity activity = home();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.lobby_viewpager);
		// Clicks the first page of the message pager.
		pager.getChildAt(0).performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("pushDetail") != null);
		Fragment detail = activity.getFragmentManager().findFragmentByTag("pushDetail");
		WebView web = find(detail.getView(), WebView.class);
		SrmSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String strContent = "";
		// Looks up the expected content through the detail's messageId argument. If no chat
		// matches, strContent stays empty and the final assertion fails.
		for (JSONObject c : SrmSide.broadcasts.chats)
			if (c.getString("MessageID").equals(detail.getArguments().getString("messageId")))
				strContent = c.getString("Content");
		assertTrue(strContent.length() > 0 && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(strContent));
	}
}
