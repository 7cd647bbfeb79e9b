// Stand-in for the EasyPermissions library (pub.devrel.easypermissions): opens the app's settings screen; the result comes back with DEFAULT_SETTINGS_REQ_CODE.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
	public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

	private final Activity m_activity;

	private AppSettingsDialog(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Opens the settings screen straight away, unlike EasyPermissions, which first shows a dialog
	 * leading there.
	 */
	public void show() {
		m_activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", m_activity.getPackageName(), null)), DEFAULT_SETTINGS_REQ_CODE);
	}

	public static class Builder {
		private final Activity m_activity;

		public Builder(Activity activity) {
			m_activity = activity;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(m_activity);
		}
	}
}
