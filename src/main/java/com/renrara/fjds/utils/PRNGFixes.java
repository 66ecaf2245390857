/*
 * Reads SEED_LENGTH bytes from /dev/urandom and hands them to the platform's OpenSSL bindings by
 * reflection, then has OpenSSL read the same number of bytes from that file itself. Any failure,
 * including a short read or a missing class or method, is rethrown as SecurityException, so on the
 * affected API levels apply can throw.
 */
package com.renrara.fjds.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The OpenSSL random generator of Android 4.1-4.3 (API 16-18) may start with too little seed.
 * apply() seeds it from /dev/urandom there and does nothing on other API levels.
 */
public final class PRNGFixes {

	private static final int SEED_LENGTH = 1024;

	private PRNGFixes() {
	}

	public static void apply() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < 16 || sdk > 18) {
			return;
		}

		try {
			byte[] seed = new byte[SEED_LENGTH];
			DataInputStream in = new DataInputStream(new FileInputStream(new File("/dev/urandom")));
			try {
				in.readFully(seed);
			} finally {
				in.close();
			}
			Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
			nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, seed);
			int read = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
					.invoke(null, "/dev/urandom", SEED_LENGTH);
			if (read != SEED_LENGTH) {
				throw new IOException("Unexpected number of bytes read from /dev/urandom: " + read);
			}
		} catch (Exception e) {
			throw new SecurityException("Failed to seed OpenSSL PRNG", e);
		}
	}
}
