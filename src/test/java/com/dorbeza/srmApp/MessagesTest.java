package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.dorbeza.srmApp.fragment.PushMsgListFragment;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.define.PushMessageItem;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.SrmSide;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NullStateWebViewShadow.class)
public class MessagesTest {

	@After
	public void tearDown() {
		SrmSession.end();
	}

	private MainActivity openPersonalMessages() throws Exception {
		SrmSession.login("C003", "pass9012");
		MainActivity activity = SrmSession.main().get();
		SrmSession.waitFor(() -> activity.tvPersonalMsgCount != null && PushManager.getInstance().selectArPushMessageItemsByCriteria("").size() == 1);
		activity.tvPersonalMsgCount.performClick();
		return activity;
	}

	@Test
	public void S11_thePersonalMessageCountAndButtonOpenTheTopMessages() throws Exception {
		SrmSession.login("B002", "pass5678");
		RuntimeEnvironment.getApplication().getSharedPreferences("IMInfo", 0).edit().putString("PERSONAL_MSG_LAST_CLICK_TIME", "2000/01/01 00:00:00").commit();
		MainActivity activity = SrmSession.main().get();
		SrmSession.waitFor(() -> activity.tvPersonalMsgCount != null && "2".equals(activity.tvPersonalMsgCount.getText().toString()));
		activity.tvPersonalMsgCount.performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("pushList") != null);
		assertEquals(View.GONE, activity.tvPersonalMsgCount.getVisibility());
	}

	/** The list of the selected tab (the fragment's current items). */
	private static ListView currentTab(MainActivity activity) {
		List<PushMessageItem> items = PushMsgListFragment.m_pushMessageItems;
		return items.isEmpty() ? null : SrmSession.listStarting(activity.findViewById(R.id.content_frame), items.get(0));
	}

	@Test
	public void S7_theListShowsTheBroadcastsAndLikeAndDeleteReachTheServer() throws Exception {
		MainActivity activity = openPersonalMessages();
		SrmSession.waitFor(() -> currentTab(activity) != null);
		ListView list = currentTab(activity);
		int nRows = list.getAdapter().getCount();
		PushMessageItem item = (PushMessageItem) list.getAdapter().getItem(0);
		assertEquals(item.m_strMessageId, SrmSide.broadcasts.find("C003", Integer.parseInt(item.m_strExtraId)).getString("MessageID"));
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.ib_like).performClick();
		SrmSession.waitFor(() -> SrmSide.broadcasts.likes(item.m_strMessageId).containsKey("C003"));
		row.findViewById(R.id.ib_delete).performClick();
		SrmSession.waitFor(() -> list.getAdapter().getCount() == nRows - 1);
		assertNull(SrmSide.broadcasts.find("C003", Integer.parseInt(item.m_strExtraId)));
	}
}
