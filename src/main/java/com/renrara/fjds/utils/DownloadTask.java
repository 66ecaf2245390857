/*
 * Downloads a URL into a file on a background thread, taking the address and then the file path as
 * arguments and reporting progress in whole percents. startTask sends the GET and picks either a
 * full write from byte 0 or a ranged write, and save streams the body into the file. The result is
 * true only after a 200 reply or a usable 206 reply has been written out.
 */
package com.renrara.fjds.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	@Override
	protected Boolean doInBackground(String... params) {
		String uri = params[0];
		File saveFile = new File(params[1]);
		byte[] buffer = new byte[1024];
		HttpClient client = new DefaultHttpClient();
		boolean result = false;
		try {
			// The first request never asks for a range. On an IO error or an interruption, the
			// partial file is deleted and false is returned.
			result = startTask(client, uri, saveFile, buffer, false);
		} catch (IOException  | InterruptedException e) {
			e.printStackTrace();
			saveFile.delete();
		}
		client.getConnectionManager().shutdown();
		return result;
	}

	private boolean startTask(HttpClient client, String uri, File saveFile,
			byte[] buffer, boolean usePartial) throws IOException, InterruptedException {
		HttpGet request = new HttpGet(uri);

		if (usePartial) {
			// The range starts at the current file length, so an existing file is continued.
			request.addHeader("Range", "bytes=" + saveFile.length() + "-");
		}

		HttpResponse response = client.execute(request);
		StatusLine status = response.getStatusLine();
		boolean success = false;
		if (status.getStatusCode() == HttpStatus.SC_OK) {
			Header contentLengthHeader = response.getFirstHeader("Content-Length");

			// A missing or non-numeric Content-Length leaves -1 here, which turns off progress
			// reports in save.
			long contentLength = -1;
			if (contentLengthHeader != null) {
				try {
					contentLength = Long.parseLong(contentLengthHeader.getValue());
				} catch (NumberFormatException e) {

				}
			}
			save(response, saveFile, 0, contentLength, buffer);
			success = true;
		} else if (status.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
			Header contentLengthHeader = response.getFirstHeader("Content-Length");
			Header contentRangeHeader = response.getFirstHeader("Content-Range");
			if (contentLengthHeader != null && contentRangeHeader != null) {
				long contentLength = -1;
				long startByte = -1;

				try {
					contentLength = Long.parseLong(contentLengthHeader
							.getValue());
				} catch (NumberFormatException e) {

				}

				Pattern p = Pattern
						.compile("^(bytes\\s*)(\\d+)(-)(\\d+)(/)(\\d+)$");
				Matcher m = p.matcher(contentRangeHeader.getValue());
				if (m.matches()) {
					String pStart = m.group(2);
					String pEnd = m.group(4);
					String pLen = m.group(6);
					try {
						long start = Long.parseLong(pStart);
						long len = Long.parseLong(pLen);
						long end = Long.parseLong(pEnd);
						// The range must run to the end of the file. For "bytes 100-999/1000" with
						// Content-Length 900, 1000 = 900 + 100 and 999 = 1000 - 1, so writing
						// starts at byte 100 with a total length of 1000.
						if (len == contentLength + start && end == len - 1) {
							contentLength = len;
							startByte = Long.parseLong(pStart);
						}
					} catch (NumberFormatException e) {

					}
				}
				// A reply that fails these checks falls back to a fresh full request without a
				// range.
				if (contentLength == -1 || startByte == -1) {
					success = startTask(client, uri, saveFile, buffer, false);
				} else {
					save(response, saveFile, startByte, contentLength, buffer);
					success = true;
				}
			} else {
				success = startTask(client, uri, saveFile, buffer, false);
			}
		}
		// Any other status returns false without touching the file.
		return success;
	}

	private void save(HttpResponse response, File file, long startByte,
			long length, byte[] buffer) throws IOException, InterruptedException {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		InputStream input = response.getEntity().getContent();
		// Truncates the file to startByte before writing, so a full download overwrites old
		// content starting at 0.
		raf.setLength(startByte);
		raf.seek(startByte);
		// one progress step per percent of the total length
		int piece = (int) (length / 100);
		// Progress resumes at startByte. With a length of 1000, piece is 10, so a start at 100
		// gives progress 10 and counter 0. A length of -1, or any length under 100, makes piece 0,
		// and then no progress is published.
		int counter = (int) startByte;
		int progress = 0;
		if (piece > 0) {
			progress = counter / piece;
			counter %= piece;
		}
		try {
			while (true) {
				int readed = input.read(buffer);
				if (readed != -1) {
					raf.write(buffer, 0, readed);
					counter += readed;

					if (length != -1 && piece > 0) {
						if (counter > piece) {
							progress++;
							counter %= piece;
							// Interruption is checked only at each progress step; the exception
							// makes doInBackground delete the file.
							if (Thread.currentThread().isInterrupted()) {
								throw new InterruptedException();
							}
							publishProgress(progress);
						}
					}
				} else {
					break;

				}
			}
		} finally {
			input.close();
			raf.close();
		}
	}
}
