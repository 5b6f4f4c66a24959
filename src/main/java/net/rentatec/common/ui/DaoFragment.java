/*
 * Gives fragments the DAO helpers of their host by forwarding every call to the activity, cast to
 * DaoActivity.
 */
package net.rentatec.common.ui;

import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import net.rentatec.common.db.Dao;
import net.rentatec.common.db.VariableDao;

public class DaoFragment extends Fragment {
    protected <T, ID> Dao<T, ID> createDao(Class<T> dataClass) {
        return getDaoActivity().createDao(dataClass);
    }

    protected VariableDao createVariableDao() {
        return getDaoActivity().createVariableDao();
    }

    protected DaoActivity getDaoActivity() {
        // The host must be a DaoActivity or the cast throws; a detached fragment has no activity.
        return (DaoActivity)super.getActivity();
    }

    protected OrmLiteSqliteOpenHelper getDbOpenHelper() {
        return getDaoActivity().getDbOpenHelper();
    }
}
