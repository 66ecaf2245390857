/*
 * Exposes a fixed-length window of a shared RandomAccessFile, starting at a given offset, as an
 * InputStream, and keeps a CRC32 of every byte it hands out. Each read seeks to start plus bytes
 * consumed whenever the file pointer sits elsewhere, so other code may move the pointer between
 * reads.
 */
package com.renrara.fjds.share;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

class RamdomFileInputStream extends InputStream {

	private RandomAccessFile file;
	
	private CRC32 crc32;

	private long start;
	private int maxLength;
	private int position;

	public RamdomFileInputStream(RandomAccessFile file, long start, int length) {
		super();
		this.file = file;
		this.start = start;
		this.maxLength = length;
		this.position = 0;
		crc32 = new CRC32();
	}

	@Override
	public int read() throws IOException {
		int readed;
		if (position >= maxLength) {
			readed = -1;
		} else {
			long currentPosition = file.getFilePointer();
			long matchPosition = start + position;
			if (currentPosition != matchPosition) {
				file.seek(matchPosition);
			}

			readed = file.read();

			if(readed != -1){
				crc32.update(readed);
				position++;
			}
		}

		return readed;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Clamps the request to what is left of the window; for example, with length 38,528 and
		// 32,768 bytes already read, at most 5,760 more are read.
		len = Math.min(maxLength - position, len);
		
		long currentPosition = file.getFilePointer();
		long matchPosition = start + position;
		if(currentPosition != matchPosition) {
			file.seek(matchPosition);
		}
		
		
		int readed = file.read(b, off, len);
		if(readed != -1) {
			crc32.update(b, off, readed);
			position += readed;
		}
		return readed;
	}

	public long getCrc32() {
		return crc32.getValue();
	}
}
