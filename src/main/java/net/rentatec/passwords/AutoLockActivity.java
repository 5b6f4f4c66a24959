/*
 * Base for screens that need the unlocked password: each resume sends the user to InitActivity
 * while Cipher holds no password, and stopping the most recently started such activity clears the
 * password, locking the app.
 */
package net.rentatec.passwords;

import android.content.Intent;

import net.rentatec.common.ui.DaoActivity;
import net.rentatec.passwords.ciphers.Cipher;
import net.rentatec.passwords.data.DbOpenHelper;
import net.rentatec.passwords.init.InitActivity;

public class AutoLockActivity extends DaoActivity {

	private static AutoLockActivity sCurrentActivity;

	public AutoLockActivity() {
		super(DbOpenHelper.class);
	}

	protected boolean isLogined() {
		return Cipher.isPasswordAvailable();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!Cipher.isPasswordAvailable()) {
			Intent intent = new Intent(this, InitActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		sCurrentActivity = this;
	}

	@Override
	protected void onStop() {
		// Only the last-started instance clears it, so moving between two of these activities
		// keeps the password.
		if (sCurrentActivity == this)
			Cipher.setPassword(null);

		super.onStop();
	}

}
