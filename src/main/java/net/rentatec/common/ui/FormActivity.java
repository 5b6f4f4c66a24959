/*
 * Form activity whose mode comes from the "mode" intent extra; in ADD or EDIT it shows OK and
 * Cancel actions. Cancel finishes without saving, while OK finishes only after validate passes and
 * submit has run.
 */
package net.rentatec.common.ui;

import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public abstract class FormActivity extends DaoActivity {
    public FormActivity(Class<? extends OrmLiteSqliteOpenHelper> helperClass) {
        super(helperClass);
    }

    private void createFormActions() {
        FormActionBarAdapter adapter = new FormActionBarAdapter(
                this, getSupportActionBar());

        adapter.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormActivity.this.finish();
            }
        });

        adapter.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed validate keeps the form open with nothing submitted.
                if (validate()) {
                    FormActivity.this.submit();
                    FormActivity.this.finish();
                }
            }
        });
    }

    protected Mode getMode() {
        // The intent must carry a "mode" extra naming a Mode constant; a missing or unknown value
        // makes valueOf throw.
        String val = getIntent().getStringExtra("mode");
        return Enum.valueOf(Mode.class, val);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        if (getMode() != Mode.VIEW)
            createFormActions();
    }

    /**
     * Default accepts every form; subclasses override to block submission.
     */
    protected boolean validate() {
        return true;
    }

    protected abstract void submit();
}
