// Stand-in for the EasyPermissions library (pub.devrel.easypermissions): checks and requests runtime permissions and sorts the results into the callbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public interface RationaleCallbacks {
		void onRationaleAccepted(int requestCode);

		void onRationaleDenied(int requestCode);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks at once, or first shows the rationale when the user has refused before. */
	public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
		// This stub never checks whether the permissions are already held and asks the system
		// again, while EasyPermissions reports them granted straight to the callbacks and
		// annotated methods.
		boolean bShowRationale = false;
		for (String perm : perms) {
			bShowRationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
		}
		if (!bShowRationale) {
			ActivityCompat.requestPermissions(host, perms, requestCode);
			return;
		}
		new AlertDialog.Builder(host).setMessage(rationale).setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (host instanceof RationaleCallbacks) {
						((RationaleCallbacks) host).onRationaleAccepted(requestCode);
					}
					ActivityCompat.requestPermissions(host, perms, requestCode);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (host instanceof RationaleCallbacks) {
						((RationaleCallbacks) host).onRationaleDenied(requestCode);
					}
					if (host instanceof PermissionCallbacks) {
						((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
					}
				}
			}).show();
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
			if (!granted.isEmpty() && denied.isEmpty()) {
				runAnnotatedMethods(receiver, requestCode);
			}
		}
	}

	/** Permanently denied: refused with "never ask again", so no rationale is offered any more. */
	public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
		for (String perm : perms) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
				return true;
			}
		}
		return false;
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		// Only methods declared on the receiver's own class are searched here, unlike
		// EasyPermissions, which also walks up through its superclasses.
		for (Method method : receiver.getClass().getDeclaredMethods()) {
			AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
			if (ann != null && ann.value() == requestCode) {
				try {
					method.setAccessible(true);
					method.invoke(receiver);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
