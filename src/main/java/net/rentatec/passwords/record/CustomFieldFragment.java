/*
 * Shows a dialog where the user names a custom field and picks its encryption, then builds an
 * empty FieldFragment for it. The caller must supply a "mode" argument, which is parsed in
 * onCreateDialog and copied into the new fragment. Pressing OK calls generate, which reads the
 * name box and the spinner, and hands the result to the callback set through setCallback. Cancel
 * closes the dialog without calling back.
 */
package net.rentatec.passwords.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import net.rentatec.common.ui.Mode;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.R;
import net.rentatec.passwords.data.Encryption;
import net.rentatec.passwords.data.FieldType;

public class CustomFieldFragment extends DialogFragment {

    private Callable<FieldFragment, Void> mCallback;
    private Mode mMode;
    private EditText mNameText;
    private Spinner mEncryptionSpinner;
    private View mView;

    /**
     * Fills the same argument keys that FieldFragment.onCreateView reads. The "+" prefix on the
     * name is what FieldFragment uses to show the delete button and to allow the generator. A null
     * value and salt make the new field open empty, because decryptValue turns a null value into
     * "". The type is always multi-line text.
     */
    private FieldFragment generate() {
        Bundle args = new Bundle();
        args.putString("mode", mMode.toString());
        args.putString("name", "+" + mNameText.getText().toString());
        args.putString("value", null);
        args.putString("type", FieldType.MULTI_LINE_TEXT.toString());
        args.putString("encryption", mEncryptionSpinner.getSelectedItem().toString());
        args.putString("salt", null);
        FieldFragment fragment = new FieldFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the "mode" argument is missing or is not a Mode constant name.
        mMode = Enum.valueOf(Mode.class, getArguments().getString("mode"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Custom field");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, OK only dismisses the dialog and the field is dropped.
                if (mCallback != null) mCallback.call(generate());
            }
        });
        builder.setNegativeButton("Cancel", null);
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_field, null);
        builder.setView(mView);
        mNameText = (EditText) mView.findViewById(R.id.custom_name);
        mEncryptionSpinner = (Spinner) mView.findViewById(R.id.custom_encryption);
        mEncryptionSpinner.setAdapter(new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                Encryption.values()
        ));
        // Picking by ordinal matches the adapter position because the adapter lists
        // Encryption.values() in declaration order.
        mEncryptionSpinner.setSelection(Encryption.AES.ordinal());
        return builder.create();
    }

    public void setCallback(Callable<FieldFragment, Void> callback) {
        mCallback = callback;
    }

}
