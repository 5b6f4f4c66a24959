/*
 * Lists the backup files the BackupManager finds, in a tappable list. A tap asks for confirmation
 * and restores that file. A toast then reports the outcome and InitActivity is started.
 */
package net.rentatec.passwords.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import net.rentatec.common.ui.UiUtils;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.AutoLockActivity;
import net.rentatec.passwords.R;
import net.rentatec.passwords.init.InitActivity;

public class RestoreActivity extends AutoLockActivity
{
    private BackupManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        mManager = new BackupManager(this);

        ListView list;
        // Final so the click listener can read it. The adapter shows this same list, so a click
        // position indexes straight into it.
        final List<String> filenames;

        list = (ListView) findViewById(R.id.restore_list);
        filenames = mManager.list();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item,
                filenames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                restoreWithConfirm(filenames.get(position));
            }
        });
    }

    /**
     * The message starts as the failure text and changes only after mManager.restore returns. An
     * IOException therefore leaves "Restoration failed." InitActivity is started whether or not
     * the restore succeeded.
     */
    private void restore(String filename)
    {
        String message;

        message = "Restoration failed.";
        try {
            mManager.restore(filename);
            message = "Restoration succeeded.";
        } catch (IOException e) {
            // do nothing
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        Intent intent;

        intent = new Intent(this, InitActivity.class);
        startActivity(intent);
    }

    /**
     * The restore runs only from the confirm dialog's callback, because it overwrites the current
     * data.
     */
    private void restoreWithConfirm(final String filename)
    {
        UiUtils.showConfirmDialog(this, "Restore", "This will override the current data. Do you " +
                "want to proceed?", new Callable<Void, Void>() {
            @Override
            public Void call(Void arg)
            {
                restore(filename);
                return null;
            }
        });
    }
}
