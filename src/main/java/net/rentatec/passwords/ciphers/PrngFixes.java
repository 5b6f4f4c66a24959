/*
 * On API levels 16 to 18 only, apply registers a provider at top priority whose SHA1PRNG is
 * UrandomSpi. After that, a new SecureRandom takes every byte straight from /dev/urandom. The
 * provider-name check means repeated calls add it once.
 */
package net.rentatec.passwords.ciphers;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * On Android 4.1 to 4.3 SecureRandom's default seeding is weak. There, apply() puts a provider
 * first whose SecureRandom reads /dev/urandom; elsewhere it does nothing.
 */
public class PrngFixes {

	private static final String PROVIDER = "Urandom";

	public static void apply() {
		if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 18
				&& Security.getProvider(PROVIDER) == null) {
			Provider provider = new Provider(PROVIDER, 1.0, "SecureRandom from /dev/urandom") {
			};
			// The JCA creates the class by name through reflection, so UrandomSpi has to stay
			// public and static with a no-argument constructor.
			provider.put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
			Security.insertProviderAt(provider, 1);
		}
	}

	public static class UrandomSpi extends SecureRandomSpi {

		@Override
		protected void engineSetSeed(byte[] seed) {
			// /dev/urandom seeds itself.
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			try {
				// The device is opened anew for each request, and readFully blocks until the whole
				// array is filled.
				DataInputStream in = new DataInputStream(new FileInputStream("/dev/urandom"));
				in.readFully(bytes);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			byte[] seed = new byte[numBytes];
			engineNextBytes(seed);

			return seed;
		}

	}

}
