/*
 * Boots the app's launcher activity inside Robolectric and prints a text outline of what its
 * screen shows. start resolves the activity that answers a MAIN/LAUNCHER intent limited to the
 * app's own package, drives it through its lifecycle and drains the main looper. It then passes
 * the window's decor view to print, which walks the view tree depth first.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, under Robolectric (this machine's Android host): the
 * MAIN/LAUNCHER activity of the manifest, against the running back-end stand-in, and prints what
 * its screen shows. Run: mvn -B -ntp test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the layout that initView
		// sets during onCreate exists before the tree is read.
		Activity activity = Robolectric.buildActivity(screen, main).setup().get();
		// Idling runs work posted during startup, such as Handler messages or view.post runnables,
		// so its effect appears in the printed tree.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + screen.getName() + " shows:");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own resources (for example 0x7f080012), are
		// looked up by name; framework ids such as 0x01020002 and unset ids (-1) yield no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither an app id nor text print nothing, but their children are still
		// visited one indent deeper.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
