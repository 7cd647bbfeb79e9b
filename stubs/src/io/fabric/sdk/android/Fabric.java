// Stand-in for the Fabric SDK (crash reporting set-up): with() takes the kits and does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
