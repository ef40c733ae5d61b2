/*
 * Tests the launch path with no conference data loaded: the launcher's SplashActivity finishes and
 * starts PasswordCheckActivity, which shows the startup password dialog. Skip must open the top
 * screen and finish the checking screen. Wrong and empty entries must show the error toast, start
 * nothing and bring up a new dialog.
 */
package jp.ralvinor.myschedule.jrc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app_ = RuntimeEnvironment.getApplication();

	/**
	 * Follows the launcher intent through the splash screen and builds the screen that it starts.
	 */
	private PasswordCheckActivity startFromLauncher() {
		Intent launch = app_.getPackageManager().getLaunchIntentForPackage(app_.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(app_).getNextStartedActivity();
		assertEquals(PasswordCheckActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PasswordCheckActivity.class, next).setup().get();
	}

	@Test
	public void launcherAsksForThePasswordAndSkipOpensTheTopScreen() {
		PasswordCheckActivity check = startFromLauncher();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button presses reach their listeners through the main looper, so the looper is
		// run before the result is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(), shadowOf(app_).getNextStartedActivity().getComponent().getClassName());
		assertTrue(check.isFinishing());
	}

	@Test
	public void wrongAndEmptyPasswordsAreRefused() {
		startFromLauncher();
		// Both entries must fail; the second round works on the dialog that the first failure
		// showed.
		for (String input : new String[]{"wrong", ""}) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText)shadowOf(dialog).getView()).setText(input);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(app_.getString(R.string.ja_passwordError), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app_).getNextStartedActivity());
			// asked again
			assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}
}
