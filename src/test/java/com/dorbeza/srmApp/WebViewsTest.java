/*
 * Exercises the app's web views against pages served by StandInServer. It covers the browse tab's
 * download links with their Open, Share and Redownload list, the rules for filling account
 * placeholders, contact and tel links, image display, and the My downloads list. Robolectric's
 * WebView fetches nothing, so follow() reads the last loaded page itself, finds a link by its text
 * and passes its URL to the view's WebViewClient, which reaches the app's own handling. The
 * helpers search for views by type or by IndexMenuItem tag, for files through DownloadManager, and
 * for shown ContactDialogs. Started activities are taken from the activity's shadow queue.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.artifex.mupdf.mini.DocumentActivity;
import com.dorbeza.srmApp.TabViewLib.TabView;
import com.dorbeza.srmApp.dialog.ContactDialog;
import com.dorbeza.srmApp.utility.define.DownloadMessageItem;
import com.dorbeza.srmApp.utility.define.IndexMenuItem;
import com.dorbeza.srmApp.utility.service.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The stand-in's web pages in the app's web views. */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

	@After
	public void tearDown() {
		// Destroys the MainActivity the test built so that its timers stop.
		SrmSession.end();
	}

	/**
	 * Set by browseTab or by the test itself, and read by web() and started().
	 */
	private MainActivity activity;

	/**
	 * Depth-first search, root first and then children in order, returning the first view that is
	 * an instance of type, or null if there is none.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View v = find(((ViewGroup) view).getChildAt(i), type);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The web view of the fragment with that tag once it has loaded. */
	private WebView web(String strTag) throws Exception {
		// Waits until the tagged fragment exists and has a view, then until its web view has
		// loaded either a URL or data.
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentByTag(strTag) != null
				&& activity.getFragmentManager().findFragmentByTag(strTag).getView() != null);
		WebView web = (WebView) find(activity.getFragmentManager().findFragmentByTag(strTag).getView(), WebView.class);
		SrmSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	/** As the browser engine: fetches the loaded page and follows the link whose text is given. */
	private void follow(WebView web, String strText) throws Exception {
		// With the \A delimiter, the Scanner returns the whole response as one token.
		String strPage = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
		// Matches only anchors whose single attribute is href and whose text is exactly the given
		// text. The test fails if the page has no such link.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(strText) + "</a>").matcher(strPage);
		assertTrue(m.find());
		String strUrl = m.group(1).startsWith("/") ? new URL(new URL(shadowOf(web).getLastLoadedUrl()), m.group(1)).toString() : m.group(1);
		// Calls the app's handler as the engine would on a tap; the return value is ignored.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, strUrl);
		// The condition is already true, so this only idles the main looper once and lets posted
		// work run.
		SrmSession.waitFor(() -> true);
	}

	private WebView browseTab() throws Exception {
		// Logs in as B002, opens tab 1, and waits for the content_frame fragment's web view to
		// load the browse page for that account.
		SrmSession.login("B002", "pass5678");
		activity = SrmSession.main().get();
		TabView tabs = (TabView) activity.findViewById(R.id.tabView);
		tabs.getChildAt(1).performClick();
		SrmSession.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) != null
				&& activity.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
		WebView web = (WebView) find(activity.getFragmentManager().findFragmentById(R.id.content_frame).getView(), WebView.class);
		SrmSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/web/browse?empid=B002"));
		return web;
	}

	/** The download link, the dialog's download button, then the downloaded file's Open/Share/Redownload list. */
	private AlertDialog download(WebView web, String strName) throws Exception {
		follow(web, strName);
		// Confirms the download prompt. The download has finished once its file appears in
		// DownloadManager's list, and only then is the latest dialog read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SrmSession.waitFor(() -> file(strName) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Linear search by exact file name; it returns null once the file has been deleted.
	 */
	private static DownloadMessageItem file(String strName) {
		for (DownloadMessageItem item : DownloadManager.getInstance().getArDownloadMessageItems())
			if (item.m_strFileName.equals(strName))
				return item;
		return null;
	}

	private Intent started() throws Exception {
		// Uses the activity's shadow, because these intents are started from the activity.
		SrmSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aDownloadLinkDownloadsIntoTheListAndTheDialogOpensAndSharesIt() throws Exception {
		WebView web = browseTab();
		AlertDialog list = download(web, "report.pdf");
		File pdf = new File(file("report.pdf").m_strFilePath);
		// The saved file must have the same length as the file the server sent.
		assertEquals(new File("stubs/data/files/report.pdf").length(), pdf.length());
		shadowOf(list).clickOnItem(0);
		Intent open = started();
		// Open on a PDF starts DocumentActivity with the saved file's path.
		assertEquals(DocumentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(pdf.getPath(), open.getData().getPath());
		// Following the link of a file that is already saved brings up the list directly, with no
		// download prompt. Item 1 is Share.
		follow(web, "report.pdf");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The intent to view is carried in EXTRA_INTENT of the started intent.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertEquals("application/pdf", share.getType());
		// The file is shared as a content URI under the package's fileprovider authority.
		assertTrue(share.getData().toString().startsWith("content://" + activity.getPackageName() + ".fileprovider/"));
		// The chosen app may read the file.
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// A redownload that the server refuses keeps the saved file.
		byte[] bytes = Files.readAllBytes(Paths.get("stubs/data/files/report.pdf"));
		// Temporarily answers the file route with a 500 reply. The finally block restores the
		// original bytes so later tests get the real file.
		StandInServer.startForApp().on("/web/files/report.pdf", r -> new StandInServer.Reply(500, "text/plain", new byte[0]));
		try {
			follow(web, "report.pdf");
			// Item 2 is Redownload, which fails here and shows the connect-error toast.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			SrmSession.waitFor(() -> "Connect error! Please try again later!".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(bytes.length, pdf.length());
		} finally {
			StandInServer.startForApp().on("/web/files/report.pdf", r -> new StandInServer.Reply(200, "application/pdf", bytes));
		}
	}

	@Test
	public void onlyTheAppsServerGetsTheAccountAndASearchKeepsItsKeyword() throws Exception {
		WebView web = browseTab();
		WebViewClient client = shadowOf(web).getWebViewClient();
		String strServer = System.getProperty(StandInServer.PROPERTY);
		// The same server under another host name, so the rules treat it as a different site.
		String strOther = strServer.replace("127.0.0.1", "localhost");
		// #{empid} and #{hash} are placeholders, and kw carries the keyword URL-encoded.
		String strSearch = "/web/getEmployeeList1.jsp?empid=#{empid}&hash=#{hash}&kw=" + URLEncoder.encode("王小明", "UTF-8");
		// For the app's own server the client answers the request itself, and the result is
		// filtered by the keyword, so the kw parameter survives.
		String strFound = new Scanner(client.shouldInterceptRequest(web, strServer + strSearch).getData(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(strFound.contains("王小明") && !strFound.contains("陳美玲"));
		// For the other host the client returns null, leaving the request to the web view.
		assertNull(client.shouldInterceptRequest(web, strOther + strSearch));
		client.shouldOverrideUrlLoading(web, strOther + "/web/browse?empid=#{empid}&hash=#{hash}&dorbezaActionBrowser");
		// A dorbezaActionBrowser link to another host starts an activity with the placeholders
		// left as written.
		assertTrue(started().getDataString().contains("empid=#{empid}&hash=#{hash}"));
		client.shouldOverrideUrlLoading(web, strServer + "/web/browse?empid=#{empid}&hash=#{hash}&dorbezaActionBrowser");
		String strOwn = started().getDataString();
		// For the app's own server the placeholders are filled with B002 and its hash.
		assertTrue(strOwn.contains("empid=B002&hash=") && !strOwn.contains("#{"));
	}

	@Test
	public void aContactLinkShowsTheContactDialogAndItsCallRowAndATelLinkCall() throws Exception {
		SrmSession.login("B002", "pass5678");
		activity = SrmSession.main().get();
		// The Home menu is built asynchronously, so the search for its row waits.
		SrmSession.waitFor(() -> activity.findViewById(R.id.layout_menu_line) != null);
		View[] search = new View[1];
		// A one-element array lets the lambda keep the row it found.
		SrmSession.waitFor(() -> (search[0] = row(activity.findViewById(R.id.layout_menu_line), "員工查詢")) != null);
		search[0].performClick();
		// The 員工查詢 row opens the fragment tagged service.
		WebView web = web("service");
		follow(web, "王小明 資訊部");
		// Waits for a showing ContactDialog and for the latest dialog not to be a showing
		// ProgressDialog, which means the contact details have loaded.
		SrmSession.waitFor(() -> contact() != null && !(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ContactDialog dialog = contact();
		assertEquals("王小明", ((TextView) dialog.findViewById(R.id.dorbeza_app_contact_dialog_tv_chinese_name)).getText().toString());
		assertEquals("資訊部", ((TextView) dialog.findViewById(R.id.dorbeza_app_contact_dialog_tv_department)).getText().toString());
		Spinner phones = (Spinner) dialog.findViewById(R.id.dorbeza_app_contact_dialog_sp_phone_number);
		// Two numbers, with 0912345678 selected first.
		assertEquals(2, phones.getAdapter().getCount());
		assertEquals("0912345678", phones.getSelectedItem());
		// The call row dials the selected number with ACTION_CALL.
		dialog.findViewById(R.id.dorbeza_app_contact_dialog_call_layout).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0912345678", call.getDataString());
		// Dismissed so that contact() finds the next dialog and not this one.
		dialog.dismiss();
		// A tel link on the page also starts ACTION_CALL.
		follow(web, "撥號");
		assertEquals(Intent.ACTION_CALL, started().getAction());
		// A contact without a photo shows the details too.
		follow(web, "張雅婷 業務部");
		// Waits for the same conditions again, this time for the contact without a photo.
		SrmSession.waitFor(() -> contact() != null && !(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("張雅婷", ((TextView) contact().findViewById(R.id.dorbeza_app_contact_dialog_tv_chinese_name)).getText().toString());
	}

	/**
	 * Collects every row's checkText into a sorted set joined by commas, so the result ignores
	 * list order and duplicates. An empty list gives an empty string.
	 */
	private static String names(ListView list) {
		Set<String> names = new TreeSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.checkText)).getText().toString());
		return String.join(",", names);
	}

	@Test
	public void anImageOpensInTheWebViewAndMyDownloadsSearchesFiltersAndDeletes() throws Exception {
		WebView web = browseTab();
		// The PDF is downloaded first, so the My downloads list later holds two files.
		download(web, "report.pdf");
		shadowOf(download(web, "photo.png")).clickOnItem(0);
		assertTrue(shadowOf(web("imageView")).getLastLoadDataWithBaseURL().data.contains("file://" + file("photo.png").m_strFilePath));
		((TabView) activity.findViewById(R.id.tabView)).getChildAt(2).performClick();
		// Tab 2 shows the My page, whose header includes tvMyAccount.
		SrmSession.waitFor(() -> activity.findViewById(R.id.tvMyAccount) != null);
		((ViewGroup) activity.findViewById(R.id.layout_menu_line)).getChildAt(0).performClick(); // 我的下載
		SrmSession.waitFor(() -> activity.findViewById(R.id.downloadlist) != null);
		ListView list = (ListView) activity.findViewById(R.id.downloadlist);
		assertEquals("photo.png,report.pdf", names(list));
		((EditText) activity.findViewById(R.id.search_key)).setText("rep");
		assertEquals("report.pdf", names(list));
		((EditText) activity.findViewById(R.id.search_key)).setText("");
		Spinner type = (Spinner) activity.findViewById(R.id.Search_type);
		// Type 1 leaves only the image. The spinner's handler runs on the looper, hence the
		// waitFor.
		type.setSelection(1);
		SrmSession.waitFor(() -> names(list).equals("photo.png"));
		type.setSelection(0);
		SrmSession.waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) activity.findViewById(R.id.search_key)).setText("rep");
		// The path is taken before the delete, because file() returns null afterwards.
		File gone = new File(file("report.pdf").m_strFilePath);
		// Under the rep filter, row 0 is report.pdf; it is ticked and then deleted.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkDownloadItem).performClick();
		activity.findViewById(R.id.delete_button).performClick();
		// The keyword still filters the list after the delete.
		assertEquals("", names(list));
		((EditText) activity.findViewById(R.id.search_key)).setText("");
		// Once the keyword is cleared, only the image remains.
		assertEquals("photo.png", names(list));
		assertEquals(null, file("report.pdf"));
		// The delete also removes the file from disk.
		assertTrue(!gone.exists());
	}

	/**
	 * Returns the first dialog, in the order shown, that is a ContactDialog and is still showing.
	 * Dismissed dialogs are skipped.
	 */
	private static ContactDialog contact() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ContactDialog && d.isShowing())
				return (ContactDialog) d;
		return null;
	}

	/**
	 * Depth-first search for the view whose tag is an IndexMenuItem with exactly that name, so
	 * menu rows are matched by tag rather than by their text.
	 */
	private static View row(View view, String strName) {
		if (view.getTag() instanceof IndexMenuItem && ((IndexMenuItem) view.getTag()).getName().equals(strName))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View v = row(((ViewGroup) view).getChildAt(i), strName);
			if (v != null)
				return v;
		}
		return null;
	}
}
