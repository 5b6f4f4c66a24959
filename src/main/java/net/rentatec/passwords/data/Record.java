/*
 * ORMLite row of the record table: a generated integer id, the name of the template it was made
 * from, and its title.
 */
package net.rentatec.passwords.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "record")
public class Record {

	/**
	 * Set by the database on insert and zero until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String template;

	@DatabaseField
	private String title;

	public int getId() {
		return id;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
