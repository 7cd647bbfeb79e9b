/*
 * Runs an app screen under Robolectric the way a launcher would, then prints what ends up on
 * screen. start launches the activity named by the program property. In a loop it builds each
 * recorded activity start that names a component, pausing, stopping and, if it is finishing,
 * destroying the previous screen. On each pass it idles the main looper and fills a showing dialog
 * from the login property when that is set. The loop ends once the quiet property's seconds, 4 by
 * default, pass without a new screen. The top screen's visible texts, a dialog on top and the
 * latest toast are then printed, and a PNG is written if asked.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Starts a program under Robolectric as Android would, against the stand-in server, and prints
 * what its screen shows. Not a test: run it by name (README),
 * mvn -q test -Dtest=StartProgram -Dprogram=com.dorbeza.srmApp.DorbezaPermissionActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		// The server's base address is printed so the run's output shows where requests go.
		System.out.println("stand-in server at " + StandInServer.startForApp().baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		// 4096 is PackageManager.GET_PERMISSIONS, so requestedPermissions is filled, and every
		// requested permission is granted before the first screen starts.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 4096);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, System.getProperty("program", "com.dorbeza.srmApp.DorbezaPermissionActivity"));
		Activity top = null;
		ActivityController<? extends Activity> shown = null;
		long quietSince = System.currentTimeMillis();
		// quietSince resets whenever a screen starts. With the default 4, a screen started at 3 s
		// keeps the loop running until 7 s.
		while (System.currentTimeMillis() - quietSince < Long.getLong("quiet", 4) * 1000) {
			if (intent != null) {
				System.out.println("== start " + intent.getComponent().getClassName());
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// as Android does: the screen below pauses, the new one starts, then the one below
				// stops (and goes, if it finished)
				if (shown != null) {
					shown.pause();
				}
				// setup drives the new activity through create, start, resume and becoming visible
				// before the previous screen stops.
				ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
				if (shown != null) {
					shown.stop();
					// top is still the screen being replaced here, and it is destroyed only if it
					// is finishing.
					if (top.isFinishing()) {
						shown.destroy();
					}
				}
				shown = next;
				top = next.get();
				quietSince = System.currentTimeMillis();
			}
			// Runs queued main-thread work, which lets posted callbacks and dialogs appear before
			// they are inspected.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog login = ShadowDialog.getLatestDialog();
			// The property is cleared just before the click, so only one login is attempted and a
			// dialog that shows again is left alone.
			if (login != null && login.isShowing() && System.getProperty("login") != null) {
				// -Dlogin=account:password types into the dialog's fields and presses its first button
				List<View> views = new ArrayList<>();
				collect(login.getWindow().getDecorView(), views);
				String[] words = System.getProperty("login").split(":", 2);
				int n = 0;
				for (View v : views) {
					// Fields are filled in tree order, the first EditText with the account and the
					// second with the password. split with limit 2 keeps any further colons inside
					// the password, and with no colon only the first field is filled.
					if (v instanceof EditText && n < words.length) {
						((EditText) v).setText(words[n++]);
					}
				}
				for (View v : views) {
					if (v instanceof Button) {
						System.out.println("== log in as " + words[0]);
						System.clearProperty("login");
						v.performClick();
						break;
					}
				}
			}
			// A null intent means nothing new started, so the loop sleeps 100 ms. An intent
			// without a component is printed and dropped instead of built.
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null) {
				Thread.sleep(100);
			} else if (intent.getComponent() == null) {
				System.out.println("== intent " + intent);
				intent = null;
			}
		}
		System.out.println("== screen " + top.getClass().getName() + " \"" + top.getTitle() + "\"" + (top.isFinishing() ? " (finished)" : ""));
		print(top.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog owned by the top screen, or by no activity, is printed, so one left from
		// an earlier screen is skipped.
		if (dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top)) {
			System.out.println("== dialog on top");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
		}
		if (System.getProperty("png") != null) {
			// -Dpng=FILE writes a picture of the screen's window (native graphics)
			View window = top.getWindow().getDecorView();
			// The bitmap takes the window's laid-out size, and under native graphics mode drawing
			// into it paints real pixels.
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/**
	 * Adds the view and then all of its descendants, depth-first.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	private static void print(View view, String indent) {
		// An invisible or gone view hides its whole subtree, so the method returns before visiting
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prints the text, or the hint in parentheses when the text is empty, and skips views
			// with neither. Buttons and EditTexts are TextViews, so they are printed too, all at
			// the same indent.
			if (text.getText().length() > 0 || text.getHint() != null) {
				System.out.println(indent + "[" + view.getClass().getSimpleName() + "] "
						+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
