package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zalrarex.utility.define.BuddyItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddMemberActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, so the next test's fresh install does not share a running main
		// screen with this one.
		ImApp.close();
	}

	@Test
	public void searchFindsAUserAndAddingMakesThemABuddyOnTheServer() throws Exception {
		ImMainActivity main = ImApp.loggedIn("A001", "pass1234");
		// Removing C003 first lets the final check prove this test's add, not one left over from
		// an earlier run.
		ImApp.mine("DeleteBuddy", new JSONObject().put("BuddyPhone", "C003"));
		AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, ImApp.fromBuddyMenu(main, R.id.btn_AddBuddy, AddMemberActivity.class)).setup().get();
		EditText search = add.findViewById(R.id.edittext_search);
		search.setText("林");
		// Sends the keyboard's search action, as pressing search on the keyboard would, rather
		// than a button press.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ExpandableListView list = add.findViewById(R.id.expandableListView_memberlist);
		// The search is asynchronous, so the test waits until the list shows exactly one group and
		// that group is expanded.
		ImApp.waitFor("result", () -> list.getExpandableListAdapter().getGroupCount() == 1 && list.isGroupExpanded(0));
		assertEquals("林志豪", ((BuddyItem) list.getExpandableListAdapter().getChild(0, 0)).strNickName);

		ImApp.tick(list, "C003");
		add.findViewById(R.id.btn_add).performClick();
		// The screen finishing marks that the add request has completed.
		ImApp.waitFor("added", add::isFinishing);
		// Asked directly as A001, the server's buddy list must contain an entry whose Phone is
		// "C003".
		assertTrue(ImApp.mine("GetBuddy", new JSONObject()).toString().contains("\"Phone\":\"C003\""));
	}
}
