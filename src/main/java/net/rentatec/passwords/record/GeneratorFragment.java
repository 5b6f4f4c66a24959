/*
 * Offers a password generator dialog whose result is handed to the callback set through
 * setCallback. onCreateDialog inflates the view, links the length bar to mLength, and wires the
 * Generate button. Generate calls generate, which builds the character pool from the four check
 * boxes through getAvailableChars and isChecked. mView is shared by these methods and is only set
 * in onCreateDialog, so generation depends on the dialog having been created. FieldFragment uses
 * this dialog to fill its value view.
 */
package net.rentatec.passwords.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.R;

public class GeneratorFragment extends DialogFragment {

    /**
     * The uppercase, lowercase and digit lists are filled by the static block below. The symbol
     * list is fixed.
     */
    private static final List<Character> UPPERS = new ArrayList<>();
    private static final List<Character> LOWERS = new ArrayList<>();
    private static final List<Character> DIGITS = new ArrayList<>();
    private static final List<Character> SYMBOLS = Arrays.asList(
            '!', '#', '$', '&', '(', ')', '*', '+', '-', '@', '^', '_'
    );

    static {
        for (char c = 'A'; c <= 'Z'; ++c) {
            UPPERS.add(c);
        }
        for (char c = 'a'; c <= 'z'; ++c) {
            LOWERS.add(c);
        }
        for (char c = '0'; c <= '9'; ++c) {
            DIGITS.add(c);
        }
    }

    private Callable<String, Void> mCallback;
    /**
     * Length used when the dialog first opens. It also sets the seek bar's starting position.
     */
    private int mLength = 10;
    private View mView;

    /**
     * Each character is drawn uniformly from the whole pool with SecureRandom, so larger classes
     * weigh more. With all four checked the pool is 26+26+10+12=74, and a digit comes up with
     * probability 10/74. A length of 0, or no class checked, gives "".
     */
    private String generate() {
        List<Character> chars = getAvailableChars();
        StringBuilder sb = new StringBuilder();
        Random rand = new SecureRandom();
        for (int i = 0; i < mLength && !chars.isEmpty(); ++i) {
            sb.append(chars.get(rand.nextInt(chars.size())));
        }
        return sb.toString();
    }

    /**
     * Classes are added in a fixed order. The pool size is the sum of the checked class sizes, so
     * uppers plus digits gives 26+10=36.
     */
    private List<Character> getAvailableChars() {
        List<Character> chars = new ArrayList<>();
        if (isChecked(R.id.generator_uppers)) chars.addAll(UPPERS);
        if (isChecked(R.id.generator_lowers)) chars.addAll(LOWERS);
        if (isChecked(R.id.generator_digits)) chars.addAll(DIGITS);
        if (isChecked(R.id.generator_symbols)) chars.addAll(SYMBOLS);
        return chars;
    }

    /**
     * Looks up the box in mView each time, so it reflects the state when Generate is pressed.
     */
    private boolean isChecked(int checkBoxId) {
        CheckBox check = (CheckBox) mView.findViewById(checkBoxId);
        return check.isChecked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Generate password");
        builder.setPositiveButton("Generate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A null callback means the password is generated and then discarded.
                if (mCallback != null) mCallback.call(generate());
            }
        });
        builder.setNegativeButton("Cancel", null);
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_generator, null);

        SeekBar lengthBar = (SeekBar) mView.findViewById(R.id.generator_length);
        final TextView lengthText = (TextView) mView.findViewById(R.id.generator_length_text);
        lengthText.setText("Length: " + mLength);
        lengthBar.setProgress(mLength);
        lengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or from code, updates both mLength
                // and the label, so generate always uses the value shown.
                mLength = seekBar.getProgress();
                lengthText.setText("Length: " + mLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setView(mView);
        return builder.create();
    }

    public void setCallback(Callable<String, Void> callback) {
        mCallback = callback;
    }

}
