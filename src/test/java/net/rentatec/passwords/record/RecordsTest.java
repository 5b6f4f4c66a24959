/*
 * Robolectric tests of the record screens: browsing the drawer and the sorted, sectioned list;
 * adding, viewing, editing and deleting; custom fields; the password generator; and digit
 * grouping. The tests start from firstRun's main screen and use AppTest's helpers. stored and
 * recordCount read the database straight through Dao, so each test checks what was written as well
 * as what is shown. pick chooses a template in the drawer, tap opens a record's view, and
 * showDialog clicks a button and returns the dialog it opens.
 */
package net.rentatec.passwords.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.rentatec.common.db.Dao;
import net.rentatec.common.ui.DaoActivity;
import net.rentatec.passwords.AppTest;
import net.rentatec.passwords.R;
import net.rentatec.passwords.ciphers.AesCipher;
import net.rentatec.passwords.data.Encryption;
import net.rentatec.passwords.data.Record;
import net.rentatec.passwords.data.RecordField;
import net.rentatec.passwords.main.MainActivity;
import net.rentatec.passwords.main.RecordAdapter;
import net.rentatec.passwords.main.TemplatesFragment;

public class RecordsTest extends AppTest {

	/**
	 * Keyed by field name, so a custom field appears under its stored name, such as +Email.
	 */
	private static Map<String, RecordField> stored(Activity activity) throws Exception {
		Map<String, RecordField> fields = new HashMap<>();
		for (RecordField field : new Dao<RecordField, Object>(((DaoActivity) activity).getDbOpenHelper(),
				RecordField.class).queryForAll()) {
			fields.put(field.getName(), field);
		}
		return fields;
	}

	private static int recordCount(Activity activity) throws Exception {
		return (int) new Dao<Record, Integer>(((DaoActivity) activity).getDbOpenHelper(), Record.class).countOf();
	}

	private static void pick(MainActivity main, int template) {
		shadowOf((ListView) main.findViewById(R.id.main_templates)).performItemClick(template);
		// Runs the work the click posted to the main looper before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the title in the main screen's list at position. */
	private static Activity tap(MainActivity main, int position) throws Exception {
		ListView records = (ListView) main.findViewById(R.id.main_records);
		// The row is built straight from the adapter and clicked, which opens the record's view.
		records.getAdapter().getView(position, null, records).performClick();
		return next(main);
	}

	private static Dialog showDialog(View button) {
		button.performClick();
		// Runs the click's posted work, so the dialog exists before it is fetched.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void browseListsTemplatesAndSortedRecordsWithSections() throws Exception {
		MainActivity main = firstRun();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
		// On the first run the drawer starts open.
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		ListView templates = (ListView) main.findViewById(R.id.main_templates);
		assertEquals("Bank Card", templates.getItemAtPosition(0));
		assertEquals("Note", templates.getItemAtPosition(1));
		assertEquals("Website", templates.getItemAtPosition(2));
		// Picking Note starts the drawer closing.
		pick(main, 1);
		// Robolectric draws no frames, so the drawer's slide is stepped here.
		for (int frame = 0; frame < 50; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		add(main, "note");
		// An untitled Note record.
		add(main, "");
		pick(main, 2);
		add(main, "beta");
		add(main, "~x");
		add(main, "Alpha");
		add(main, "9lives");
		add(main, "alps");

		pick(main, 2);
		RecordAdapter records = (RecordAdapter) ((ListView) main.findViewById(R.id.main_records)).getAdapter();
		String titles = "";
		for (int i = 0; i < records.getCount(); i++) {
			titles += records.getItem(i).getTitle() + ",";
		}
		// The five Website titles come back as 9lives, Alpha, alps, beta, ~x, whatever order they
		// were added in.
		assertEquals("9lives,Alpha,alps,beta,~x,", titles);
		// Sections are first letters upper-cased, so alps joins Alpha under A and beta gives B;
		// the digit in 9lives gives #, and ~x gives ~.
		assertArrayEquals(new Object[] {'#', 'A', 'B', '~'}, records.getSections());
		// Section 1, A, starts at position 1, and section 2, B, at position 3.
		assertEquals(1, records.getPositionForSection(1));
		assertEquals(3, records.getPositionForSection(2));
		// Position 2, alps, lies in section 1, A; position 4, ~x, lies in section 3, ~.
		assertEquals(1, records.getSectionForPosition(2));
		assertEquals(3, records.getSectionForPosition(4));

		// An untitled record falls in the symbols' section.
		pick(main, 1);
		records = (RecordAdapter) ((ListView) main.findViewById(R.id.main_records)).getAdapter();
		// note gives N.
		assertArrayEquals(new Object[] {'N', '~'}, records.getSections());
	}

	@Test
	public void addStoresNonEmptyFieldsEncryptedAsTheTemplateSays() throws Exception {
		MainActivity main = firstRun();
		shadowOf(main).clickMenuItem(R.id.menu_add);
		AppCompatActivity form = (AppCompatActivity) next(main);
		String names = "";
		for (int i = 0; i < 4; i++) {
			names += ((TextView) row(form, i).findViewById(R.id.field_name)).getText() + ",";
		}
		// A form opened without a pick uses Bank Card, whose four fields come in this order.
		assertEquals("Title,Card Number,Pin,Password,", names);
		field(form, 1).setText("1234567812345678");
		// The card number box groups digits in fours as they are set.
		assertEquals("1234 5678 1234 5678", field(form, 1).getText().toString());
		// Pin is left empty, so it is not stored.
		fill(form, "Visa", "1234567812345678", "", "pw");
		assertTrue(form.isFinishing());

		assertEquals(1, recordCount(form));
		Map<String, RecordField> fields = stored(form);
		// Title is not among the stored fields, and the empty Pin is skipped, which leaves two.
		assertEquals(2, fields.size());
		assertEquals("1234567812345678", fields.get("Card Number").getValue());
		// Card Number is stored as plain text, so it has no salt.
		assertNull(fields.get("Card Number").getSalt());
		RecordField password = fields.get("Password");
		assertEquals(Encryption.AES, password.getEncryption());
		assertNotEquals("pw", password.getValue());
		// Decrypting with the stored salt, decoded from Base64, gives back pw; this works only
		// because firstRun left the password set.
		assertEquals("pw", new AesCipher().decrypt(password.getValue(), Base64.decode(password.getSalt(), Base64.DEFAULT)));
		// Saving opens the record's view, whose first row is the title.
		assertEquals("Visa", field(next(form), 0).getText().toString());
	}

	@Test
	public void viewShowsDecryptedStoredFieldsAndBackGoesToItsTemplate() throws Exception {
		MainActivity main = firstRun();
		pick(main, 2);
		// The Website form gets four values, with the third left empty.
		add(main, "mail", "https://mail", "", "pw");
		pick(main, 2);
		Activity view = tap(main, 0);

		ViewGroup fields = (ViewGroup) view.findViewById(R.id.record_fields);
		// The empty field is not shown, which leaves three rows.
		assertEquals(3, fields.getChildCount());
		assertEquals("https://mail", field(view, 1).getText().toString());
		assertEquals("pw", field(view, 2).getText().toString());
		assertEquals(View.INVISIBLE, row(view, 1).findViewById(R.id.field_lock).getVisibility());
		// The lock is hidden on the plain second row and shown on the encrypted third row.
		assertEquals(View.VISIBLE, row(view, 2).findViewById(R.id.field_lock).getVisibility());
		// The view has no OK or Cancel bar.
		assertNull(((AppCompatActivity) view).getSupportActionBar().getCustomView());

		view.onBackPressed();
		// Back starts MainActivity again rather than only finishing.
		MainActivity back = (MainActivity) next(view);
		assertEquals("Website", ((TemplatesFragment) back.getSupportFragmentManager()
				.findFragmentById(R.id.main_templates)).getTemplate());
		assertEquals(1, ((ListView) back.findViewById(R.id.main_records)).getCount());
	}

	@Test
	public void editReplacesTheFields() throws Exception {
		MainActivity main = firstRun();
		pick(main, 1);
		Activity view = next(add(main, "diary", "dear"));
		shadowOf(view).clickMenuItem(R.id.menu_edit);
		// Edit finishes the view and starts the form in its place.
		assertTrue(view.isFinishing());
		ActivityController<RecordActivity> edit =
				Robolectric.buildActivity(RecordActivity.class, shadowOf(view).getNextStartedActivity()).setup();
		AppCompatActivity form = edit.get();
		assertEquals("dear", field(form, 1).getText().toString());
		field(form, 1).setText("dear me");
		// A pause that does not stop the screen keeps its fields and what was typed in them.
		edit.pause().resume();
		// Still two rows and two fragments, so nothing was added a second time.
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.record_fields)).getChildCount());
		assertEquals(2, form.getSupportFragmentManager().getFragments().size());

		// The stored ciphertext from before the edit, kept for comparison after saving.
		String before = stored(form).get("Message").getValue();
		// fill sets only the title, so the typed message stays as it was.
		view = next(fill(form, "journal"));
		assertEquals("dear me", field(view, 1).getText().toString());
		assertEquals(1, stored(view).size());
		assertNotEquals(before, stored(view).get("Message").getValue());
		// The edit updates the same record rather than adding a second one.
		assertEquals(1, recordCount(view));
	}

	@Test
	public void deleteAsksThenRemovesTheRecord() throws Exception {
		MainActivity main = firstRun();
		Activity form = add(main, "card");
		Activity view = next(form);
		shadowOf(view).clickMenuItem(R.id.menu_delete);
		// Cancel keeps the record.
		answer(android.content.DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, recordCount(view));

		shadowOf(view).clickMenuItem(R.id.menu_delete);
		// OK deletes it.
		confirm();
		assertEquals(0, recordCount(view));
		// Both screens of the record are gone, so the main screen shows again.
		assertTrue(view.isFinishing());
		assertTrue(form.isFinishing());
	}

	@Test
	public void customFieldIsAddedAndDeleted() throws Exception {
		MainActivity main = firstRun();
		pick(main, 1);
		shadowOf(main).clickMenuItem(R.id.menu_add);
		AppCompatActivity form = (AppCompatActivity) next(main);
		// The add-field button opens a dialog that asks for the new field's name.
		Dialog dialog = showDialog(form.findViewById(R.id.record_add_field));
		((EditText) dialog.findViewById(R.id.custom_name)).setText("Email");
		confirm();
		// The new field is row 2, after Title and Message.
		TextView name = (TextView) row(form, 2).findViewById(R.id.field_name);
		assertEquals("Email", name.getText().toString());
		// The empty middle value leaves Message unstored.
		Activity view = next(fill(form, "me", "", "me@example.org"));

		// The custom field is stored with + before its name and encrypted with AES.
		RecordField email = stored(view).get("+Email");
		assertEquals(Encryption.AES, email.getEncryption());
		// With Message empty, Email is shown as row 1.
		assertEquals("me@example.org", field(view, 1).getText().toString());

		shadowOf(view).clickMenuItem(R.id.menu_edit);
		form = (AppCompatActivity) next(view);
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.record_fields);
		// The title row has no delete button.
		assertNull(row(form, 0).findViewById(R.id.field_delete));
		row(form, 2).findViewById(R.id.field_delete).performClick();
		confirm();
		assertEquals(2, fields.getChildCount());
		ok(form);
		// With Email deleted and Message empty, no field is left to store.
		assertTrue(stored(form).isEmpty());
	}

	@Test
	public void generatorFillsThePasswordFromTheCheckedClasses() throws Exception {
		MainActivity main = firstRun();
		shadowOf(main).clickMenuItem(R.id.menu_add);
		AppCompatActivity form = (AppCompatActivity) next(main);
		// Card Number has no generate button, while the Password row at index 3 has one.
		assertNull(row(form, 1).findViewById(R.id.field_generate));
		Dialog dialog = showDialog(row(form, 3).findViewById(R.id.field_generate));
		SeekBar length = (SeekBar) dialog.findViewById(R.id.generator_length);
		// The generator starts at length 10, and its label shows the same number.
		assertEquals(10, length.getProgress());
		assertEquals("Length: 10", ((TextView) dialog.findViewById(R.id.generator_length_text)).getText());
		confirm();
		assertEquals(10, field(form, 3).getText().length());

		dialog = showDialog(row(form, 3).findViewById(R.id.field_generate));
		((SeekBar) dialog.findViewById(R.id.generator_length)).setProgress(16);
		((CheckBox) dialog.findViewById(R.id.generator_lowers)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.generator_digits)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.generator_symbols)).setChecked(false);
		confirm();
		// With only upper case checked, all 16 characters are A to Z.
		assertTrue(field(form, 3).getText().toString().matches("[A-Z]{16}"));

		dialog = showDialog(row(form, 3).findViewById(R.id.field_generate));
		for (int id : new int[] {R.id.generator_uppers, R.id.generator_lowers, R.id.generator_digits, R.id.generator_symbols}) {
			((CheckBox) dialog.findViewById(id)).setChecked(false);
		}
		confirm();
		// With no class checked, the field is left empty.
		assertEquals("", field(form, 3).getText().toString());
	}

	@Test
	public void digitsGroupInFoursAndKeepTheCursorAfterTheEdit() {
		// Spaces are dropped and the digits regrouped in fours: 12 3456789 becomes 1234 5678 9.
		assertEquals("1234 5678 9", DigitsTextWatcher.normalizeDigits("12 3456789"));
		EditText edit = new EditText(org.robolectric.RuntimeEnvironment.getApplication());
		edit.addTextChangedListener(new DigitsTextWatcher(edit));
		edit.setText("1234");
		edit.getText().insert(4, "5");
		assertEquals("1234 5", edit.getText().toString());
		// Typing a fifth digit adds a space before it, and the cursor lands after the 5, at 6.
		assertEquals(6, edit.getSelectionStart());
		edit.getText().insert(2, "0");
		// Inserting 0 at 2 gives the digits 120345, regrouped as 1203 45, with the cursor just
		// after the 0, at 3.
		assertEquals("1203 45", edit.getText().toString());
		assertEquals(3, edit.getSelectionStart());
		edit.getText().delete(6, 7);
		edit.getText().delete(5, 6);
		// Removing the last two digits one at a time also drops the trailing space, which leaves
		// 1203 with the cursor at its end, 4.
		assertEquals("1203", edit.getText().toString());
		assertEquals(4, edit.getSelectionStart());
	}

}
