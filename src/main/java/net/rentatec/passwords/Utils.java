/*
 * Shared helpers: a record delete that waits for user confirmation, and SHA-256 hashing through
 * one digest instance created when the class loads.
 */
package net.rentatec.passwords;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.rentatec.common.db.Dao;
import net.rentatec.common.ui.UiUtils;
import net.rentatec.common.utils.Callable;
import net.rentatec.passwords.data.Record;

public class Utils {

	private static MessageDigest sSha;

	static {
		try {
			sSha = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes only after the user confirms; callback must be non-null and runs after dao.delete.
	 */
	public static void deleteWithConfirm(Context context, final Dao<Record, Integer> dao,
			final Record record, final Callable<Void, Void> callback) {

		UiUtils.showConfirmDialog(context, "Delete", "Are you sure to delete this item?", new Callable<Void, Void>() {

					@Override
					public Void call(Void arg) {
						dao.delete(record);
						callback.call(null);

						return null;
					}

				});
	}

	/**
	 * digest resets the shared instance, so each call hashes only its own message; the output is
	 * 32 bytes.
	 */
	public static byte[] sha(byte[] message) {
		return sSha.digest(message);
	}

}
