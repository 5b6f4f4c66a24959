/*
 * ORMLite row of the template table, keyed by its name.
 */
package net.rentatec.passwords.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "template")
public class Template {

	@DatabaseField(id = true)
	private String name;

	public String getName() {
		return name;
	}

}
