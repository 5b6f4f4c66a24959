package net.rentatec.passwords.data;

/**
 * Names stored in template_field.type; the seeded fields use all but MULTI_LINE_TEXT.
 */
public enum FieldType {

	DIGITS, SINGLE_LINE_TEXT, MULTI_LINE_TEXT, PASSWORD

}
