/*
 * Shows one record field, read-only in VIEW mode and editable otherwise, and turns it back into a
 * RecordField for saving. Arguments are read in onCreateView and decrypted with the shared cipher.
 * The value view is then set up according to the field type, with digit grouping handled by
 * DigitsTextWatcher. In edit mode a button bar may offer GeneratorFragment for passwords and
 * custom fields, and delete for custom ones. generateField and getValue read mValueView, so both
 * need onCreateView to have run first.
 */
package net.rentatec.passwords.record;

import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.rentatec.common.UnexpectedException;
import net.rentatec.common.ui.DaoFragment;
import net.rentatec.common.ui.Mode;
import net.rentatec.common.ui.UiUtils;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.R;
import net.rentatec.passwords.ciphers.AesCipher;
import net.rentatec.passwords.ciphers.Cipher;
import net.rentatec.passwords.data.Encryption;
import net.rentatec.passwords.data.FieldType;
import net.rentatec.passwords.data.RecordField;

public class FieldFragment extends DaoFragment {

    /**
     * One static cipher serves every field fragment.
     */
    private static Cipher sCipher = new AesCipher();

    private Callable<Void, Void> mDeleteCallback;
    private Mode mMode;
    private String mName;
    private FieldType mType;
    private Encryption mEncryption;
    private byte[] mSalt;
    private TextView mValueView;

    /**
     * Uses mSalt from the "salt" argument. A null value becomes "", so new custom fields start
     * empty. Unknown encryption kinds throw.
     */
    private String decryptValue(String value) {
        if (value == null) {
            value = "";
        } else {
            switch (mEncryption) {
                case NONE:
                    break;
                case AES:
                    value = sCipher.decrypt(value, mSalt);
                    break;
                default:
                    throw new UnexpectedException();
            }
        }
        return value;
    }

    /**
     * Returns null when the value is empty, so an empty field produces no record. For AES each
     * call draws a new salt, so the same text saved twice gives different stored values.
     */
    public RecordField generateField() {
        String value = getValue();
        RecordField field;
        if (value.isEmpty()) {
            field = null;
        } else {
            field = new RecordField();
            field.setName(mName);
            field.setEncryption(mEncryption);
            switch (mEncryption) {
                case NONE:
                    field.setValue(value);
                    break;
                case AES:
                    byte[] salt = sCipher.generateSalt();
                    // The salt is stored in Base64 because onCreateView decodes it from that form.
                    field.setSalt(Base64.encodeToString(salt, Base64.DEFAULT));
                    field.setValue(sCipher.encrypt(value, salt));
                    break;
                default:
                    throw new UnexpectedException();
            }
        }
        return field;
    }

    /**
     * For DIGITS the grouping spaces added for display are removed here, so "1234 5678" is
     * returned as "12345678".
     */
    public String getValue() {
        String value = mValueView.getText().toString();
        if (mType == FieldType.DIGITS) {
            value = value.replace(" ", "");
        }
        return value;
    }

    private void initButtonBar(View layout) {
        if (mMode == Mode.VIEW) return;
        LinearLayout buttonBar = (LinearLayout) layout.findViewById(R.id.field_button_bar);
        ImageButton generateBtn = (ImageButton) layout.findViewById(R.id.field_generate);
        ImageButton deleteBtn = (ImageButton) layout.findViewById(R.id.field_delete);

        // The generate button appears for password fields and any "+"-prefixed custom field.
        // Otherwise the button is removed from the bar.
        if (mType == FieldType.PASSWORD || mName.startsWith("+")) {
            generateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGenerator();
                }
            });
        } else {
            buttonBar.removeView(generateBtn);
        }

        if (mName.startsWith("+")) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If setDeleteCallback was never called, the confirm dialog gets a null
                    // callback.
                    UiUtils.showConfirmDialog(
                            getActivity(),
                            "Delete field",
                            "Are you sure to delete this field?",
                            mDeleteCallback
                    );
                }
            });
        } else {
            buttonBar.removeView(deleteBtn);
        }

        // With both buttons removed the empty bar itself is taken out of its parent.
        if (buttonBar.getChildCount() == 0) {
            ((ViewGroup) buttonBar.getParent()).removeView(buttonBar);
        }
    }

    private void initName(View layout, String displayName) {
        TextView nameView = (TextView) layout.findViewById(R.id.field_name);
        nameView.setText(displayName);

        ImageView lockImage = (ImageView) layout.findViewById(R.id.field_lock);
        lockImage.setVisibility(mEncryption == Encryption.NONE ? View.INVISIBLE : View.VISIBLE);
    }

    private void initValue(String displayName, String value) {
        // Stored digits have no spaces, so they are grouped before display to match what
        // DigitsTextWatcher keeps while editing.
        if (mType == FieldType.DIGITS) {
            value = DigitsTextWatcher.normalizeDigits(value);
        }

        // The edit layout gives an EditText that gets type-specific input settings. The view
        // layout gives a plain TextView that only shows the text.
        if (mValueView instanceof EditText) {
            EditText editText = (EditText) mValueView;
            switch (mType) {
                case DIGITS:
                    editText.setSingleLine();
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.addTextChangedListener(new DigitsTextWatcher(editText));
                    break;
                case SINGLE_LINE_TEXT:
                    editText.setSingleLine();
                    break;
                case MULTI_LINE_TEXT:
                    break;
                case PASSWORD:
                    editText.setSingleLine();
                    break;
                default:
                    throw new UnexpectedException();
            }
            editText.setHint(displayName);
            editText.setText(value);
        } else {
            mValueView.setText(value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId;
        // Each Enum.valueOf throws if its argument is missing or is not a constant name, so
        // "mode", "name", "encryption" and "type" are required. "value" and "salt" may be null.
        mMode = Enum.valueOf(Mode.class, args.getString("mode"));
        mName = args.getString("name");
        mEncryption = Enum.valueOf(Encryption.class, args.getString("encryption"));
        String salt = args.getString("salt");
        // A null salt stays null, which is only safe when the value is null or not AES-encrypted.
        mSalt = salt == null ? null : Base64.decode(salt, Base64.DEFAULT);
        String value = args.getString("value");
        mType = Enum.valueOf(FieldType.class, args.getString("type"));

        if (mMode == Mode.VIEW) {
            layoutId = R.layout.fragment_field_view;
        } else {
            layoutId = R.layout.fragment_field_edit;
        }

        View layout = inflater.inflate(layoutId, container, false);
        mValueView = (TextView) layout.findViewById(R.id.field_value);

        // When no password is available the layout is returned without name, value or buttons
        // filled in.
        if (Cipher.isPasswordAvailable()) {
            String displayName = mName.startsWith("+") ? mName.substring(1) : mName;
            value = decryptValue(value);

            initName(layout, displayName);
            initValue(displayName, value);
            initButtonBar(layout);
        }

        return layout;
    }

    public void setDeleteCallback(Callable<Void, Void> callback) {
        mDeleteCallback = callback;
    }

    private void showGenerator() {
        GeneratorFragment generator = new GeneratorFragment();
        generator.setCallback(new Callable<String, Void>() {
            @Override
            public Void call(String password) {
                // The generated password replaces the whole current value.
                mValueView.setText(password);
                return null;
            }
        });
        generator.show(getChildFragmentManager(), null);
    }

}
