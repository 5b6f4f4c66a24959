/*
 * Fixes the backup folder under external storage and passes the databases entry to the shared
 * backup base class.
 */
package net.rentatec.passwords.sync;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BackupManager extends net.rentatec.common.backup.BackupManager
{
    private static final File BACKUP_DIR =
            join(Environment.getExternalStorageDirectory(), "PasswordSafe", "backup");

    public BackupManager(Context context)
    {
        super(context, BACKUP_DIR, new String[]{"databases"});
    }
}
