/*
 * Extends ORMLite's RuntimeExceptionDao, so DAO calls throw unchecked exceptions, and adds helpers
 * that run a raw query and read one value.
 */
package net.rentatec.common.db;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public class Dao<T, ID> extends RuntimeExceptionDao<T, ID> {
    public Dao(OrmLiteSqliteOpenHelper helper, Class<T> dataClass) throws SQLException {
        super(DaoManager.createDao(helper.getConnectionSource(), dataClass));
    }

    /**
     * A null result reads as 0, so an SQL aggregate yielding NULL, as sum over no rows does, gives
     * 0.
     */
    public float queryRawFloat(String query, String... args) {
        float ret;
        String str = queryRawString(query, args);

        if (str == null)
            ret = 0;
        else
            ret = Float.parseFloat(str);

        return ret;
    }

    public String queryRawString(String query, String... args) {
        String ret;
        GenericRawResults<String[]> res = queryRaw(query, args);

        try {
            // Takes the first column of the first row and ignores any further rows or columns.
            ret = res.getFirstResult()[0];
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return ret;
    }
}
