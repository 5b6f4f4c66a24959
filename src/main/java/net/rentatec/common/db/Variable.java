/*
 * Maps one name and value pair of the variable table through ORMLite. The name is the row's id, so
 * each name has at most one row.
 */
package net.rentatec.common.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of the table "variable" that VariableDao creates.
 */
@DatabaseTable(tableName = "variable")
public class Variable {
    @DatabaseField(id = true)
    private String name;
    @DatabaseField
    private String value;

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
