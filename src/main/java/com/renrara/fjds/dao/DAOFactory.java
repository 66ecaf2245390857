/*
 * Hands out one lazily created instance of each data-access manager, all built on a single shared
 * DBOpenHelper, so they all work on the same database. The helper and each manager are made on
 * their first request; on later calls the context argument is ignored.
 */
package com.renrara.fjds.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DAOFactory {

	private static DBOpenHelper dbHelper;
	private static AttachmentManager attachmentManager;
	private static DocTypeManager docTypeManager;
	private static EmailAccountManager emailAccountManager;
	private static EmailAttachmentManager emailAttachmentManager;
	
	private DAOFactory() {
		
	}
	
	static DBOpenHelper getDBHelper(Context context) {
		if (dbHelper == null) {
			// Keeps the application context rather than the caller's, so the long-lived helper
			// holds no reference to an activity.
			dbHelper = new DBOpenHelper(context.getApplicationContext(), null);
		}
		return dbHelper;
	}
	
	static SQLiteDatabase openDB(Context context) {
		// Goes through the shared helper, so the caller gets the same database that the managers
		// use.
		return getDBHelper(context).getWritableDatabase();
	}
	
	public static AttachmentManager getAttachmentManager(Context context) {
		if (attachmentManager == null) {
			attachmentManager = new AttachmentManager(getDBHelper(context));
		}
		return attachmentManager;
	}
	
	public static DocTypeManager getDocTypeManager(Context context) {
		if (docTypeManager == null) {
			docTypeManager = new DocTypeManager(getDBHelper(context));
		}
		return docTypeManager;
	}
	
	public static EmailAccountManager getEmailAccountManager(Context context) {
		if (emailAccountManager == null) {
			emailAccountManager = new EmailAccountManager(getDBHelper(context));
		}
		return emailAccountManager;
	}

	public static EmailAttachmentManager getEmailAttachmentManager(Context context) {
		if (emailAttachmentManager == null) {
			emailAttachmentManager = new EmailAttachmentManager(getDBHelper(context));
		}
		return emailAttachmentManager;
	}

}
