/*
 * Shows, creates or edits one password record as a vertical list of FieldFragment views, choosing
 * the mode from the intent in onCreate. On the first resume after login, it loads or creates the
 * record and builds fragments in a fixed order: the title first, then the template's fields in seq
 * order, then the record's "+"-prefixed custom fields sorted by name. mFieldFragments mirrors the
 * on-screen fragments in the order they were added. Adding a custom field or deleting a field
 * changes both the screen and that list. OK saves everything in one database transaction and
 * reopens the record in view mode.
 */
package net.rentatec.passwords.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rentatec.common.UnexpectedException;
import net.rentatec.common.db.Dao;
import net.rentatec.common.ui.FormActionBarAdapter;
import net.rentatec.common.ui.Mode;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.AutoLockActivity;
import net.rentatec.passwords.R;
import net.rentatec.passwords.Utils;
import net.rentatec.passwords.data.Encryption;
import net.rentatec.passwords.data.FieldType;
import net.rentatec.passwords.data.Record;
import net.rentatec.passwords.data.RecordField;
import net.rentatec.passwords.data.TemplateField;
import net.rentatec.passwords.main.MainActivity;

public class RecordActivity extends AutoLockActivity
{
    /**
     * Parsed from the intent in onCreate and read everywhere after. It decides the action bar, the
     * add-field button, the menu and which template fields are shown, and each fragment gets a
     * copy.
     */
    private Mode mMode;
    /**
     * Stays null until initFields runs, and onResume uses that null to load only once. The title
     * fragment is added first, so doCommit treats index 0 as the title and the rest as fields.
     */
    private List<FieldFragment> mFieldFragments;

    private Dao<TemplateField, Object> mTemplateFieldDao;
    private Dao<Record, Integer> mRecordDao;
    private Dao<RecordField, Object> mRecordFieldDao;

    /**
     * Assigned in onResume: a new Record in ADD mode, or the row looked up by id in EDIT and VIEW.
     */
    private Record mRecord;

    /**
     * The mode travels as its name string and onCreate turns it back with Enum.valueOf. Only EDIT
     * and VIEW look up the id. Only ADD uses the template.
     */
    public static void start(Activity activity, Mode mode, int id, String template)
    {
        Intent intent = new Intent(activity, RecordActivity.class);
        intent.putExtra("mode", mode.toString());
        intent.putExtra("id", id);
        intent.putExtra("template", template);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * The delete callback lets the fragment remove itself through removeFieldFragment. Appending
     * to mFieldFragments keeps the list in the same order as the fragments added to the container.
     */
    private void addFieldFragment(final FieldFragment fragment)
    {
        fragment.setDeleteCallback(new Callable<Void, Void>() {
            @Override
            public Void call(Void arg)
            {
                removeFieldFragment(fragment);
                return null;
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.record_fields, fragment);
        transaction.commit();
        mFieldFragments.add(fragment);
    }

    /**
     * Running doCommit in one ORMLite transaction means the record save, the field deletion and
     * the field re-creation are committed together. A SQLException is rethrown unchecked.
     */
    private void commit()
    {
        try {
            TransactionManager.callInTransaction(mRecordDao.getConnectionSource(),
                    new java.util.concurrent.Callable<Void>() {
                        @Override
                        public Void call()
                                throws Exception
                        {
                            doCommit();
                            return null;
                        }
                    });
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called only outside VIEW mode. Cancel closes without saving. OK saves, opens a fresh
     * view-mode screen for the saved record's id and template, then finishes this one so the form
     * leaves the back stack.
     */
    private void createActionBar()
    {
        FormActionBarAdapter adapter;

        adapter = new FormActionBarAdapter(this, getSupportActionBar());
        adapter.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        adapter.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                commit();
                start(RecordActivity.this, Mode.VIEW, mRecord.getId(), mRecord.getTemplate());
                finish();
            }
        });
    }

    /**
     * Every value goes into the arguments bundle as a string, with enums stored by name. The value
     * and salt are null for a field that has no stored row yet.
     */
    private FieldFragment createFieldFragment(String name, String value, FieldType type,
                                              Encryption encryption, String salt)
    {
        Bundle args;
        FieldFragment fragment;

        args = new Bundle();
        args.putString("mode", mMode.toString());
        args.putString("name", name);
        args.putString("value", value);
        args.putString("type", type.toString());
        args.putString("encryption", encryption.toString());
        args.putString("salt", salt);

        fragment = new FieldFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title comes from the first fragment and is stored on the record itself, not as a
     * RecordField. createOrUpdate runs before any field is written, so the fields are tied to the
     * record's id. In EDIT mode every stored field row is deleted first and then rewritten from
     * the fragments still on screen, so a removed fragment leaves no row.
     */
    private void doCommit()
    {
        mRecord.setTitle(mFieldFragments.get(0).getValue());
        mRecordDao.createOrUpdate(mRecord);
        if (mMode == Mode.EDIT) {
            mRecordFieldDao.executeRaw("delete from record_field where record_id=?",
                    Integer.toString(mRecord.getId()));
        }
        // Starting at 1 skips the title fragment. A fragment whose generateField returns null gets
        // no row.
        for (int i = 1; i < mFieldFragments.size(); i++) {
            RecordField field;

            field = mFieldFragments.get(i).generateField();
            if (field != null) {
                field.setRecordId(mRecord.getId());
                mRecordFieldDao.create(field);
            }
        }
    }

    /**
     * Only names starting with "+" count as custom fields here. They are sorted without regard to
     * case, so "+pin" and "+Note" end up as "+Note", "+pin". Each one is shown as multi-line text
     * with its stored encryption and salt.
     */
    private void initCustomFields(Map<String, RecordField> fields)
    {
        List<RecordField> customFields;
        Iterator<RecordField> iterator;

        customFields = new ArrayList<>();
        iterator = fields.values().iterator();
        while (iterator.hasNext()) {
            RecordField field;

            field = iterator.next();
            // A row without the prefix appears only if initDefaultFields matches its name to a
            // template field.
            if (!field.getName().startsWith("+")) {
                continue;
            }
            customFields.add(field);
        }
        Collections.sort(customFields, new Comparator<RecordField>() {
            @Override
            public int compare(RecordField lhs, RecordField rhs)
            {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        iterator = customFields.iterator();
        while (iterator.hasNext()) {
            RecordField field;
            FieldFragment fragment;

            field = iterator.next();
            fragment = createFieldFragment(field.getName(), field.getValue(),
                    FieldType.MULTI_LINE_TEXT, field.getEncryption(), field.getSalt());
            addFieldFragment(fragment);
        }
    }

    /**
     * Builds one fragment per template field, in the seq order the query returned. Type and
     * encryption come from the template, and the value and salt come from the stored row with the
     * same name. In ADD and EDIT a template field with no row still appears empty so it can be
     * filled in.
     */
    private void initDefaultFields(List<TemplateField> templateFields,
                                   Map<String, RecordField> fields)
    {
        Iterator<TemplateField> iterator;

        iterator = templateFields.iterator();
        while (iterator.hasNext()) {
            TemplateField tf;
            FieldFragment fragment;
            RecordField rf;

            tf = iterator.next();
            rf = fields.get(tf.getName());
            // In view mode, template fields the record never filled are hidden.
            if ((mMode == Mode.VIEW) && (rf == null)) {
                continue;
            }
            if (rf == null) {
                fragment = createFieldFragment(tf.getName(), null, tf.getType(), tf.getEncryption(),
                        null);
            } else {
                fragment = createFieldFragment(tf.getName(), rf.getValue(), tf.getType(),
                        tf.getEncryption(), rf.getSalt());
            }
            addFieldFragment(fragment);
        }
    }

    /**
     * The order of the steps sets the order of mFieldFragments: title, then template fields, then
     * custom fields.
     */
    private void initFields()
    {
        List<TemplateField> templateFields;
        Map<String, RecordField> fields;
        LinearLayout container;
        FieldFragment fragment;

        templateFields = loadTemplateFields();
        fields = loadRecordFields(mRecord.getId());

        // A non-null list marks the fields as loaded for the check in onResume.
        mFieldFragments = new ArrayList<>();
        container = (LinearLayout) findViewById(R.id.record_fields);
        // Clears any views already in the container before the fragments are added.
        container.removeAllViews();

        fragment = createFieldFragment("Title", mRecord.getTitle(), FieldType.SINGLE_LINE_TEXT,
                Encryption.NONE, null);
        addFieldFragment(fragment);
        initDefaultFields(templateFields, fields);
        initCustomFields(fields);
    }

    /**
     * Keyed by field name so template fields can find their values. If two rows share a name, the
     * last one returned wins. A record with no rows gives an empty map.
     */
    private Map<String, RecordField> loadRecordFields(int recordId)
    {
        Map<String, RecordField> fields;

        fields = new HashMap<>();
        try {
            List<RecordField> rows;

            rows = mRecordFieldDao.queryBuilder().where().eq("record_id", recordId).query();
            for (RecordField row: rows) {
                fields.put(row.getName(), row);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return fields;
    }

    private List<TemplateField> loadTemplateFields()
    {
        try {
            // Sorted by seq ascending and limited to the record's template, which sets the order
            // of the default fields.
            return mTemplateFieldDao.queryBuilder().orderBy("seq", true).where()
                    .eq("template", mRecord.getTemplate()).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBackPressed()
    {
        // In view mode, back opens the main list for this record's template instead of the default
        // back action, and this activity is not finished here.
        if (mMode == Mode.VIEW) {
            Intent intent;

            intent = new Intent(this, MainActivity.class);
            intent.putExtra("template", mRecord.getTemplate());
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The fields are loaded once, so a later resume keeps them and what was typed in them.
        if (isLogined() && mFieldFragments == null) {
            Intent intent;

            intent = getIntent();
            int id;
            String template;

            // A missing id reads as 0.
            id = intent.getIntExtra("id", 0);
            template = intent.getStringExtra("template");
            switch (mMode) {
                case ADD:
                    mRecord = new Record();
                    mRecord.setTemplate(template);
                    break;

                case EDIT:
                case VIEW:
                    mRecord = mRecordDao.queryForId(id);
                    break;

                // Any mode other than ADD, EDIT or VIEW throws.
                default:
                    throw new UnexpectedException();
            }
            initFields();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // A missing or unknown mode extra makes Enum.valueOf throw, so every launch must go
        // through start or pass a valid mode name.
        mMode = Enum.valueOf(Mode.class, getIntent().getStringExtra("mode"));
        if (mMode != Mode.VIEW) {
            createActionBar();
        }

        // The DAOs are created here, before onResume needs them to load data.
        mTemplateFieldDao = createDao(TemplateField.class);
        mRecordDao = createDao(Record.class);
        mRecordFieldDao = createDao(RecordField.class);

        Button addFieldButton;

        addFieldButton = (Button) findViewById(R.id.record_add_field);
        // INVISIBLE hides the button in view mode but keeps its space in the layout.
        addFieldButton.setVisibility((mMode == Mode.VIEW) ? View.INVISIBLE : View.VISIBLE);
        addFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showCustomFieldDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The edit and delete menu exists only in view mode. Other modes return true with an empty
        // menu.
        if (mMode == Mode.VIEW) {
            getMenuInflater().inflate(R.menu.record, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;

        ret = true;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // The template is passed as null because EDIT loads the record by id and takes the
                // template from it.
                start(this, Mode.EDIT, mRecord.getId(), null);
                finish();
                break;

            case R.id.menu_delete:
                // Ending this screen is passed as the callback for after the deletion.
                Utils.deleteWithConfirm(this, mRecordDao, mRecord, new Callable<Void, Void>() {
                    @Override
                    public Void call(Void arg)
                    {
                        finish();
                        return null;
                    }
                });
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Taking the fragment out of mFieldFragments as well as the fragment manager keeps doCommit
     * from writing its field.
     */
    private void removeFieldFragment(FieldFragment fragment)
    {
        FragmentManager manager;
        FragmentTransaction transaction;

        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        mFieldFragments.remove(fragment);
    }

    /**
     * The dialog gets the current mode and hands back a ready FieldFragment, which is added at the
     * end of the list. New custom fields therefore show after existing ones until the next load
     * sorts them.
     */
    private void showCustomFieldDialog()
    {
        Bundle args;
        CustomFieldFragment dialog;

        args = new Bundle();
        args.putString("mode", mMode.toString());

        dialog = new CustomFieldFragment();
        dialog.setArguments(args);
        dialog.setCallback(new Callable<FieldFragment, Void>() {
            @Override
            public Void call(FieldFragment fragment)
            {
                addFieldFragment(fragment);
                return null;
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
}
