/*
 * Keeps a digits-only EditText grouped in blocks of four separated by spaces, reformatting after
 * each edit and moving the cursor past the inserted spaces.
 */
package net.rentatec.passwords.record;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class DigitsTextWatcher implements TextWatcher {

    /**
     * Strips spaces, then inserts one before every fourth character after the first, so "12345678"
     * becomes "1234 5678".
     */
    public static String normalizeDigits(String str) {
        str = str.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i % 4 == 0 && i != 0) sb.append(' ');
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    private EditText mEditText;
    private int mPosition;
    private boolean mNormalizing = false;

    public DigitsTextWatcher(EditText edit) {
        mEditText = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mNormalizing) return;
        mPosition = start + after;
        // Every fifth index in grouped text is a space. Typing the fifth digit into "1234" gives
        // 4+1=5, moved to 6 so the cursor lands after "1234 5". Deleting from "1234 5" at 5 gives
        // 5, moved back to 4.
        if (mPosition % 5 == 0 && mPosition != 0) {
            if (after == 0) {
                --mPosition;
            } else {
                ++mPosition;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mNormalizing) {
            mNormalizing = false;
        } else {
            // setText fires this watcher again before returning. The flag makes that nested pass
            // skip beforeTextChanged and only clear itself, which stops the reformat from
            // recursing.
            mNormalizing = true;
            String str = normalizeDigits(s.toString());
            mEditText.setText(str);
            mEditText.setSelection(mPosition);
        }
    }

}
