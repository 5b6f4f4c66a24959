/*
 * Lets the user choose the master password: it is typed twice, checked, hashed and made the
 * process-wide Cipher password, a value from AesCipher is stored, and MainActivity starts. Both
 * the OK button and the Done key on the retype field lead to action, which runs validate, then
 * init, then startMainActivity; editing either field clears the error text.
 */
package net.rentatec.passwords.init;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import net.rentatec.common.db.VariableDao;
import net.rentatec.common.ui.DaoFragment;
import net.rentatec.passwords.R;
import net.rentatec.passwords.Utils;
import net.rentatec.passwords.ciphers.AesCipher;
import net.rentatec.passwords.ciphers.Cipher;
import net.rentatec.passwords.main.MainActivity;

public class SetupFragment extends DaoFragment {

	/**
	 * Built in onCreateView, so init may run only after the view exists.
	 */
	private VariableDao mDao;

	private EditText mPasswordText;
	private EditText mRetypeText;
	private TextView mErrorText;
	private Button mOkButton;

	private void init() {
		try {
			// The SHA-256 digest of the UTF-8 bytes, always 32 bytes, becomes the password; UTF-8
			// is a required Java charset, so the catch below exists only for the checked
			// exception.
			byte[] password = Utils.sha(mPasswordText.getText().toString().getBytes("UTF-8"));
			Cipher.setPassword(password);

			// Saved as Base64 text under the 'password' variable.
			byte[] hashed = new AesCipher().calcKey(new byte[32]);
			mDao.set("password", Base64.encodeToString(hashed, Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_setup, container, false);
		mDao = createVariableDao();

		mPasswordText = (EditText) fragment.findViewById(R.id.init_password);
		mRetypeText = (EditText) fragment.findViewById(R.id.init_retype);
		mErrorText = (TextView) fragment.findViewById(R.id.init_error);
		mOkButton = (Button) fragment.findViewById(R.id.init_ok);

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mErrorText.setText("");
			}

		};
		mPasswordText.addTextChangedListener(watcher);
		mRetypeText.addTextChangedListener(watcher);

		// Returning false leaves the editor's default Done handling in place after action runs.
		mRetypeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					action();
				}

				return false;
			}

		});

		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				action();
			}

		});

		return fragment;
	}

	/**
	 * Nothing is stored or started unless validate passes.
	 */
	private void action() {
		if (validate()) {
			init();
			startMainActivity();
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
	}

	private boolean validate() {
		boolean valid;
		String password = mPasswordText.getText().toString();
		String retype = mRetypeText.getText().toString();

		// Emptiness is checked first, so an empty password with any retype reports the empty
		// message; text is compared exactly, so 'abc' and 'abc ' do not match.
		if (password.isEmpty()) {
			mErrorText.setText("Password cannot be empty.");
			valid = false;
		} else if (!password.equals(retype)) {
			mErrorText.setText("Passwords don't match.");
			valid = false;
		} else {
			mErrorText.setText("");
			valid = true;
		}

		return valid;
	}

}
