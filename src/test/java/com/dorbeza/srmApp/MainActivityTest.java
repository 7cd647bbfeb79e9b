/*
 * Robolectric tests of MainActivity after SrmSession signs in A001 or B002. Tests poll through
 * SrmSession.waitFor for views, fragments or data that SrmSide holds. They cover the tab labels
 * and the exit dialog on back, and the screen event the server records for the My tab. They also
 * cover the upgrade dialog for an old version, a pop-up for a server-side instant message, and the
 * gift badge and gift page. Finally, they check that an old message is removed on the next start.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeza.srmApp.TabViewLib.TabView;
import com.dorbeza.srmApp.fragment.PushMsgDetailDialogFragment;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.string.dialog.ExitApp_Dialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.SrmSide;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		SrmSession.end();
	}

	@Test
	public void tabsFromTheMenuAndBackAsksToExit() throws Exception {
		SrmSession.login("B002", "pass5678");
		MainActivity activity = SrmSession.main().get();
		TabView tabs = (TabView) activity.findViewById(R.id.tabView);
		StringBuilder labels = new StringBuilder();
		// Each tab is a LinearLayout whose second child is the label. The labels are joined with a
		// trailing comma.
		for (int i = 0; i < tabs.getChildCount(); i++)
			labels.append(((TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(1)).getText()).append(',');
		assertEquals("首頁,績效,我的,", labels.toString());
		activity.onBackPressed();
		// Back on the main screen shows an ExitApp_Dialog that stays open.
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitApp_Dialog && exit.isShowing());
	}

	@Test
	public void openingMyPageRecordsItsScreenOnTheServer() throws Exception {
		SrmSession.login("B002", "pass5678");
		MainActivity activity = SrmSession.main().get();
		((TabView) activity.findViewById(R.id.tabView)).getChildAt(2).performClick();
		// The click above selects the third tab, at index 2. The one-element array lets the lambda
		// hand the found event out, since a captured local variable must be effectively final.
		JSONObject[] event = new JSONObject[1];
		// The stream runs over a copy of SrmSide.analytics, taken on each poll. The first event
		// whose subType is "Config" ends the wait.
		SrmSession.waitFor(() -> (event[0] = new ArrayList<>(SrmSide.analytics).stream().filter(e -> "Config".equals(e.optString("subType"))).findFirst().orElse(null)) != null);
		// The expected value is type, mainType and empId joined by slashes, for example
		// "screenName/app/B002".
		assertEquals("screenName/app/B002", event[0].getString("type") + "/" + event[0].getString("mainType") + "/" + event[0].getString("empId"));
	}

	@Test
	public void versionBelowTheMinimumShowsTheUpgradeDialog() throws Exception {
		SrmSession.login("A001", "pass1234");
		Application app = RuntimeEnvironment.getApplication();
		// The version name is lowered before main() builds the activity, so the version check sees
		// 0.9.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
		SrmSession.main();
		SrmSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.upgrade_dialog_caption), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void anInstantMessageOnTheServerPopsUp() throws Exception {
		SrmSession.login("A001", "pass1234");
		MainActivity activity = SrmSession.main().get();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("PushMsgDetailDialogFragment") != null);
		// 5004 is the message the dialog fragment shows. The next wait also requires A001's
		// instant queue on the server side to empty.
		assertEquals("5004", PushMsgDetailDialogFragment.m_strMessageId);
		SrmSession.waitFor(() -> SrmSide.broadcasts.instand.get("A001").isEmpty());
	}

	@Test
	public void theGiftBadgeCountsTheReceivedGiftsAndTheButtonOpensTheGiftPage() throws Exception {
		SrmSession.login("A001", "pass1234");
		MainActivity activity = SrmSession.main().get();
		// The badge is looked up through the decor view, because it sits in the action bar rather
		// than the content view.
		TextView badge = (TextView) activity.getWindow().getDecorView().findViewById(R.id.actionbar_tv_gift);
		SrmSession.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// A plain view carrying the gift button's id is passed straight to onClick, so the test
		// needs no real action-bar button.
		View gift = new View(activity);
		gift.setId(R.id.actionbar_ib_gift);
		activity.onClick(gift);
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag("configStarred") != null);
		assertTrue(activity.getFragmentManager().findFragmentByTag("configStarred").getArguments().getString("WEBVIEW_URL").contains("/web/giftReceiveList?empid=A001"));
	}

	@Test
	public void oldMessagesAreDeletedByTheConfigRuleOnStart() throws Exception {
		SrmSession.login("A001", "pass1234");
		// The old message gets its DataTime moved back after it is posted. The first start must
		// store it locally.
		String strOld = SrmSide.broadcasts.post("A001", "舊公告", "<p>舊</p>", "1001").put("DataTime", "2020/01/01 AM 10:00:00").getString("MessageID");
		SrmSide.broadcasts.post("A001", "新公告", "<p>新</p>", "1001");
		SrmSession.main();
		SrmSession.waitFor(() -> strOld.equals(PushManager.getInstance().selectPushMessageItemById(strOld).m_strMessageId));
		// The session is ended and main started again. The wait then passes once the lookup no
		// longer returns an item with that id.
		SrmSession.end();
		SrmSession.main();
		SrmSession.waitFor(() -> !strOld.equals(PushManager.getInstance().selectPushMessageItemById(strOld).m_strMessageId));
	}
}
