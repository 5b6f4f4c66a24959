/*
 * Archives chosen subdirectories of the app's private data directory into timestamped jar files in
 * a backup directory, lists those archives newest first, and extracts one back over the data
 * directory. backup walks each configured directory through the mutually recursive jarDir and
 * jarFile, naming every entry by its path relative to the data directory. restore resolves those
 * same relative names against the data directory again, so both ends depend on mDataDir being the
 * same root. Errors from copyStream arrive unchecked, which is why backup also catches
 * RuntimeException.
 */
package net.rentatec.common.backup;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class BackupManager {
    /**
     * Holds the archives; created by the constructor if absent.
     */
    private File mBackupDir;
    /**
     * Root against which archive entry names are made relative and later resolved.
     */
    private File mDataDir;
    /**
     * Names of subdirectories of mDataDir to archive, such as a files or databases folder.
     */
    private String[] mDirs;

    /**
     * Resolves each child under the previous result in turn, so join(p, "a", "b") gives p/a/b;
     * with no children it returns parent.
     */
    protected static File join(File parent, String... children) {
        File ret = parent;

        for (String child : children)
            ret = new File(ret, child);

        return ret;
    }

    public BackupManager(Context context, File dir, String[] dirs) {
        // The parent of the files directory is the app's private root, so configured names resolve
        // as siblings of files.
        mDataDir = context.getFilesDir().getParentFile();
        mBackupDir = dir;

        // Fails at construction instead of at the first backup when the directory cannot be made.
        if (!mBackupDir.exists() && !mBackupDir.mkdirs())
            throw new RuntimeException("Failed to create backup directory.");

        mDirs = dirs;
    }

    @SuppressLint("SimpleDateFormat")
    public String backup(String version) throws FileNotFoundException, IOException {
        // The stamp is fixed width, year first down to seconds, so plain string order of names is
        // time order; the version follows it with no separator.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fname = time + version + ".bak";
        File file = new File(mBackupDir, fname);
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));

        try {
            // A directory that is not there yet, as on a fresh install, has nothing to archive.
            for (String dir : mDirs)
                if (new File(mDataDir, dir).exists())
                    jarDir(jar, new File(mDataDir, dir));
        } catch (IOException | RuntimeException e) {
            // A backup that failed partway is not left behind to be restored later.
            jar.close();
            file.delete();
            throw e;
        }

        jar.close();
        // Returns only the file name, the form that restore expects.
        return fname;
    }

    /**
     * Copies in 4096-byte chunks until read reports -1; closing either stream is left to the
     * caller.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[4096];
            int len = in.read(buf);

            while (len != -1) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
        } catch (Exception e) {
            // Any failure becomes unchecked, so callers declaring IOException still see it as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public File getBackupDir() {
        return mBackupDir;
    }

    public File getDataDir() {
        return mDataDir;
    }

    private void jarDir(JarOutputStream jar, File source) throws IOException {
        // Strips the data directory path and its separator, so with data dir /d and source
        // /d/files/x the entry is "files/x/"; the trailing slash marks it as a directory entry.
        String dirname = source.getPath().substring(mDataDir.getPath().length() + 1) + "/";

        if (!dirname.equals("/"))
            jar.putNextEntry(new ZipEntry(dirname));

        // Plain files and directories are archived; anything that is neither is skipped.
        for (File file : source.listFiles()) {
            if (file.isFile())
                jarFile(jar, file);
            else if (file.isDirectory())
                jarDir(jar, file);
        }
    }

    private void jarFile(JarOutputStream jar, File source) throws IOException {
        // Same relative naming as jarDir, without the trailing slash, so /d/files/a.txt becomes
        // "files/a.txt".
        String fname = source.getPath().substring(mDataDir.getPath().length() + 1);
        FileInputStream in = new FileInputStream(source);
        jar.putNextEntry(new ZipEntry(fname));
        copyStream(in, jar);
        in.close();
    }

    public List<String> list() {
        List<String> ret = new ArrayList<String>();

        // Only names ending in .bak count, which skips any other files kept in the same directory.
        for (String fname : mBackupDir.list())
            if (fname.endsWith(".bak"))
                ret.add(fname);

        // Sorting then reversing puts the newest stamp first, relying on the fixed-width stamp
        // prefix.
        Collections.sort(ret);
        Collections.reverse(ret);
        return ret;
    }

    public void restore(String fname) throws IOException {
        JarFile jar = new JarFile(new File(mBackupDir, fname));
        Enumeration<JarEntry> e = jar.entries();
        // The trailing separator keeps a sibling such as a directory named like the root plus a
        // suffix from passing the prefix test.
        String dataRoot = mDataDir.getCanonicalPath() + File.separator;

        while (e.hasMoreElements()) {
            JarEntry entry = e.nextElement();

            // Directory entries are skipped; needed directories are made from each file's parent
            // instead.
            if (!entry.isDirectory()) {
                File file = new File(mDataDir, entry.getName());

                // Skip entries that would be written outside the data directory
                if (!file.getCanonicalPath().startsWith(dataRoot))
                    continue;

                File parent = file.getParentFile();

                if (!parent.exists())
                    parent.mkdirs();

                InputStream in = jar.getInputStream(entry);
                // An existing file is overwritten; files present on disk but absent from the
                // archive are left untouched.
                OutputStream out = new FileOutputStream(file);
                copyStream(in, out);
                out.close();
            }
        }

        jar.close();
    }
}
