/*
 * Starts the push service with a chat message while the app is marked alive. The test then waits
 * up to 10 seconds for notification 0 to be posted. The notification must show the alert text, and
 * tapping it must open ConversationActivity for sender B002 with the nickname taken from the
 * alert's first line.
 */
package com.dorbeza.string;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.receive.PushMagnager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void aChatMessagePostsANotificationThatOpensTheConversation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.GetInfo().SetAppAlive(true);
		// Clears any push listener on the shared push manager that an earlier test may have left.
		PushMagnager.GetApi().SetPushRequestListener(null);
		Intent message = new Intent(app, GCMIntentService.class);
		// The alert holds two lines, "王小明" and the message; the tap intent's NickName must equal
		// the first line.
		message.putExtra("alert", "王小明\n明天九點開會");
		// The ext payload is JSON; its ID value "B002" must come back as the tap intent's Account
		// extra.
		message.putExtra("ext", "{\"GT\":0,\"ID\":\"B002\",\"CI\":\"7\",\"UD\":\"\"}");
		// Creates the service and delivers the intent with flags 0 and start ID 1.
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);

		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification may appear after startCommand returns, so this polls up to 200 × 50 ms.
		for (int i = 0; i < 200 && nm.getNotification(0) == null; i++)
			Thread.sleep(50);
		Notification n = nm.getNotification(0);
		assertEquals("王小明\n明天九點開會", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent unwraps the intent held by the notification's PendingIntent.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.dorbeza.string.ConversationActivity", tap.getComponent().getClassName());
		assertEquals("B002", tap.getStringExtra("Account"));
		assertEquals("王小明", tap.getStringExtra("NickName"));
	}
}
