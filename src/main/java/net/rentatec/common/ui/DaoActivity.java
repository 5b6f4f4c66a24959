/*
 * Base activity that owns one ORMLite open helper, gets it lazily on first use and releases it
 * when the activity is destroyed. createDao and createVariableDao each build a new DAO on that
 * shared helper, wrapping the checked SQLException as unchecked. Fragments reach the same helper
 * through DaoFragment.
 */
package net.rentatec.common.ui;

import android.support.v7.app.ActionBarActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;

import net.rentatec.common.db.Dao;
import net.rentatec.common.db.VariableDao;

public abstract class DaoActivity extends ActionBarActivity {
    private OrmLiteSqliteOpenHelper mDbOpenHelper;
    /**
     * Helper type handed to OpenHelperManager when the helper is first needed.
     */
    private Class<? extends OrmLiteSqliteOpenHelper> mHelperClass;

    public DaoActivity(Class<? extends OrmLiteSqliteOpenHelper> helperClass) {
        super();
        mHelperClass = helperClass;
    }

    protected <T, ID> Dao<T, ID> createDao(Class<T> dataClass) {
        Dao<T, ID> ret;

        try {
            ret = new Dao<T, ID>(getDbOpenHelper(), dataClass);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return ret;
    }

    protected VariableDao createVariableDao() {
        VariableDao ret;

        try {
            ret = new VariableDao(getDbOpenHelper());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return ret;
    }

    public OrmLiteSqliteOpenHelper getDbOpenHelper() {
        // OpenHelperManager counts getHelper and releaseHelper calls, so the helper is fetched at
        // most once per activity.
        if (mDbOpenHelper == null)
            mDbOpenHelper = OpenHelperManager.getHelper(this, mHelperClass);

        return mDbOpenHelper;
    }

    @Override
    protected void onDestroy() {
        // Releases only when a helper was obtained, keeping the manager's count balanced.
        if (mDbOpenHelper != null) {
            OpenHelperManager.releaseHelper();
            mDbOpenHelper = null;
        }

        super.onDestroy();
    }
}
