/*
 * ORMLite row of the record_field table, holding one named value of a record together with the
 * Encryption applied to it and, when that Encryption is used, its salt.
 */
package net.rentatec.passwords.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table's key is (record_id, name), so there is no id field.
 */
@DatabaseTable(tableName = "record_field")
public class RecordField {

	@DatabaseField(columnName = "record_id")
	private int recordId;

	@DatabaseField
	private String name;

	@DatabaseField
	private Encryption encryption;

	/**
	 * Kept as text; RecordsTest decodes it from Base64 before decrypting, and it stays null for a
	 * plain field.
	 */
	@DatabaseField
	private String salt;

	@DatabaseField
	private String value;

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
