/*
 * ORMLite row of template_field: one field of a named template, with its position seq, the
 * Encryption its values get and its FieldType.
 */
package net.rentatec.passwords.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The template and seq columns are only queried on, by RecordActivity.
 */
@DatabaseTable(tableName = "template_field")
public class TemplateField {

	@DatabaseField
	private String template;

	@DatabaseField
	private String name;

	@DatabaseField
	private Encryption encryption;

	@DatabaseField
	private int seq;

	@DatabaseField
	private FieldType type;

	public String getName() {
		return name;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public FieldType getType() {
		return type;
	}

}
