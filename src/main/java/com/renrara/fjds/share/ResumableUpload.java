/*
 * Uploads a file in 4 MiB blocks, each sent as 64 KiB chunks by HTTP POST, and can resume after a
 * failure. The first chunk of a block goes to mkblk on the server host. Later chunks go to bput,
 * using the host and ctx from the previous reply. Once the whole file is sent, mkfile posts the
 * ctx of every block with the file size and key. Progress lives in a JSONObject context from
 * makeInitContext; on a retryable failure the context is updated and passed to the listener so
 * that a later executeWithResume call can continue.
 */
package com.renrara.fjds.share;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumableUpload {

	private static final int DEFAULT_BLOCK_SIZE = 1 << 22; // 4M
	
	private static final int CHUNK_SIZE = 1 << 16; // 64K
	
	/**
	 * Callbacks run synchronously on the calling thread; onError's resumeInfo is the updated
	 * context only when retryable is true and null otherwise.
	 */
	public static interface ResumableUploadListener {
		public void onProgress(long uploaded, long total);
		
		public void onError(boolean retryable, JSONObject resumeInfo, Exception error);
		
		public void onSucceed();
	}
	
	private static final String CONTEXT_SERVER_HOST = "ServerHost"; //  user defined
	
	private static final String CONTEXT_FILE_TOKEN = "FileToken";   //  user defined
	
	private static final String CONTEXT_FILE_KEY = "FileKey";       //  user defined
	
	/**
	 * FilePointer is the offset to resume from, LastCtx and LastHost describe the open block's
	 * latest confirmed chunk, and LastBlocks holds the final ctx of each finished block.
	 */
	private static final String CONTEXT_FILE_POINTER = "FilePointer";
	
	private static final String CONTEXT_LAST_CTX = "LastCtx";
	
	private static final String CONTEXT_LAST_HOST = "LastHost";
	
	private static final String CONTEXT_LAST_BLOCKS = "LastBlocks";
	
	private ResumableUploadListener listener;
	
	public static final JSONObject makeInitContext(String serverHost, String fileToken, String fileKey) throws JSONException {
		JSONObject initContext = new JSONObject();
		initContext.put(CONTEXT_SERVER_HOST, serverHost);
		initContext.put(CONTEXT_FILE_TOKEN, fileToken);
		initContext.put(CONTEXT_FILE_KEY, fileKey);
		initContext.put(CONTEXT_FILE_POINTER, 0L);
		initContext.put(CONTEXT_LAST_BLOCKS, new JSONArray());
		// In org.json, put with a null value leaves the key absent, so execute's optString falls
		// back to null and the first chunk opens a block with no earlier ctx.
		initContext.put(CONTEXT_LAST_CTX, null);
		initContext.put(CONTEXT_LAST_HOST, null);
		return initContext;
	}
	
	public void setResumableUploadListener(ResumableUploadListener listener) {
		this.listener = listener;
	}
	
	public void executeWithResume(HttpClient client, final File uploadFile, JSONObject resume) {
		try {
			execute(client, uploadFile, resume);
		} catch (JSONException e) {
			if(listener != null) {
				listener.onError(false, null, e);
			}
		}
	}
	private void execute(final HttpClient client, final File uploadFile, JSONObject context) throws JSONException {
		String serverHost = context.getString(CONTEXT_SERVER_HOST);
		String fileToken = context.getString(CONTEXT_FILE_TOKEN);
		String fileKey = context.getString(CONTEXT_FILE_KEY);
		long filePointer = context.getLong(CONTEXT_FILE_POINTER);
		
		String lastCtx = context.optString(CONTEXT_LAST_CTX, null);
		String lastHost = context.optString(CONTEXT_LAST_HOST, null);
		JSONArray _lastblks = context.getJSONArray(CONTEXT_LAST_BLOCKS);
		List<String> lastCtxs = new ArrayList<String>();
		for (int i = 0; i < _lastblks.length(); i++) {
			String ctx = _lastblks.getString(i);
			lastCtxs.add(ctx);
		}
		
		RandomAccessFile random;
		final long fileLength;
		try {
			random = new RandomAccessFile(uploadFile, "r");
			fileLength = random.length();
			// Seeking to the saved pointer is how a resume skips the chunks already confirmed.
			random.seek(filePointer);
		} catch (IOException e) {
			if(listener != null) {
				listener.onError(false, null, e);
			}
			return;
		}
		
		if(listener != null) {
			listener.onProgress(filePointer, fileLength);
		}
		
		String ctx = null;
		while(true) {
			try {
				// The chunk streams read through random, so its pointer has advanced by the bytes
				// sent and now marks the next chunk's start.
				filePointer = random.getFilePointer();
			} catch (IOException e) {
				if(listener != null) {
					listener.onError(false, null, e);
				}
				break;
			}
			
			if(filePointer < fileLength) {
				// For a 10,000,000-byte file at pointer 8,454,144: block 2 starts at 8,388,608,
				// blockSize is min(1,611,392, 4,194,304) = 1,611,392, inBlockOffset is 65,536 and
				// nextChunkSize is 65,536. At in-block offset 1,572,864 the last chunk is 38,528
				// bytes.
				int block = (int) (filePointer / DEFAULT_BLOCK_SIZE);
				int blockSize = Math.min((int) (fileLength - (block * (long)DEFAULT_BLOCK_SIZE)) , DEFAULT_BLOCK_SIZE);
				int inBlockOffset = (int) (filePointer % DEFAULT_BLOCK_SIZE);
				int nextChunkSize = Math.min(CHUNK_SIZE, blockSize - inBlockOffset);
				long nextOffset;
				String nextHost;

				try {
					JSONObject jsonObject;
					// A chunk at a block boundary opens a new block, so the previous block's last
					// ctx moves into the finished list first.
					if (inBlockOffset == 0) {
						if(lastCtx != null) {
							lastCtxs.add(lastCtx);
							lastCtx = null;
						}
						jsonObject = mkblk(client, serverHost, fileToken, random, blockSize, filePointer, nextChunkSize);
					} else {
						jsonObject = bput(client, lastHost, lastCtx, fileToken, random, filePointer, inBlockOffset, nextChunkSize);
					}
					nextOffset = jsonObject.getLong("offset");
					ctx = jsonObject.getString("ctx");

					// The server's offset must equal the end of this chunk within the block; a
					// mismatch or an EOB ctx ends the upload as not resumable.
					if (nextOffset != inBlockOffset + nextChunkSize || ctx.equals("EOB")) {
						throw new UnResumableIOException();
					}

					nextHost = jsonObject.getString("host");
					// These are updated only after the reply checks pass, so a saved context
					// refers only to chunks the server confirmed.
					lastCtx = ctx;
					lastHost = nextHost;

					if(listener != null) {
						listener.onProgress(filePointer + nextChunkSize, fileLength);
					}
				} catch (UnResumableIOException e) {
					if(listener != null) {
						listener.onError(false, null, e);
					}
					break;
				} catch (IOException e) {
					// Saves the start of the failed chunk, so a resume resends that chunk against
					// the last confirmed ctx and host.
					context.put(CONTEXT_FILE_POINTER, filePointer);
					context.put(CONTEXT_LAST_CTX, lastCtx);
					context.put(CONTEXT_LAST_HOST, lastHost);
					JSONArray _lastCtxs = new JSONArray();
					for (String s : lastCtxs) {
						_lastCtxs.put(s);
					}
					context.put(CONTEXT_LAST_BLOCKS, _lastCtxs);
					
					if(listener != null) {
						listener.onError(true, context, e);
					}
					
					break;
				}
			} else {
				// Reached once the pointer reaches the file length; an empty file comes straight
				// here with an empty ctx list and the original server host.
				if (lastCtx != null) {
					lastCtxs.add(lastCtx);
				}
				if (lastHost == null) {
					lastHost = serverHost;
				}
				try {
					mkfile(client, lastHost, fileToken, fileKey, fileLength, lastCtxs);
				} catch (UnResumableIOException e) {
					if(listener != null) {
						listener.onError(false, null, e);
					}
					break;
				} catch (IOException e) {
					context.put(CONTEXT_FILE_POINTER, fileLength);
					// LastCtx is cleared because it is already in LastBlocks, and a resume at the
					// file end returns straight to this branch, where it would be added again.
					context.put(CONTEXT_LAST_CTX, null);
					context.put(CONTEXT_LAST_HOST, lastHost);
					JSONArray _lastCtxs = new JSONArray();
					for (String s : lastCtxs) {
						_lastCtxs.put(s);
					}
					context.put(CONTEXT_LAST_BLOCKS, _lastCtxs);
					
					if(listener != null) {
						listener.onError(true, context, e);
					}
					
					break;
				}
				
				if(listener != null) {
					listener.onSucceed();
				}
				break;
			}
		}
		try {
			random.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Opens a block of size bytes on host by posting its first chunk. The CRC32 taken while
	 * streaming must match the reply's crc32, and an error field or a non-200 status throws
	 * UnResumableIOException.
	 */
	private JSONObject mkblk(HttpClient client, String host, String token, RandomAccessFile file, long size, long filePointer, int length) throws JSONException, IOException {
		HttpPost request = new HttpPost(host + "/mkblk/" + size);
		request.addHeader("Authorization", token);
		
		RamdomFileInputStream inputStream = new RamdomFileInputStream(file, filePointer, length);
		
		request.setEntity(new InputStreamEntity(inputStream, length));
		HttpResponse response = client.execute(request);
		// This is read after execute, when the entity has been streamed, so the checksum covers
		// the bytes that were sent.
		long crc32 = inputStream.getCrc32();
		
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			String result = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(result);
			if (json.has("code") || json.has("error")) {
				throw new UnResumableIOException(json.toString());
			}
			long retCrc32 = json.optLong("crc32", 0);
			if(retCrc32 != crc32) {
				throw new UnResumableIOException("CRC check fail.");
			}
			return json;
		default:
			String message = null;
			try {
				message = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
			}
			throw new UnResumableIOException(message);
		}
	}

	/**
	 * Appends a chunk at in-block offset start to the block named by ctx, on the host from the
	 * previous reply; the reply is checked as in mkblk.
	 */
	private JSONObject bput(HttpClient client, String host, String ctx, String token, RandomAccessFile file, long filePointer, long start, int length) throws JSONException, IOException {
		HttpPost request = new HttpPost(host + "/bput/" + ctx + '/' + start);
		request.addHeader("Authorization", token);
		RamdomFileInputStream inputStream = new RamdomFileInputStream(file, filePointer, length);
		
		request.setEntity(new InputStreamEntity(inputStream, length));
		HttpResponse response = client.execute(request);
		long crc32 = inputStream.getCrc32();
		
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			String result = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(result);
			if (json.has("code") || json.has("error")) {
				throw new UnResumableIOException(json.toString());
			}
			long retCrc32 = json.optLong("crc32", 0);
			if(retCrc32 != crc32) {
				throw new UnResumableIOException("CRC check fail.");
			}
			return json;
		default:
			String message = null;
			try {
				message = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
			}
			throw new UnResumableIOException(message);
		}
	}

	/**
	 * Asks host to assemble the file from the block ctxs, joined by commas in upload order;
	 * success needs a 200 reply that carries hash and no code or error field.
	 */
	private void mkfile(HttpClient client, String host, String token, String key, long size, List<String> ctxs) throws JSONException, IOException {
		StringBuilder sb = new StringBuilder();
		boolean notEmpty = false;
		for (String ctx : ctxs) {
			if (notEmpty) {
				sb.append(',');
			} else {
				notEmpty = true;
			}
			sb.append(ctx);
		}
		
		// URL-safe Base64 of the file key
		HttpPost request = new HttpPost(host + "/mkfile/" + size + "/key/" + Base64.encodeToString(key.getBytes("UTF-8"), Base64.NO_WRAP).replace('+', '-').replace('/', '_'));
		request.addHeader("Authorization", token);
		request.setEntity(new StringEntity(sb.toString(), "UTF-8"));
		HttpResponse response = client.execute(request);
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			String result = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(result);
			if (json.has("code") || json.has("error")) {
				throw new UnResumableIOException(json.toString());
			}
			String hash = json.optString("hash", null);
			if(hash == null) {
				throw new UnResumableIOException(json.toString());
			}
			break;
		default:
			String message = null;
			try {
				message = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
			}
			throw new UnResumableIOException(message);
		}
	}
}
