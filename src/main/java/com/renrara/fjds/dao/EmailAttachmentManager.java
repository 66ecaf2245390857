/*
 * Stores records of mail attachments in an SQLite table, one row per attachment, keyed by the
 * lower-cased mail address, the message UID and further columns. There is no cache: each
 * synchronized method opens the database through dbHelper and queries or writes directly. Records
 * are added once, listed per account newest first as EmailFileWrapper objects, and removed one at
 * a time or all at once for an account.
 */
package com.renrara.fjds.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrara.fjds.EmailFileWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EmailAttachmentManager {
    static final String TABLE_NAME = "email_attachments";

    static final String COL_MAIL_ADDRESS = "mail_address";
    static final String COL_UID = "uid";
    static final String COL_LAST_MODIFIED = "last_modified";
    static final String COL_NAME = "name";
    static final String COL_SIZE = "size";
    static final String COL_FLAGS = "flags";
    static final String COL_ENCODING = "remote_encoding";
    static final String COL_SECTION = "remote_section";

    private DBOpenHelper dbHelper;

    EmailAttachmentManager(DBOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public synchronized void addAttachment(String mailAddress, Date mailTime, String uid,
                                           String name, long size, String encoding, String section) {
        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The duplicate test uses address, UID and name only; section is not part of it, so a row
        // with the same three values but another section is skipped.
        Cursor c = db.query(TABLE_NAME, null, COL_MAIL_ADDRESS + " = ? AND " +
                        COL_UID + " = ? AND " + COL_NAME + " = ?", new String[]{mailAddressLC, uid, name},
                null, null, null);
        if (c.moveToFirst()) {
            // Already recorded, for example by an earlier sync of the same mailbox.
            c.close();
            return;
        } else {
            c.close();
        }

        ContentValues cv = new ContentValues();
        cv.put(COL_MAIL_ADDRESS, mailAddressLC);
        cv.put(COL_UID, uid);
        // mailTime is stored as epoch milliseconds, so rows sort numerically by it.
        cv.put(COL_LAST_MODIFIED, mailTime.getTime());
        cv.put(COL_NAME, name);
        cv.put(COL_SIZE, size);
        // Every new record starts with flags 0; this class reads the flags back but has no method
        // that changes them.
        cv.put(COL_FLAGS, 0);
        cv.put(COL_ENCODING, encoding);
        cv.put(COL_SECTION, section);

        db.insert(TABLE_NAME, null, cv);
    }

    public synchronized List<EmailFileWrapper> getAttachments(String mailAddress) {
        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordered by last_modified descending, so the newest mail comes first in the result.
        Cursor c = db.query(TABLE_NAME, null, COL_MAIL_ADDRESS + " = ?", new String[]{mailAddressLC},
                null, null, COL_LAST_MODIFIED + " DESC");

        int uidIndex = c.getColumnIndexOrThrow(COL_UID);
        int lastModifiedIndex = c.getColumnIndexOrThrow(COL_LAST_MODIFIED);
        int nameIndex = c.getColumnIndexOrThrow(COL_NAME);
        int sizeIndex = c.getColumnIndexOrThrow(COL_SIZE);
        int flagsIndex = c.getColumnIndexOrThrow(COL_FLAGS);
        int encodingIndex = c.getColumnIndexOrThrow(COL_ENCODING);
        int sectionIndex = c.getColumnIndexOrThrow(COL_SECTION);

        // Sized from the cursor count so the list does not have to grow while it is filled.
        List<EmailFileWrapper> results = new ArrayList<EmailFileWrapper>(c.getCount());
        while (c.moveToNext()) {
            String uid = c.getString(uidIndex);
            long lastModifiedTime = c.getLong(lastModifiedIndex);
            String name = c.getString(nameIndex);
            long size = c.getLong(sizeIndex);
            String encoding = c.getString(encodingIndex);
            String section = c.getString(sectionIndex);
            int flags = c.getInt(flagsIndex);

            // The folded address from the argument is used rather than read from the row; the two
            // are equal because the query matched on it.
            EmailFileWrapper emailFile = new EmailFileWrapper(mailAddressLC, uid, name, size,
                    lastModifiedTime, encoding, section, flags);
            results.add(emailFile);
        }
        c.close();

        return results;
    }

    public synchronized void deleteAttachments(String mailAddress) {
        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, COL_MAIL_ADDRESS + " = ?", new String[]{mailAddressLC});
    }

    public synchronized boolean deleteSingleAttachment(EmailFileWrapper emailFile) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches all four columns, section included, to single out one attachment among several
        // with the same address, UID and name.
        String whereClause = COL_MAIL_ADDRESS + " = ? AND " + COL_UID + " = ? AND " + COL_NAME +
                " = ? AND " + COL_SECTION + " = ?";
        String[] whereValues = new String[]{emailFile.getMailAddress(), emailFile.getUID(),
                emailFile.getName(), emailFile.getSection()};
        int dbrow = db.delete(TABLE_NAME, whereClause, whereValues);
        // True only when exactly one row was removed; zero matches, or more than one, give false,
        // although every matching row has still been deleted.
        return dbrow == 1;
    }

    public synchronized boolean isMessageExists(String mailAddress, String uid) {
        final String mailAddressLC = mailAddress.toLowerCase(Locale.US);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // UIDs start at 1 in every mailbox, so the match is per mail address.
        Cursor c = db.query(TABLE_NAME, new String[]{COL_UID}, COL_MAIL_ADDRESS + " = ? AND " +
                        COL_UID + " = ?", new String[]{mailAddressLC, uid},
                null, null, null);
        // Only the number of matching rows matters, which is why the query asks for the uid column
        // alone.
        int count = c.getCount();
        c.close();
        return count > 0;
    }
}
