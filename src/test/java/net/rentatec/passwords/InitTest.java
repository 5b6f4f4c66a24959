/*
 * Tests of first-run setup, unlocking, locking when the current screen stops, the AesCipher round
 * trip and PrngFixes. The screen tests use AppTest's helpers, and submit fills both password boxes
 * of the setup form and presses OK. The PrngFixes test changes the reported API level and the
 * global provider list, then puts both back so later tests see neither change.
 */
package net.rentatec.passwords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.security.Security;

import net.rentatec.common.db.VariableDao;
import net.rentatec.passwords.ciphers.AesCipher;
import net.rentatec.passwords.ciphers.Cipher;
import net.rentatec.passwords.ciphers.PrngFixes;
import net.rentatec.passwords.init.InitActivity;
import net.rentatec.passwords.main.MainActivity;
import net.rentatec.passwords.sync.SyncActivity;

public class InitTest extends AppTest {

	private static void submit(InitActivity init, String password, String retype) {
		text(init, R.id.init_password).setText(password);
		text(init, R.id.init_retype).setText(retype);
		init.findViewById(R.id.init_ok).performClick();
	}

	@Test
	public void firstRunChecksAndStoresMasterPassword() throws Exception {
		InitActivity init = start(InitActivity.class, null);
		// An empty pair matches, yet it is still refused.
		submit(init, "", "");
		assertEquals("Password cannot be empty.", text(init, R.id.init_error).getText().toString());
		submit(init, PASSWORD, "other");
		assertEquals("Passwords don't match.", text(init, R.id.init_error).getText().toString());
		// Neither refusal starts another screen.
		assertNull(shadowOf(init).getNextStartedActivity());

		submit(init, PASSWORD, PASSWORD);
		assertEquals(MainActivity.class, next(init).getClass());
		String verifier = new VariableDao(init.getDbOpenHelper()).get("password");
		// The stored verifier equals the key AesCipher derives from the new password with a fixed
		// 32-byte salt, which is what unlock compares against.
		assertEquals(Base64.encodeToString(new AesCipher().calcKey(new byte[32]), Base64.DEFAULT), verifier);
	}

	@Test
	public void unlockAcceptsOnlyTheMasterPassword() throws Exception {
		firstRun();
		// firstRun leaves the password set, so it is cleared to start unlocked state from nothing.
		Cipher.setPassword(null);
		InitActivity init = start(InitActivity.class, null);
		// With a verifier stored, the unlock form shows, and it has no retype box.
		assertNull(init.findViewById(R.id.init_retype));

		// The second wrong password differs from PASSWORD only in one accent, so the check has to
		// compare the exact UTF-8 bytes.
		for (String wrong : new String[] {"wrong", "s3crèt"}) {
			text(init, R.id.init_password).setText(wrong);
			init.findViewById(R.id.init_ok).performClick();
			assertEquals("Wrong password.", text(init, R.id.init_error).getText().toString());
			assertFalse(Cipher.isPasswordAvailable());
			assertNull(shadowOf(init).getNextStartedActivity());
		}

		text(init, R.id.init_password).setText(PASSWORD);
		init.findViewById(R.id.init_ok).performClick();
		assertTrue(Cipher.isPasswordAvailable());
		assertEquals(MainActivity.class, next(init).getClass());
	}

	@Test
	public void stoppingTheCurrentScreenLocks() throws Exception {
		firstRun();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		start(SyncActivity.class, null);
		// Only the current screen locks, so moving on to another screen keeps the key.
		main.pause().stop();
		assertTrue(Cipher.isPasswordAvailable());

		// The second stop comes after main has been resumed again, and this time the password is
		// cleared.
		main.restart().start().resume().pause().stop();
		assertFalse(Cipher.isPasswordAvailable());
		SyncActivity sync = start(SyncActivity.class, null);
		// With no password set, SyncActivity sends the user back to InitActivity.
		assertEquals(InitActivity.class, next(sync).getClass());
	}

	@Test
	public void aesRoundTripNeedsTheSamePasswordAndSalt() {
		AesCipher cipher = new AesCipher();
		byte[] salt = cipher.generateSalt();
		Cipher.setPassword(Utils.sha(PASSWORD.getBytes()));
		String encrypted = cipher.encrypt("hello", salt);
		assertNotEquals("hello", encrypted);
		// A new salt gives a new key, so the same text encrypts to different output.
		assertNotEquals(encrypted, cipher.encrypt("hello", cipher.generateSalt()));
		assertEquals("hello", cipher.decrypt(encrypted, salt));

		Cipher.setPassword(Utils.sha("other".getBytes()));
		String decrypted;
		// A wrong key usually breaks the PKCS5 padding and throws; if it does not, the output
		// still differs, so either outcome passes.
		try {
			decrypted = cipher.decrypt(encrypted, salt);
		} catch (RuntimeException e) {
			decrypted = null;
		}
		assertNotEquals("hello", decrypted);
	}

	@Test
	public void prngFixesDrawFromUrandomOnlyOnSdk16To18() {
		PrngFixes.apply();
		// The test's API level is outside 16 to 18, so the first apply adds nothing.
		assertNotEquals("Urandom", new SecureRandom().getProvider().getName());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		try {
			PrngFixes.apply();
			SecureRandom random = new SecureRandom();
			assertEquals("Urandom", random.getProvider().getName());
			// A nonzero long shows that bytes were read into it.
			assertNotEquals(0, random.nextLong());
		} finally {
			// Both the API level and the provider list are global, so they are put back for later
			// tests.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
			Security.removeProvider("Urandom");
		}
	}

}
