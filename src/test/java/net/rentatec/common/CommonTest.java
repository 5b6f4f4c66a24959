/*
 * Robolectric tests of the common package. They cover how ScalableImageView and ScalableTextView
 * size their content under the scale attribute, and how FormActivity's OK and Cancel behave in
 * each Mode. They also cover VariableDao's typed getters and setters and Dao's raw single-value
 * queries. scale builds an attribute set holding one scale value, and form launches Form with the
 * mode given as a string extra.
 */
package net.rentatec.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.rentatec.common.db.Dao;
import net.rentatec.common.db.Variable;
import net.rentatec.common.db.VariableDao;
import net.rentatec.common.ui.FormActivity;
import net.rentatec.common.ui.Mode;
import net.rentatec.common.ui.ScalableImageView;
import net.rentatec.common.ui.ScalableTextView;
import net.rentatec.passwords.data.DbOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	/** A caller's form: it counts submits and passes validation when valid is set. */
	public static class Form extends FormActivity {
		/**
		 * Set by a test between clicks to make the next OK pass or fail validation.
		 */
		boolean valid;
		int submits;

		public Form() {
			super(DbOpenHelper.class);
		}

		@Override
		protected boolean validate() {
			return valid;
		}

		@Override
		protected void submit() {
			submits++;
		}
	}

	private static final Context CONTEXT = RuntimeEnvironment.getApplication();

	private static AttributeSet scale(String value) {
		return Robolectric.buildAttributeSet().addAttribute(R.attr.scale, value).build();
	}

	private static Form form(Mode mode) {
		// setup runs the activity through create, start and resume, so its action bar exists when
		// the test reads it.
		return Robolectric.buildActivity(Form.class, new Intent().putExtra("mode", mode.toString())).setup().get();
	}

	@Test
	public void imageIsFittedCentredIntoTheScaledBox() {
		ScalableImageView image = new ScalableImageView(CONTEXT, scale("0.8"));
		image.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		image.layout(0, 0, 100, 50);
		RectF bounds = new RectF(0, 0, 20, 20);
		image.getImageMatrix().mapRect(bounds);
		Rect rounded = new Rect();
		bounds.round(rounded);
		// A 20x20 bitmap in a 100x50 view scaled by 0.8 must fit an 80x40 box, so it is drawn
		// 40x40 and centred: left (100-40)/2 = 30, top (50-40)/2 = 5.
		assertEquals(new Rect(30, 5, 70, 45), rounded);

		// Without the attribute the box is the whole view.
		image = new ScalableImageView(CONTEXT, Robolectric.buildAttributeSet().build());
		image.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		image.layout(0, 0, 100, 50);
		bounds = new RectF(0, 0, 20, 20);
		image.getImageMatrix().mapRect(bounds);
		bounds.round(rounded);
		// Unscaled, the box is the full 100x50, so the image is 50x50 at left 25 and top 0.
		assertEquals(new Rect(25, 0, 75, 50), rounded);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textFillsTheScaledContentAlongTheTighterAxis() {
		ScalableTextView text = new ScalableTextView(CONTEXT, scale("0.5"));
		text.setText("Hello");
		text.layout(0, 0, 400, 40);
		Rect bounds = new Rect();
		text.getPaint().getTextBounds("Hello", 0, 5, bounds);
		// Scale 0.5 of a 400x40 view leaves a 200x20 box. Height is the tighter axis, so the
		// glyphs are about 20 tall, give or take 1, and less than 200 wide.
		assertEquals(20, bounds.height(), 1);
		assertTrue(bounds.width() < 200);

		text.layout(0, 0, 40, 400);
		text.getPaint().getTextBounds("Hello", 0, 5, bounds);
		// Turned to 40x400, the box is 20x200, so the width now limits the text to about 20.
		assertEquals(20, bounds.width(), 1);

		// Without the attribute the text fills the whole content.
		text = new ScalableTextView(CONTEXT, Robolectric.buildAttributeSet().build());
		text.setText("Hello");
		text.layout(0, 0, 400, 40);
		text.getPaint().getTextBounds("Hello", 0, 5, bounds);
		// The whole 400x40 content lets the height reach about 40.
		assertEquals(40, bounds.height(), 1);
	}

	@Test
	public void formSubmitsOnlyValidInputAndViewHasNoButtons() {
		Form form = form(Mode.ADD);
		// valid is still false, so OK neither submits nor finishes.
		form.getSupportActionBar().getCustomView().findViewById(R.id.actions_ok).performClick();
		assertEquals(0, form.submits);
		assertFalse(form.isFinishing());
		form.valid = true;
		form.getSupportActionBar().getCustomView().findViewById(R.id.actions_ok).performClick();
		assertEquals(1, form.submits);
		// Once validation passes, OK submits exactly once and then finishes the form.
		assertTrue(form.isFinishing());

		form = form(Mode.EDIT);
		// Cancel finishes the form without submitting.
		form.getSupportActionBar().getCustomView().findViewById(R.id.actions_cancel).performClick();
		assertEquals(0, form.submits);
		assertTrue(form.isFinishing());

		// VIEW mode sets no custom action bar view, so it has neither OK nor Cancel.
		assertNull(form(Mode.VIEW).getSupportActionBar().getCustomView());
	}

	@Test
	public void variablesAreTypedAndQueriesReturnOneValue() throws Exception {
		DbOpenHelper helper = new DbOpenHelper(CONTEXT);
		VariableDao vars = new VariableDao(helper);
		// A fresh database has no rows, so each getter returns its default or null.
		assertNull(vars.get("n"));
		assertEquals(7, vars.getInt("n", 7));
		assertTrue(vars.getBoolean("b", true));
		assertNull(vars.getIntArray("a"));

		vars.setInt("n", 3);
		vars.setInt("n", 4);
		vars.setBoolean("b", false);
		// Setting n twice leaves the later value.
		assertEquals(4, vars.getInt("n", 7));
		assertFalse(vars.getBoolean("b", true));
		vars.setIntArray("a", new int[] {3, 1, 4});
		// An int array is stored as comma-joined text.
		assertEquals("3,1,4", vars.get("a"));
		assertArrayEquals(new int[] {3, 1, 4}, vars.getIntArray("a"));
		vars.setIntArray("a", new int[0]);
		// An empty array reads back as an empty array, not null; only a null array reads back as
		// null.
		assertArrayEquals(new int[0], vars.getIntArray("a"));
		vars.setIntArray("a", null);
		assertNull(vars.getIntArray("a"));

		Dao<Variable, String> dao = new Dao<>(helper, Variable.class);
		assertEquals("4", dao.queryRawString("select value from variable where name = ?", "n"));
		// n holds 4, so the query yields 4 / 8.0 = 0.5.
		assertEquals(0.5f, dao.queryRawFloat("select value / 8.0 from variable where name = ?", "n"), 0);
		// A null result reads back as 0.
		assertEquals(0, dao.queryRawFloat("select null"), 0);
	}

}
