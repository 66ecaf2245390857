/*
 * Checks AttachmentManager's storage through DBOpenHelper: a resume context saved by one manager
 * is read back by a fresh one, rows of an unknown status are discarded during the upload-task
 * lookup, and a schema upgrade clears upload records while keeping mail accounts. Every step
 * builds a new manager so nothing held by one instance can make a check pass.
 */
package com.renrara.fjds.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerTest {

	@Test
	public void resumeContextSurvivesRestart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DBOpenHelper helper = new DBOpenHelper(app, null);
		File file = new File(app.getFilesDir(), "a.txt");
		file.createNewFile();
		new AttachmentManager(helper).addUserFile(file, "u", "t", "h", "host", "k", false);
		new AttachmentManager(helper).setResumed(file, "h", "{\"FilePointer\":65536}");
		assertEquals("{\"FilePointer\":65536}", new AttachmentManager(helper).getUploadTask(true).resume);

		// rows of an unknown status are dropped while the upload task is looked up
		SQLiteDatabase db = helper.getWritableDatabase();
		// Two raw rows with status 7 and no file on disk, written past the manager.
		for (String name : new String[] { "b.txt", "c.txt" }) {
			ContentValues cv = new ContentValues();
			cv.put("file", new File(app.getFilesDir(), name).getAbsolutePath());
			cv.put("lastModified", 0);
			cv.put("flags", 1);
			cv.put("status", 7);
			cv.put("hash", "h");
			db.insert("attachments", null, cv);
		}
		// Neither status 7 row is returned as an upload task.
		assertNull(new AttachmentManager(helper).getUploadTask(false));
		// The stored path is compared in canonical form.
		assertEquals(file.getCanonicalFile(), new AttachmentManager(helper).getUploadTask(true).file);
	}

	@Test
	public void upgradeDropsUploadRecordsAndKeepsMailAccounts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), "a.txt");
		file.createNewFile();
		DBOpenHelper helper = new DBOpenHelper(app, null);
		new AttachmentManager(helper).addUserFile(file, "u", "t", "h", "host", "k", false);
		new EmailAccountManager(helper).addOrUpdateAccount("bob@example.com", "Bob", "imap://PLAIN:bob:pw@localhost:1/");
		// Marks the database as version 2, so the next helper to open it runs its upgrade from
		// version 2.
		helper.getWritableDatabase().setVersion(2);
		// Closing forces the new helper to reopen the database and take the upgrade path.
		helper.close();

		helper = new DBOpenHelper(app, null);
		assertNull(new AttachmentManager(helper).getUploadTask(true));
		assertEquals("Bob", new EmailAccountManager(helper).getAccount("bob@example.com").nickname);
	}
}
