/*
 * Tests of backup and restore through the settings screen, and of the common BackupManager it
 * relies on. click taps a preference row by position in the settings fragment's list. The first
 * two tests reach settings from the main screen's menu and check the archive and the records it
 * restores. The last test drives a BackupManager directly on a cache directory to check its
 * listing, its extraction limits and its file handling.
 */
package net.rentatec.passwords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import net.rentatec.passwords.init.InitActivity;
import net.rentatec.passwords.main.MainActivity;
import net.rentatec.passwords.sync.BackupManager;

public class SyncTest extends AppTest {

	/** Clicks the settings screen's preference at position, as the user would. */
	private static void click(Activity sync, int position) {
		// The first fragment of the settings screen is taken as its PreferenceFragment.
		PreferenceFragment fragment = (PreferenceFragment) sync.getFragmentManager().getFragments().get(0);
		shadowOf((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(position);
	}

	@Test
	public void backupWritesTimestampedArchiveOfDatabases() throws Exception {
		MainActivity main = firstRun();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Activity sync = next(main);
		File dir = new BackupManager(sync).getBackupDir();
		PreferenceFragment fragment = (PreferenceFragment) sync.getFragmentManager().getFragments().get(0);
		assertEquals(dir.getPath(), fragment.findPreference("dir").getSummary());
		// The dir preference shows the backup folder's path, which ends in PasswordSafe/backup.
		assertTrue(dir.getPath().endsWith("/PasswordSafe/backup"));

		// Row 1 starts a backup, as its toast shows.
		click(sync, 1);
		assertEquals("Backup succeeded.", ShadowToast.getTextOfLatestToast());
		String name = new BackupManager(sync).list().get(0);
		// Archive names are eight digits, an underscore, six digits and .bak, for example
		// 20210101_000000.bak.
		assertTrue(name, name.matches("\\d{8}_\\d{6}\\.bak"));
		// The archive is a jar holding the database under databases/passwords.
		assertNotNull(new JarFile(new File(dir, name)).getEntry("databases/passwords"));
	}

	@Test
	public void restoreBringsBackTheBackedUpRecords() throws Exception {
		MainActivity main = firstRun();
		add(main, "first");
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Activity sync = next(main);
		click(sync, 1);
		// second is added after the backup, so it should be gone once that backup is restored.
		add(main, "second");

		// Row 2 opens the restore list, whose first entry is the only backup.
		click(sync, 2);
		Activity restore = next(sync);
		shadowOf((ListView) restore.findViewById(R.id.restore_list)).performItemClick(0);
		confirm();
		assertEquals("Restoration succeeded.", ShadowToast.getTextOfLatestToast());
		Activity init = next(restore);
		// After a restore the user has to unlock again.
		assertEquals(InitActivity.class, init.getClass());
		text(init, R.id.init_password).setText(PASSWORD);
		init.findViewById(R.id.init_ok).performClick();
		ListView records = (ListView) next(init).findViewById(R.id.main_records);
		// Only the record saved before the backup survives.
		assertEquals(1, records.getCount());
		assertEquals("first", ((net.rentatec.passwords.data.Record) records.getItemAtPosition(0)).getTitle());
	}

	@Test
	public void backupManagerListsNewestFirstAndRestoresOnlyInsideDataDir() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backups");
		net.rentatec.common.backup.BackupManager manager = new net.rentatec.common.backup.BackupManager(
				RuntimeEnvironment.getApplication(), dir, new String[] {"databases", "missing"});
		for (String name : new String[] {"20200101_000000.bak", "notes.txt", "20210101_000000.bak"}) {
			new File(dir, name).createNewFile();
		}
		// notes.txt is left out, and the two archives come newest first.
		assertEquals(Arrays.asList("20210101_000000.bak", "20200101_000000.bak"), manager.list());

		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "x.bak")));
		// ../escaped would land outside the data directory, so restore must skip it while
		// databases/kept is written.
		for (String name : new String[] {"databases/kept", "../escaped"}) {
			jar.putNextEntry(new ZipEntry(name));
			jar.write(1);
		}
		jar.close();
		manager.restore("x.bak");
		assertTrue(new File(manager.getDataDir(), "databases/kept").isFile());
		assertFalse(new File(manager.getDataDir().getParentFile(), "escaped").exists());

		// A directory that is not there yet is passed over, and each archived file is closed.
		manager.backup("");
		// Counts this process's open file descriptors through /proc, so a backup that left a file
		// open would raise the count.
		int open = new File("/proc/self/fd").list().length;
		String name = manager.backup("");
		assertEquals(open, new File("/proc/self/fd").list().length);
		// The file restored earlier is carried into the new archive.
		assertNotNull(new JarFile(new File(dir, name)).getEntry("databases/kept"));
	}

}
