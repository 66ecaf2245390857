/*
 * Creates and upgrades the app's SQLite database, which holds three tables: upload records
 * (attachments), mail accounts and mail attachments. onCreate builds all three, and onUpgrade
 * rebuilds only attachments while keeping the mail tables that already exist. Read requests get
 * the writable database, so reads and writes share one connection.
 */
package com.renrara.fjds.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrara.fjds.DebugConfig;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "fjds.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which empties the
	 * attachments table.
	 */
	private static final int CURRENT_VERSION = 3;
	
	DBOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, CURRENT_VERSION);
	}
	
	private void createAttachmentsTable(SQLiteDatabase db) {
		// 该表保存上传文件记录
		StringBuilder sb = new StringBuilder();
		
		// Column names must equal the COL_ constants in AttachmentManager, which reads them with
		// getColumnIndexOrThrow. There is no IF NOT EXISTS here, so the statement fails if the
		// table is already there.
		sb.append("CREATE TABLE \"attachments\" (");
		sb.append("\t\"_id\"\t\t\t\tINTEGER\t\tPRIMARY KEY AUTOINCREMENT\t\tNOT NULL\t,");
		sb.append("\t\"file\"\t\t\tTEXT(255)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		// SQLite knows no TimeStamp type and gives the column NUMERIC affinity, so millisecond
		// longs are stored as integers; the TEXT lengths are not enforced.
		sb.append("\t\"lastModified\"\tTimeStamp\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"flags\"\t\t\tINTEGER\t\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"status\"\t\t\tINTEGER\t\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"share_url_id\"\tTEXT(255)\t\t\t\t\t\t\t\t\t\t\t\t,");
		sb.append("\t\"hash\"\t\t\tTEXT(65)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"resume\"\t\t\tTEXT(65535)\t\t\t\t\t\t\t\t\t\t\t\t");
		sb.append(");");
		
		db.execSQL(sb.toString());
	}
	
	private void createEmailAccountsTable(SQLiteDatabase db) {
		// 该表保存电子邮件登录帐号
		StringBuilder sb = new StringBuilder();
		
		// IF NOT EXISTS lets onUpgrade call this on a database that already has the table, with no
		// error and no lost rows.
		sb.append("CREATE TABLE IF NOT EXISTS \"email_accounts\" (");
		sb.append("\t\"_id\"\t\t\t\tINTEGER\t\tPRIMARY KEY AUTOINCREMENT\t\tNOT NULL\t,");
		sb.append("\t\"mail_address\"\tTEXT(255)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"show_name\"\t\tTEXT(255)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"uri\"\t\t\t\tTEXT(1024)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"last_check\"\t\tTimeStamp\t\t\t\t\t\t\t\t\t\t\t\t,");
		sb.append("\t\"uid_low\"\t\t\tTEXT(64)\t\t\t\t\t\t\t\t\t\t\t\t,");
		sb.append("\t\"uid_high\"\t\tTEXT(64)\t\t\t\t\t\t\t\t\t\t\t\t");
		sb.append(");");
		
		db.execSQL(sb.toString());
	}
	
	private void createEmailAttachmentsTable(SQLiteDatabase db) {
		// 该表保存邮件附件记录
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS \"email_attachments\" (");
		sb.append("\t\"_id\"\t\t\t\tINTEGER\t\tPRIMARY KEY AUTOINCREMENT\t\tNOT NULL\t,");
		sb.append("\t\"mail_address\"\tTEXT(255)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"uid\"\t\t\t\tTEXT(64)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"last_modified\"\tTimeStamp\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"name\"\t\t\tTEXT(128)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"size\"\t\t\tINTEGER\t\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"flags\"\t\t\tINTEGER\t\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"remote_encoding\"\tTEXT(64)\t\t\t\t\t\t\t\t\tNOT NULL\t,");
		sb.append("\t\"remote_section\"\tTEXT(64)\t\t\t\t\t\t\t\t\tNOT NULL\t");
		sb.append(");");
		
		db.execSQL(sb.toString());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAttachmentsTable(db);	
		createEmailAccountsTable(db);
		createEmailAttachmentsTable(db);
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade discards all upload records in attachments; the mail tables and their rows
		// are kept.
		db.execSQL("DROP TABLE IF EXISTS \"attachments\"");

		// The drop above must come first, because the attachments create statement would fail on
		// an existing table.
		createAttachmentsTable(db);
		createEmailAccountsTable(db);
		createEmailAttachmentsTable(db);
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	@Override
	public synchronized void close() {
		// Logs the closing thread for debugging; the real close happens in the superclass.
		DebugConfig.e("Database Close~~~~~~");
		DebugConfig.e("Thread " + Thread.currentThread().getName());

		super.close();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		DebugConfig.e("Database onOpen~~~~~~" + db.isOpen() + "," + db.isReadOnly());
		DebugConfig.e("Thread " + Thread.currentThread().getName());

		super.onOpen(db);
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Returns the writable database, so a read never opens a separate read-only handle; if the
		// database can't be opened for writing, this throws instead of falling back to read-only.
		return super.getWritableDatabase();
	}
}
