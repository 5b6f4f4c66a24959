package net.rentatec.passwords.data;

/**
 * Constant names are stored as text in the encryption columns.
 */
public enum Encryption {

	NONE, AES

}
