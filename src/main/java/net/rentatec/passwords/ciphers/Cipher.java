/*
 * Process-wide password holder shared by all cipher implementations; null means locked, and
 * subclasses encrypt and decrypt text with a per-value salt.
 */
package net.rentatec.passwords.ciphers;

public abstract class Cipher {

	protected static byte[] sPassword;

	public static boolean isPasswordAvailable() {
		return sPassword != null;
	}

	public static void setPassword(byte[] password) {
		sPassword = password;
	}

	public abstract String encrypt(String text, byte[] salt);

	public abstract String decrypt(String text, byte[] salt);

	public abstract byte[] generateSalt();

}
