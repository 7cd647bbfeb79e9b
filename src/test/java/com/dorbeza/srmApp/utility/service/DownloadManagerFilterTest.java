/*
 * Checks the download manager's image and document filters. Two records, a PDF and a PNG, each get
 * the folder that checkType chose for their name. They are loaded into the DownloadManager
 * singleton, then searched once under each filter state, and each search must return just its own
 * file.
 */
package com.dorbeza.srmApp.utility.service;

import static org.junit.Assert.assertEquals;

import com.dorbeza.srmApp.utility.define.DownloadMessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** My Downloads' image and document filters find the files in the folders they were saved to. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFilterTest {

	@Test
	public void imageAndDocumentFiltersMatchTheSaveFolders() {
		DownloadManager manager = DownloadManager.getInstance();
		// The singleton needs a context for its SQLite store before refreshArDownloadMessageItems
		// is called.
		manager.setContextForSQLite(RuntimeEnvironment.getApplication());
		ArrayList<DownloadMessageItem> items = new ArrayList<DownloadMessageItem>();
		for (String strName : new String[] {"report.pdf", "photo.png"}) {
			// as the download dialog and DownloadTask do: checkType picks the folder, the task stores the item
			manager.checkType(strName);
			DownloadMessageItem item = new DownloadMessageItem();
			item.m_strMessageId = "http://127.0.0.1/web/files/" + strName;
			item.m_strFileName = strName;
			item.m_strFilePath = strName;
			// Takes the text after the last dot, so "report.pdf" gives "pdf"; for a name without a
			// dot, lastIndexOf gives -1 and the whole name is kept.
			item.m_strFileType = strName.substring(strName.lastIndexOf(".") + 1);
			item.m_strFolder = manager.getFolder();
			item.m_strCreateTime = "20261217120000";
			items.add(item);
		}
		manager.refreshArDownloadMessageItems(items);

		manager.setSearchState(DownloadManager.state[1]);
		// With state[1] and an empty query, the PNG must be the only result.
		List<DownloadMessageItem> images = manager.getArSearchItem("");
		manager.setSearchState(DownloadManager.state[2]);
		// Under state[2], "rep" must find only "report.pdf".
		List<DownloadMessageItem> documents = manager.getArSearchItem("rep");
		assertEquals(1, images.size());
		assertEquals("photo.png", images.get(0).m_strFileName);
		assertEquals(1, documents.size());
		assertEquals("report.pdf", documents.get(0).m_strFileName);
	}
}
