/*
 * Keeps a SQLite-backed record of files queued for upload, each with a url id, a hash, a
 * resumable-upload context and a cellular flag. On first access all rows are read into a map keyed
 * by canonical File; each later insert, update or delete writes the table and then the map, so the
 * two stay in step. Public methods are synchronized, resolve the file to its canonical form, and
 * read the stored status through getCanonicalFileStatus. addUserFile creates a record as acquired,
 * getUploadTask hands acquired ones out, setResumed stores progress, and setFileUploaded marks
 * success.
 */
package com.renrara.fjds.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrara.fjds.share.ResumableUpload;
import com.renrara.fjds.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AttachmentManager {
	
	/**
	 * Snapshot given to the uploader; resume holds the resumable-upload context as JSON text.
	 */
	public static class UploadTask {
		
		public final File file;
		public final String urlId;
		public final String hash;
		public final String resume;
		
		public UploadTask(File file, String urlId, String hash, String resume) {
			this.file = file;
			this.urlId = urlId;
			this.hash = hash;
			this.resume = resume;
		}
		
	}
	
	/**
	 * Mirror of one attachments row; cached instances are changed in place and then written back
	 * with updateAttachment.
	 */
	private static class Attachment {
		
		public long lastModified;
		public int flags;
		public int status;
		public String urlId;
		public String hash;
		public String resume;
	}
	
	public enum FileStatus {
		NotExists,
		UserAquiredUrl,
		UserSuccess,
	}
	
	static final String TABLE_NAME = "attachments";
	
	static final String COL_FILE = "file";
	static final String COL_LAST_MODIFIED = "lastModified";
	static final String COL_FLAGS = "flags";
	static final String COL_STATUS = "status";
	static final String COL_URL_ID = "share_url_id";
	static final String COL_HASH = "hash";
	static final String COL_RESUME = "resume";
	
	/**
	 * Stored status values; any other number read back counts as unknown, and its row is deleted.
	 */
	static final int STATUS_AQUIRED = 1;
	static final int STATUS_SUCCESS = 2;
	
	private static final int FLAG_ALLOW_CELLULAR = 1 << 0;	// 能否在移动网络下上传？
	
	private DBOpenHelper dbHelper;
	private Map<File, Attachment> cache;
	/**
	 * Starts true so the first access loads the table; it is cleared after loading and never set
	 * again, so all later reads use only the map.
	 */
	private boolean dirty;
	
	AttachmentManager(DBOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.cache = new HashMap<File, Attachment>();
		this.dirty = true;
	}
	
	private void syncCache() {
		if (!dirty)
			return;
		
		cache.clear();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		try {
			int idxFile = c.getColumnIndexOrThrow(COL_FILE);
			int idxLastModified = c.getColumnIndexOrThrow(COL_LAST_MODIFIED);
			int idxFlags = c.getColumnIndexOrThrow(COL_FLAGS);
			int idxStatus = c.getColumnIndexOrThrow(COL_STATUS);
			int idxUrlId = c.getColumnIndexOrThrow(COL_URL_ID);
			int idxHash = c.getColumnIndexOrThrow(COL_HASH);
			int idxResume = c.getColumnIndexOrThrow(COL_RESUME);
			
			while (c.moveToNext()) {
				
				// Paths are saved as canonical absolute paths, so a File rebuilt here equals the
				// canonical File that callers look up with.
				String filePath = c.getString(idxFile);
				File file = new File(filePath);
				
				Attachment a = new Attachment();
				a.lastModified = c.getLong(idxLastModified);
				a.flags = c.getInt(idxFlags);
				a.status = c.getInt(idxStatus);
				a.urlId = c.getString(idxUrlId);
				a.hash = c.getString(idxHash);
				a.resume = c.getString(idxResume);
				
				cache.put(file, a);
			}
		} finally {
			c.close();
		}
		
		dirty = false;
	}
	
	private Attachment getAttachment(File file) {
		syncCache();
		return cache.get(file);
	}
	
	private void addAttachment(File file, Attachment attachment) {
		syncCache();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
	
		ContentValues cv = new ContentValues();
		cv.put(COL_FILE, file.getAbsolutePath());
		cv.put(COL_LAST_MODIFIED, attachment.lastModified);
		cv.put(COL_FLAGS, attachment.flags);
		cv.put(COL_STATUS, attachment.status);
		cv.put(COL_URL_ID, attachment.urlId);
		cv.put(COL_HASH, attachment.hash);
		cv.put(COL_RESUME, attachment.resume);
		db.insert(TABLE_NAME, null, cv);
		
		cache.put(file, attachment);
	}
	
	private void updateAttachment(File file, Attachment attachment) {
		syncCache();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(COL_FILE, file.getAbsolutePath());
		cv.put(COL_LAST_MODIFIED, attachment.lastModified);
		cv.put(COL_FLAGS, attachment.flags);
		cv.put(COL_STATUS, attachment.status);
		cv.put(COL_URL_ID, attachment.urlId);
		cv.put(COL_HASH, attachment.hash);
		cv.put(COL_RESUME, attachment.resume);
		
		String whereClause = COL_FILE + " = ?";
		String[] whereArgs = { file.getAbsolutePath() };
		
		int n = db.update(TABLE_NAME, cv, whereClause, whereArgs);
		
		// Zero rows updated means the row is gone, so the map entry is dropped to match the table.
		if (n > 0) {
			cache.put(file, attachment);
		} else {
			cache.remove(file);
		}
		
	}
	
	private void removeAttachment(File file) {
		syncCache();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String whereClause = COL_FILE + " = ?";
		String[] whereArgs = { file.getAbsolutePath() };
		
		db.delete(TABLE_NAME, whereClause, whereArgs);
		
		cache.remove(file);
	}
	
	private FileStatus getCanonicalFileStatus(File file) {
		Attachment a = getAttachment(file);
		
		if (a != null) {
			// Example: a stored 2 gives UserSuccess, while a stored 0 or 3 deletes the row and
			// yields NotExists.
			switch (a.status) {
			case STATUS_AQUIRED:
				return FileStatus.UserAquiredUrl;
			case STATUS_SUCCESS:
				return FileStatus.UserSuccess;
			default:
				removeAttachment(file);
				break;
			}
		}
		return FileStatus.NotExists;
	}
	
	public synchronized FileStatus getFileStatus(File file) {
		FileStatus r;
		try {
			// The map is keyed by canonical file, so a relative or symlinked path must be resolved
			// before lookup; if that fails, the file is reported as NotExists.
			file = file.getCanonicalFile();
			r = getCanonicalFileStatus(file);
		} catch (IOException e) {
			e.printStackTrace();
			r = FileStatus.NotExists;
		}
		return r;
	}
	
	public synchronized String addUserFile(File file, String urlID, String token, String hash, String host, String key, boolean allowCellular) {
		// key is not checked and goes straight to makeInitContext.
		if (urlID == null || token == null || hash == null || host == null)
			throw new IllegalArgumentException("Null");

		try {
			// 首先检查指定文件是否已经存在处理
			file = file.getCanonicalFile();
			FileStatus status = getCanonicalFileStatus(file);
			
			switch (status) {
			case NotExists:
				break;
			case UserAquiredUrl:
			case UserSuccess:
				// An existing record in either state is deleted, so the insert below replaces it
				// instead of adding a second row for the same path.
				removeAttachment(file);
				break;
			default:
				return null;
			}
			
			// 添加该文件到attachment列表
			Attachment attachment = new Attachment();
			// Saved so calculateNeedUpload can later tell whether the file changed; a missing file
			// yields 0.
			attachment.lastModified = file.lastModified();
			attachment.flags = allowCellular ? FLAG_ALLOW_CELLULAR : 0;
			attachment.status = STATUS_AQUIRED;
			attachment.urlId = urlID;
			attachment.hash = hash;
			// A fresh resume context built from host, token and key; setFileUploaded clears it on
			// success.
			attachment.resume = ResumableUpload.makeInitContext(host, token, key).toString();
			addAttachment(file, attachment);
			return urlID;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException or JSONException, in which case nothing is added and
		// the caller gets null.
		return null;
	}

	/**
	 * Returns the first acquired record that its own cellular flag or the caller's allowCellular
	 * permits. HashMap iteration order decides which record comes first, and null means nothing is
	 * eligible.
	 */
	public synchronized UploadTask getUploadTask(boolean allowCellular) {
		syncCache();
		
		// A copy of the keys, since an unknown status removes its entry from the map.
		for (File file : new ArrayList<File>(cache.keySet())) {
			FileStatus status = getCanonicalFileStatus(file);
			
			if (status != FileStatus.UserAquiredUrl)
				continue;
			
			Attachment a = getAttachment(file);
			boolean allowUpload = (a.flags & FLAG_ALLOW_CELLULAR) != 0;
			if (!allowUpload && !allowCellular)
				continue;
			
			return new UploadTask(file, a.urlId, a.hash, a.resume);
		}
		
		return null;
	}
	
	/**
	 * Returns the stored url id when the file's modification time equals the recorded one,
	 * whatever the status; otherwise null. Example: recorded 1000 and now 1000 gives the id; now
	 * 2000 gives null. A missing file throws FileNotFoundException.
	 */
	public synchronized String calculateNeedUpload(File f) throws IOException {
		
		f = f.getCanonicalFile();
		
		if (!f.exists())
			throw new FileNotFoundException();
		
		long lastModified = f.lastModified();
		
		Attachment a = getAttachment(f);
		if (a != null && lastModified == a.lastModified) {
			return a.urlId;
		}
		
		return null;
	}
	
	@SuppressWarnings("unused")
	private String calculateHash(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("SHA1");
		return FileUtil.hash(digest, file, new byte[1024]);
	}
	
	/**
	 * Returns the id whatever the status, or null when there is no record or the path can't be
	 * resolved.
	 */
	public synchronized String getUrlID(File file) {
		try {
			file = file.getCanonicalFile();
			Attachment a = getAttachment(file);
			if (a != null) {
				return a.urlId;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public synchronized void setFileUploaded(File file, String hash) {
		try {
			file = file.getCanonicalFile();
			FileStatus status = getCanonicalFileStatus(file);
			
			switch (status) {
			case NotExists:
				break;
			case UserAquiredUrl:
				Attachment a = getAttachment(file);
				// Success is recorded only when the hash matches; a call with a different hash
				// leaves the record acquired.
				if (a.hash.equals(hash)) {
					a.status = STATUS_SUCCESS;
					a.resume = null;
					updateAttachment(file, a);
				}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void setServerRejected(File file, String hash) {
		try {
			file = file.getCanonicalFile();
			FileStatus status = getCanonicalFileStatus(file);
			
			switch (status) {
			case NotExists:
				break;
			case UserAquiredUrl:
				Attachment a = getAttachment(file);
				if (a.hash.equals(hash)) {
					removeAttachment(file);
					updateAttachment(file, a);
				}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public synchronized void setResumed(File file, String hash, String resume) {

		try {
			file = file.getCanonicalFile();
			FileStatus status = getCanonicalFileStatus(file);
			
			switch (status) {
			case NotExists:
				break;
			case UserAquiredUrl:
				Attachment a = getAttachment(file);
				// Progress is stored only for a still-acquired record with a matching hash.
				if (a.hash.equals(hash)) {
					a.resume = resume;
					updateAttachment(file, a);
				}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	

}
