/*
 * Shows the sync screen layout under the auto-lock base class and adds no behavior of its own.
 */
package net.rentatec.passwords.sync;

import android.os.Bundle;

import net.rentatec.passwords.AutoLockActivity;
import net.rentatec.passwords.R;

public class SyncActivity extends AutoLockActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
    }
}
