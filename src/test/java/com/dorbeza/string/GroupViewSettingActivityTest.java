package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dorbeza.string.ui.manager.UtilityMagnager;
import com.zalrarex.utility.define.BuddyItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GroupViewSettingActivityTest {

	@After
	public void tearDown() {
		ImApp.close();
	}

	/**
	 * Fills both Members and Buddys with the same array, with each account also used as its Phone,
	 * and an empty UniqueId.
	 */
	private static JSONObject members(String... accounts) throws Exception {
		JSONArray a = new JSONArray();
		for (String account : accounts)
			a.put(new JSONObject().put("Account", account).put("Phone", account));
		return new JSONObject().put("Members", a).put("Buddys", a).put("UniqueId", "");
	}

	/** Adds members through AddMemberActivity, as the add button does. */
	private static void addMembers(ActivityController<GroupViewSettingActivity> set, String... accounts) throws Exception {
		// Press add, catch the AddMemberActivity intent, pause the settings screen, run the add
		// screen and tick the accounts. The add screen's result code and intent are then delivered
		// back before resuming, as the system would.
		set.get().findViewById(R.id.btn_add).performClick();
		Intent pick = ImApp.started(AddMemberActivity.class);
		set.pause();
		ActivityController<AddMemberActivity> add = Robolectric.buildActivity(AddMemberActivity.class, pick).setup();
		ImApp.tick(add.get().findViewById(R.id.expandableListView_memberlist), accounts);
		add.get().findViewById(R.id.btn_add).performClick();
		add.pause();
		shadowOf(set.get()).receiveResult(pick, shadowOf(add.get()).getResultCode(), shadowOf(add.get()).getResultIntent());
		set.resume();
	}

	private static String group(String name) throws Exception {
		// Looks the group up by name in the user's group list; null means the user no longer has
		// it.
		JSONArray groups = ImApp.mine("GetMyGroups", new JSONObject()).getJSONArray("Groups");
		for (int i = 0; i < groups.length(); i++)
			if (groups.getJSONObject(i).getString("GroupName").equals(name))
				return groups.getJSONObject(i).getString("GroupAccount");
		return null;
	}

	private static Set<String> onServer(String gid) throws Exception {
		JSONObject info = ImApp.mine("GetGroupInfo", new JSONObject().put("GroupAccount", gid).put("UniqueId", gid).put("UpdateId", 0));
		// Mixes the group name into the set of member accounts, so one sorted set checks both,
		// e.g. {"新品會議", "A001", "B002", "C003"}.
		Set<String> set = new TreeSet<>(Collections.singleton(info.getString("GroupName")));
		for (int i = 0; i < info.getJSONArray("Members").length(); i++)
			set.add(info.getJSONArray("Members").getJSONObject(i).getString("Account"));
		return set;
	}

	private static Set<String> set(String... items) {
		return new TreeSet<>(Arrays.asList(items));
	}

	/**
	 * The tests open the chairman's view with ViewType 112 and a member's view with 113. Opening
	 * waits until group 0 of the member list has exactly one child.
	 */
	private static ActivityController<GroupViewSettingActivity> open(int mode, String gid, String name) throws Exception {
		ActivityController<GroupViewSettingActivity> c = Robolectric.buildActivity(GroupViewSettingActivity.class,
				new Intent().putExtra("ViewType", mode).putExtra("Account", gid).putExtra("GroupName", name)).setup();
		ExpandableListView list = c.get().findViewById(R.id.expandableListView_gmemberlist);
		ImApp.waitFor("members", () -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
		return c;
	}

	@Test
	public void creatingAMeetingRoomWithTwoMembersMakesTheGroup() throws Exception {
		// A001 gets B002 and C003 as buddies through a direct server request.
		ImApp.as("A001", "pass1234", "AddBuddy", members("B002", "C003"));
		ImMainActivity main = ImApp.loggedIn("A001", "pass1234");
		Intent create = ImApp.fromBuddyMenu(main, R.id.btn_CreMeetingRoom, GroupViewSettingActivity.class);
		// The add screen lists buddies from the local table, so both must have synced before it
		// opens.
		ImApp.waitFor("buddies", () -> UtilityMagnager.GetApi(main).QueryBuddyFromBuddyListTable().size() >= 2);
		ActivityController<GroupViewSettingActivity> c = Robolectric.buildActivity(GroupViewSettingActivity.class, create).setup();
		GroupViewSettingActivity set = c.get();
		addMembers(c, "B002", "C003");
		((EditText) set.findViewById(R.id.editText1)).setText("新品會議");
		set.findViewById(R.id.btn_done).performClick();
		ImApp.waitFor("created", set::isFinishing);
		assertEquals(set("新品會議", "A001", "B002", "C003"), onServer(group("新品會議")));
	}

	@Test
	public void theChairmanRenamesAddsAndRemovesMembersAndAMemberQuits() throws Exception {
		ImApp.as("A001", "pass1234", "AddBuddy", members("D004"));
		String mine = ImApp.as("A001", "pass1234", "CreateGroup", members("B002", "C003").put("GroupName", "專案小組")).getString("GroupAccount");
		String theirs = ImApp.as("B002", "pass5678", "CreateGroup", members("A001").put("GroupName", "業務小組")).getString("GroupAccount");
		ImMainActivity main = ImApp.loggedIn("A001", "pass1234");
		main.findViewById(R.id.layout_buddylist).performClick();
		ImApp.waitFor("buddies", () -> UtilityMagnager.GetApi(main).QueryBuddyFromBuddyListTable().size() >= 1);

		ActivityController<GroupViewSettingActivity> c = open(112, mine, "專案小組");
		ExpandableListView list = c.get().findViewById(R.id.expandableListView_gmemberlist);
		// Group 1's first two children are B002 and C003 in either order; this picks C003's index,
		// 0 or 1.
		int c003 = "C003".equals(((BuddyItem) list.getExpandableListAdapter().getChild(1, 0)).strAccount) ? 0 : 1;
		// Renders C003's row and presses its delete button, the same as a tap on that row.
		list.getExpandableListAdapter().getChildView(1, c003, false, null, list).findViewById(R.id.button_delete).performClick();
		addMembers(c, "D004");
		((EditText) c.get().findViewById(R.id.editText1)).setText("專案二組");
		c.get().findViewById(R.id.btn_done).performClick();
		ImApp.waitFor("updated", c.get()::isFinishing);
		// After the rename, the removal of C003 and the addition of D004, the server must hold
		// exactly these.
		assertEquals(set("專案二組", "A001", "B002", "D004"), onServer(mine));

		GroupViewSettingActivity member = open(113, theirs, "業務小組").get();
		// In a group A001 does not chair, the close button makes A001 leave, so the group must
		// vanish from A001's list.
		member.findViewById(R.id.btn_close).performClick();
		ImApp.waitFor("left", member::isFinishing);
		assertEquals(null, group("業務小組"));
	}

	@Test
	public void theChairmansCloseTellsAnotherMemberItIsClosedAndReturns9996() throws Exception {
		// The group is created through a direct request, so only the close goes through the
		// screen.
		String gid = ImApp.as("A001", "pass1234", "CreateGroup", members("B002", "C003").put("GroupName", "結案小組")).getString("GroupAccount");
		ImApp.loggedIn("A001", "pass1234");
		GroupViewSettingActivity chairman = open(112, gid, "結案小組").get();
		chairman.findViewById(R.id.btn_close).performClick();
		ImApp.waitFor("closed", chairman::isFinishing);

		ImApp.loggedIn("B002", "pass5678");
		assertEquals(null, group("結案小組"));
		// B002 no longer lists the group but opens it anyway, as from a stale link, and must see
		// the meetroom_closed alert.
		GroupViewSettingActivity set = Robolectric.buildActivity(GroupViewSettingActivity.class,
				new Intent().putExtra("ViewType", 113).putExtra("Account", gid).putExtra("GroupName", "結案小組")).setup().get();
		String closed = set.getString(R.string.meetroom_closed);
		ImApp.waitFor("notice", () -> ImApp.alert(closed) != null);
		ImApp.alert(closed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImApp.waitFor("closed", set::isFinishing);
		// Confirming the alert finishes the screen with result code 9996.
		assertEquals(9996, shadowOf(set).getResultCode());
	}
}
