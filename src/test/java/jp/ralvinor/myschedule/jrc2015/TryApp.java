/*
 * Drives the app as a user would, from a test run: it starts the launcher intent or a named
 * screen, applies the steps given in system properties, and prints every screen it reaches. It
 * keeps its own back stack of ActivityControllers. start pushes a screen; follow turns whatever
 * the top screen started or finished into pushes and pops; doStep acts on the topmost layer,
 * whether that is a popup, a dialog or the screen itself. The other tests also call loadSql to
 * load the example data.
 */
package jp.ralvinor.myschedule.jrc2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher, as a device would (README). The host's part only:
 * -Ddata=FILE loads conference data into the app's database first; -Dactivity=NAME -Dextras="k=v;k=v"
 * starts that screen instead; -Dsteps="tap:TEXT|type:TEXT|rate:N|page:N|back"
 * taps a dialog button, a list row or a view showing TEXT (or "#id"), types into the open
 * EditText, sets the rating, turns the pager to page N (from 1), or presses Back. Each screen
 * reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TryApp {

	/**
	 * The top entry is the screen being shown; the screens below it are kept paused and stopped.
	 */
	private final Deque<ActivityController<? extends Activity>> stack_ = new ArrayDeque<>();
	/**
	 * Collected for the whole run and printed once, at its end.
	 */
	private final StringBuilder out_ = new StringBuilder();

	/** Runs the statements of a SQL file (one per line ending in ';') on the app's database. */
	public static void loadSql(String path) throws Exception {
		SQLiteDatabase db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Splits where a ';' ends a line, so a statement may span lines but must end its last line
		// with ';'. A chunk holding only "--" comment lines and whitespace, such as the empty tail
		// after the last ';', is skipped.
		for (String sql : new String(Files.readAllBytes(Paths.get(path)), "UTF-8").split(";\\s*\n")) {
			if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
				db.execSQL(sql);
			}
		}
		db.close();
	}

	@Test
	public void run() throws Exception {
		if (System.getProperty("data") != null) {
			loadSql(System.getProperty("data"));
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (System.getProperty("activity") != null) {
			// a screen behind the password check, started directly with string extras "key=value;..."
			launch = new Intent().setClassName(app, app.getPackageName() + "." + System.getProperty("activity"));
			// Each extra is split at its first '=', so "items=[1, 4]" keeps its value whole and a
			// value may itself hold '='; entries with no '=' are ignored, and all values are
			// strings.
			for (String extra : System.getProperty("extras", "").split(";")) {
				if (extra.contains("=")) {
					launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
				}
			}
		}
		start(launch);
		for (String step : System.getProperty("steps", "").split("\\|")) {
			// Once the app has closed, the remaining steps are skipped.
			if (step.isEmpty() || stack_.isEmpty()) {
				continue;
			}
			out_.append("\n>> ").append(step).append('\n');
			doStep(step);
			follow();
		}
		System.out.println(out_);
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// With CLEAR_TOP and the class already on the stack, the screens above it are destroyed
		// and that instance is resumed, instead of a new one being built.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack_.stream().anyMatch(c -> c.get().getClass() == cls)) {
			while (stack_.peek().get().getClass() != cls) {
				stack_.pop().pause().stop().destroy();
			}
			stack_.peek().restart().resume();
			print();
			return;
		}
		if (!stack_.isEmpty()) {
			stack_.peek().pause().stop();
		}
		stack_.push(Robolectric.buildActivity(cls, intent).setup());
		// The new screen may start another at once, as the splash screen does, so follow runs
		// again.
		follow();
	}

	/** Opens what the screen started, drops what it finished, and prints the screen on top. */
	private void follow() throws Exception {
		// Runs pending main-looper work, such as dialog button listeners, before looking for what
		// was started.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			start(next);
			return;
		}
		boolean finished = false;
		// Keeps popping while the top is finishing, so a screen that finished while another
		// covered it is dropped when that covering screen closes.
		while (!stack_.isEmpty() && stack_.peek().get().isFinishing()) {
			stack_.pop().pause().stop().destroy();
			finished = true;
		}
		if (stack_.isEmpty()) {
			out_.append("== the app has closed\n");
			return;
		}
		if (finished) {
			// The screen that is uncovered is restarted and resumed, and any work it posts is run.
			stack_.peek().restart().resume();
			ShadowLooper.idleMainLooper();
		}
		print();
	}

	private void doStep(String step) {
		Activity activity = stack_.peek().get();
		// Takes the text after the first ':'; "back" has none, so the whole step is taken and left
		// unused.
		String arg = step.substring(step.indexOf(':') + 1);
		AlertDialog dialog = dialogOf(activity);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The topmost layer is searched: a showing popup comes before a dialog of this screen,
		// which comes before the screen itself.
		View root = (popup != null && popup.isShowing()) ? popup.getContentView()
				: (dialog != null) ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		if (step.equals("back") && dialog != null) {
			dialog.onBackPressed();
		}
		else if (step.equals("back")) {
			activity.onBackPressed();
		}
		else if (step.startsWith("page:")) {
			((ViewPager)activity.findViewById(R.id.shorokuPager)).setCurrentItem(Integer.parseInt(arg) - 1);
		}
		else if (step.startsWith("rate:")) {
			((RatingBar)find(root, RatingBar.class, null)).setRating(Float.parseFloat(arg));
		}
		else if (step.startsWith("type:")) {
			((EditText)find(root, EditText.class, null)).setText(arg);
		}
		else if (!tap(find(root, View.class, arg))) {
			// Any other step, "tap:" or not, is a tap on the first visible view showing the text;
			// when no view does, a note is written and the run goes on.
			out_.append("(nothing shows ").append(arg).append(")\n");
		}
	}

	/** The dialog that the activity shows, if any. */
	private AlertDialog dialogOf(Activity activity) {
		// The latest dialog counts only while it is showing and only if its context, unwrapped
		// through ContextWrapper base contexts, is this activity, so a dialog left by a screen
		// below is not taken for the top screen's.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Context context = (dialog != null && dialog.isShowing()) ? dialog.getContext() : null;
		while (context instanceof ContextWrapper && context != activity) {
			context = ((ContextWrapper)context).getBaseContext();
		}
		return (context == activity) ? dialog : null;
	}

	private boolean tap(View view) {
		if (view == null) {
			return false;
		}
		// Walks up from the found view: a row inside an AdapterView gets an item click with its
		// position and ID, and otherwise the nearest view with a click listener is clicked, so
		// tapping a label fires its row or its button.
		for (View child = view; child.getParent() instanceof View; child = (View)child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>)child.getParent();
				int position = list.getPositionForView(child);
				return list.performItemClick(child, position, list.getItemIdAtPosition(position));
			}
			if (child.hasOnClickListeners()) {
				return child.performClick();
			}
		}
		// Reached when no ancestor up to the root qualifies.
		return view.performClick();
	}

	/** The first view of the class that shows text (or has the id "#name"), depth first. */
	private View find(View view, Class<?> cls, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// With no text, the first visible view of the class matches; otherwise the view matches on
		// "#" plus its ID name, or, for a TextView, on any substring of its text.
		if (cls.isInstance(view) && (text == null || text.equals("#" + idName(view))
				|| (view instanceof TextView && ((TextView)view).getText().toString().contains(text)))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				View found = find(((ViewGroup)view).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String idName(View view) {
		// Views without an ID, or with an ID from another package such as the platform's, give an
		// empty name.
		return (view.getId() > 0 && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName()))
				? view.getResources().getResourceEntryName(view.getId()) : "";
	}

	private void print() {
		Activity activity = stack_.peek().get();
		out_.append("== ").append(activity.getClass().getSimpleName()).append('\n');
		dump(activity.getWindow().getDecorView(), "  ");
		AlertDialog dialog = dialogOf(activity);
		if (dialog != null) {
			out_.append("  [dialog] ").append(shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage()).append('\n');
			dump(dialog.getWindow().getDecorView(), "    ");
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			out_.append("  [popup]\n");
			dump(popup.getContentView(), "    ");
		}
		if (ShadowToast.getLatestToast() != null) {
			out_.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			// Reset so that each toast is printed once, with the first screen printed after it
			// showed.
			ShadowToast.reset();
		}
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewPager) {
			// Pages are numbered from 1; the page views the pager keeps are dumped after it, as
			// its children.
			out_.append(indent).append("[page ").append(((ViewPager)view).getCurrentItem() + 1).append(" of ")
					.append(((ViewPager)view).getAdapter().getCount()).append("; the pages kept follow]\n");
		}
		else if (view instanceof RatingBar) {
			out_.append(indent).append("[rating ").append(((RatingBar)view).getRating()).append("]\n");
		}
		else if (view instanceof WebView && shadowOf((WebView)view).getLastLoadDataWithBaseURL() != null) {
			out_.append(indent).append("[web ").append(((WebView)view).getSettings().getDefaultFontSize()).append("px] ").append(Common.toPlainText(shadowOf((WebView)view).getLastLoadDataWithBaseURL().data)).append('\n');
		}
		else if (view instanceof TextView && ((TextView)view).getText().length() > 0 || view instanceof EditText) {
			// Any EditText is listed even when empty and marked [edit]; checkable text views get
			// [x] or [ ].
			String mark = (view instanceof Checkable) ? (((Checkable)view).isChecked() ? "[x] " : "[ ] ") : view instanceof EditText ? "[edit] " : "";
			out_.append(indent).append(mark).append(((TextView)view).getText()).append('\n');
		}
		else if (view instanceof ImageView && !idName(view).isEmpty() && ((ImageView)view).getDrawable() != null) {
			// Only images with an app ID and a drawable are listed, marked grey when disabled.
			out_.append(indent).append("[#").append(idName(view)).append(view.isEnabled() ? "]\n" : " grey]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				dump(((ViewGroup)view).getChildAt(i), indent);
			}
		}
	}
}
