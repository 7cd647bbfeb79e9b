/*
 * Robolectric tests of how DorbezaPermissionActivity handles the answer to its runtime-permission
 * request. The answer helper first checks that exactly the four permissions in PERMS were
 * requested, in that order. It then passes the request back through onRequestPermissionsResult,
 * with every result set to granted or every result set to denied. A grant must start
 * DorbezaAppStartActivity without forcing a login and finish the activity; a refusal must start
 * nothing and still finish it.
 */
package com.dorbeza.srmApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DorbezaPermissionActivityTest {

	/**
	 * The order matters: answer compares this array with the requested permissions through list
	 * equality.
	 */
	private static final String[] PERMS = { Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** Asks for the permissions, then the user answers as given; returns the activity's shadow. */
	private ShadowActivity answer(DorbezaPermissionActivity activity, boolean bGrant) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));
		// Drops any activity started during setup, so getNextStartedActivity afterwards sees only
		// what the result handler starts.
		shadow.clearNextStartedActivities();
		int[] results = new int[PERMS.length];
		Arrays.fill(results, bGrant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// On a grant, the application's shadow really holds the permissions, so a permission check
		// made by the activity agrees with the results array. On a denial, every permission is
		// flagged to show a rationale.
		if (bGrant) {
			shadowOf(activity.getApplication()).grantPermissions(PERMS);
		} else {
			for (String perm : PERMS) {
				shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
			}
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return shadow;
	}

	@Test
	public void grantedOpensTheStartScreenWithoutForcedLogin() {
		DorbezaPermissionActivity activity = Robolectric.buildActivity(DorbezaPermissionActivity.class).setup().get();
		Intent started = answer(activity, true).getNextStartedActivity();
		assertEquals("com.dorbeza.srmApp.DorbezaAppStartActivity", started.getComponent().getClassName());
		// The default of true makes the assertion fail when the LOGIN_FORCED extra is missing, as
		// well as when it is true.
		assertFalse(started.getBooleanExtra("LOGIN_FORCED", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedEndsTheApp() {
		DorbezaPermissionActivity activity = Robolectric.buildActivity(DorbezaPermissionActivity.class).setup().get();
		// A null result means the refusal started no activity at all.
		assertNull(answer(activity, false).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
