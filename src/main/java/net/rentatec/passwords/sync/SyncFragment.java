/*
 * Preference screen that shows the backup folder path and runs a backup when the backup item is
 * tapped, reporting the result in a toast.
 */
package net.rentatec.passwords.sync;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import net.rentatec.passwords.R;

public class SyncFragment extends PreferenceFragment
{
    private BackupManager mManager;

    /**
     * Any exception thrown by the backup keeps the failure message, and the toast shows either
     * way.
     */
    private void backup()
    {
        String message;

        message = "Backup failed.";
        try {
            mManager.backup("");
            message = "Backup succeeded.";
        } catch (Exception e) {
            // do nothing
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sync);

        mManager = new BackupManager(getActivity());
        // The summary shows the backup folder path from the manager, so the preferences must be
        // loaded first for findPreference to find the items.
        findPreference("dir").setSummary(mManager.getBackupDir().getPath());
        findPreference("backup").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        backup();
                        // Returning false leaves the click unconsumed, so the preference's default
                        // click handling still runs.
                        return false;
                    }
                });
    }
}
