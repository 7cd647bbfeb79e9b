/*
 * Starts RyanService with a NotifyItem and a target class name. It checks that an AlertDialog
 * appears with the item's content and a positive button, and that pressing the button starts the
 * named activity with the same item as its Extras. The activity registered in AppConfig supplies
 * the application whose started activities are inspected.
 */
package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.NotifyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RyanServiceTest {

	@Test
	public void startShowsTheItemAndDisplayOpensTheGivenScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Registers the activity with AppConfig before the service starts, since the service's
		// dialog and the later activity start are observed from here.
		AppConfig.GetInfo().SetActivity(activity);
		NotifyItem item = new NotifyItem();
		item.strSubTitle = "王小明";
		item.strContent = "明天九點開會";
		Intent intent = new Intent(activity, RyanService.class);
		intent.putExtra("Extras", item);
		intent.putExtra("classname", ImMainActivity.class.getName());

		// create followed by startCommand with flags 0 and startId 1 runs onStartCommand with the
		// intent carrying the item and the class name.
		Robolectric.buildService(RyanService.class, intent).create().startCommand(0, 1);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("明天九點開會", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("顯示", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the activity start triggered by the click is
		// recorded before getNextStartedActivity reads it.
		shadowOf(activity.getMainLooper()).idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ImMainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(item.strContent, ((NotifyItem) started.getSerializableExtra("Extras")).strContent);
	}
}
