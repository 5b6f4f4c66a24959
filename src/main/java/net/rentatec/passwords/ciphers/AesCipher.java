/*
 * Encrypts and decrypts strings with AES/CBC. Each key is derived from the master password hash
 * held in Cipher's sPassword and a per-value salt. encrypt turns UTF-8 text into Base64 ciphertext
 * and decrypt reverses it. Both go through run, which builds a fresh javax.crypto.Cipher on each
 * call. The password must be set through Cipher.setPassword first, because calcKey reads its
 * length.
 */
package net.rentatec.passwords.ciphers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.rentatec.passwords.Utils;

/**
 * AES-256 in CBC mode. Each value has its own salt and so its own key, which is why a fixed IV
 * serves.
 */
public class AesCipher extends Cipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * One AES block of 16 bytes, the same for every call.
	 */
	private static final byte[] IV = new byte[16];

	/**
	 * The key is the SHA-256 of the password hash followed by the salt.
	 */
	public byte[] calcKey(byte[] salt) {
		// For example, a 32-byte password hash and a 32-byte salt from generateSalt give a 64-byte
		// message, with the password first.
		byte[] message = new byte[sPassword.length + salt.length];
		System.arraycopy(sPassword, 0, message, 0, sPassword.length);
		System.arraycopy(salt, 0, message, sPassword.length, salt.length);

		return Utils.sha(message);
	}

	private byte[] run(int mode, byte[] input, byte[] salt) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			// The IV is fixed, so the same text, password and salt always give the same output;
			// only the salt varies the key.
			cipher.init(mode, new SecretKeySpec(calcKey(salt), "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String encrypt(String text, byte[] salt) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			byte[] encrypted = run(javax.crypto.Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), salt);
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String decrypt(String text, byte[] salt) {
		try {
			byte[] decrypted = run(javax.crypto.Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT), salt);
			return new String(decrypted, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte[] generateSalt() {
		// A new random salt per value means the same text encrypts differently each time, as
		// InitTest checks.
		byte[] salt = new byte[32];
		new SecureRandom().nextBytes(salt);

		return salt;
	}

}
