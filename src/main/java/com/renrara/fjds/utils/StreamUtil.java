/*
 * Copies every byte from an input stream to an output stream in 1024-byte chunks and then closes
 * both streams.
 */
package com.renrara.fjds.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			try {
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				// The nested finally blocks close the output first, and still close the input if
				// reading, writing or closing the output throws.
				out.close();
			}
		} finally {
			in.close();
		}		
	}
}
