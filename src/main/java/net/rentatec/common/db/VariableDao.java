/*
 * Stores named settings as text in the variable table and converts them to and from booleans, ints
 * and int arrays. Each typed getter reads through get and each typed setter writes through set, so
 * every value is kept as its string form keyed by name.
 */
package net.rentatec.common.db;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;

public class VariableDao extends Dao<Variable, String> {
    /**
     * Schema for Variable rows: name is the unique key, value may be null.
     */
    public static final String SQL_CREATE = "create table variable ("
            + "name text primary key, "
            + "value text"
            + ")";

    public VariableDao(OrmLiteSqliteOpenHelper helper) throws SQLException {
        super(helper, Variable.class);
    }

    public String get(String name) {
        String ret;
        Variable var = queryForId(name);

        // No row and a row holding a null value both return null.
        if (var == null)
            ret = null;
        else
            ret = var.getValue();

        return ret;
    }

    public boolean getBoolean(String name, boolean def) {
        boolean ret;
        String val = get(name);

        // parseBoolean yields true only for "true" in any letter case; any other stored text reads
        // as false.
        if (val != null)
            ret = Boolean.parseBoolean(val);
        else
            ret = def;

        return ret;
    }

    public int getInt(String name, int def) {
        int ret;
        String val = get(name);

        // Stored text that is not a whole number throws NumberFormatException rather than falling
        // back to def.
        if (val != null)
            ret = Integer.parseInt(val);
        else
            ret = def;

        return ret;
    }

    public int[] getIntArray(String name) {
        int[] ret;
        String val = get(name);

        // Mirrors setIntArray: null means unset, "" means an empty array, otherwise
        // comma-separated numbers.
        if (val == null)
            ret = null;
        else if (val.isEmpty())
            ret = new int[0];
        else {
            String[] split = val.split(",");
            ret = new int[split.length];

            for (int i = 0; i < split.length; i++)
                ret[i] = Integer.parseInt(split[i]);
        }

        return ret;
    }

    public void set(String name, String value) {
        // Reads first so an existing row keeps its name and only the value changes.
        Variable var = queryForId(name);

        if (var == null) {
            var = new Variable();
            var.setName(name);
        }

        var.setValue(value);
        createOrUpdate(var);
    }

    public void setBoolean(String name, boolean value) {
        set(name, Boolean.toString(value));
    }

    public void setInt(String name, int value) {
        set(name, Integer.toString(value));
    }

    public void setIntArray(String name, int[] ids) {
        String val;

        if (ids == null)
            val = null;
        else if (ids.length == 0)
            val = "";
        else {
            StringBuilder str = new StringBuilder();

            for (int id : ids)
                str.append(Integer.toString(id) + ",");

            // Drops the trailing comma, so {3, 7, 12} is stored as "3,7,12".
            val = str.substring(0, str.length() - 1);
        }

        set(name, val);
    }
}
