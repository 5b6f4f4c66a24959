/*
 * onCreate reads the variable named password. When it is absent, onCreate adds SetupFragment;
 * otherwise it shows the unlock form. unlock hashes the typed text and sets the hash as Cipher's
 * password. It then derives an AesCipher key with a fixed 32-byte salt and compares the key's
 * Base64 form with the stored verifier. A match opens MainActivity, and a miss clears the password
 * again.
 */
package net.rentatec.passwords.init;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import net.rentatec.common.db.VariableDao;
import net.rentatec.common.ui.DaoActivity;
import net.rentatec.passwords.R;
import net.rentatec.passwords.Utils;
import net.rentatec.passwords.ciphers.AesCipher;
import net.rentatec.passwords.ciphers.Cipher;
import net.rentatec.passwords.data.DbOpenHelper;
import net.rentatec.passwords.main.MainActivity;

/**
 * Shows SetupFragment until a master password is stored, and afterwards asks for it. The password
 * is checked against the verifier that SetupFragment stores.
 */
public class InitActivity extends DaoActivity {

	private VariableDao mDao;

	private EditText mPasswordText;
	private TextView mErrorText;

	public InitActivity() {
		super(DbOpenHelper.class);
	}

	private void unlock() {
		try {
			// Hashing the UTF-8 bytes means text that differs by one accent gives a different
			// hash, and so a different key.
			byte[] password = Utils.sha(mPasswordText.getText().toString().getBytes("UTF-8"));
			Cipher.setPassword(password);

			// This is the same fixed salt the stored verifier was made with, as InitTest checks,
			// so only the same password yields an equal string.
			byte[] hashed = new AesCipher().calcKey(new byte[32]);
			if (Base64.encodeToString(hashed, Base64.DEFAULT).equals(mDao.get("password"))) {
				mErrorText.setText("");
				startActivity(new Intent(this, MainActivity.class));
			} else {
				// Clearing it on a miss leaves Cipher without a key, which InitTest checks through
				// isPasswordAvailable.
				Cipher.setPassword(null);
				mErrorText.setText("Wrong password.");
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private void initUnlockForm() {
		setContentView(R.layout.activity_init);
		mPasswordText = (EditText) findViewById(R.id.init_password);
		mErrorText = (TextView) findViewById(R.id.init_error);

		mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					unlock();
				}

				// Returning false leaves the action unconsumed, so the editor still carries out
				// its default handling of Done.
				return false;
			}

		});

		findViewById(R.id.init_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unlock();
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDao = createVariableDao();

		if (mDao.get("password") != null) {
			initUnlockForm();
		} else if (savedInstanceState == null) {
			// The savedInstanceState check keeps a recreated activity from adding a second
			// SetupFragment over the one the fragment manager restores.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SetupFragment()).commit();
		}
	}

}
