package net.rentatec.passwords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.rentatec.passwords.ciphers.Cipher;
import net.rentatec.passwords.init.InitActivity;
import net.rentatec.passwords.main.MainActivity;

/**
 * Drives the app's screens as the app joins them, from InitActivity on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Not ASCII, so that a password with another accent must be told apart from it. */
	protected static final String PASSWORD = "s3crét";

	@After
	public void reset() {
		// Both are static, so they outlive Robolectric's reset between tests.
		OpenHelperManager.setHelper(null);
		Cipher.setPassword(null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Builds the activity that from started last, as the system would. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	/** The view of a RecordActivity's field at index. */
	protected static View row(Activity record, int index) {
		return ((ViewGroup) record.findViewById(R.id.record_fields)).getChildAt(index);
	}

	protected static TextView field(Activity record, int index) {
		return (TextView) row(record, index).findViewById(R.id.field_value);
	}

	protected static void ok(AppCompatActivity form) {
		form.getSupportActionBar().getCustomView().findViewById(R.id.actions_ok).performClick();
	}

	/** Answers the latest dialog with its button, as the user would. */
	protected static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** First run: sets the master password and returns the main screen that opens. */
	protected static MainActivity firstRun() throws Exception {
		InitActivity init = start(InitActivity.class, null);
		text(init, R.id.init_password).setText(PASSWORD);
		text(init, R.id.init_retype).setText(PASSWORD);
		init.findViewById(R.id.init_ok).performClick();
		return (MainActivity) next(init);
	}

	/** Fills a form with the values in field order and presses OK; returns the form. */
	protected static Activity fill(AppCompatActivity form, String... values) {
		for (int i = 0; i < values.length; i++) {
			field(form, i).setText(values[i]);
		}
		ok(form);
		return form;
	}

	/** Adds a record to the main screen's template with Add; returns the form. */
	protected static Activity add(MainActivity main, String... values) throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_add);
		return fill((AppCompatActivity) next(main), values);
	}

}
