/*
 * Presents one email attachment as a FileWrapper, built from metadata held in memory rather than
 * from a file on disk. getIdentify joins uid and section into a key, and getAbsolutePath turns
 * that key plus the name into a download path under a folder for each address. delete removes that
 * file and the attachment's stored record, then tells the user and broadcasts the result.
 */
package com.renrara.fjds;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAttachmentManager;

import java.io.File;
import java.io.FileFilter;

public class EmailFileWrapper extends FileWrapper {
	private static final long serialVersionUID = 1L;
	
	private String mailAddress;
	private String uid;
	private String name;
	private long size;
	private long lastModified;
	private String encoding;
	private String section;
	private int flags;
	
	public EmailFileWrapper(String mailAddress, String uid, String name, long size, long lastModified, String encoding, String section, int flags) {
		this.mailAddress = mailAddress;
		this.uid = uid;
		this.name = name;
		this.size = size;
		this.lastModified = lastModified;
		this.encoding = encoding;
		this.section = section;
		this.flags = flags;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public boolean isDirectory() {
		return false;
	}
	
	@Override
	public long length() {
		return size;
	}
	
	@Override
	public long lastModified() {
		return lastModified;
	}
	
	@Override
	public String getIdentify() {
		// For uid "42" and section "1.2" this gives "42_1.2".
		return uid + "_" + section;
	}
	
	@Override
	public String getAbsolutePath() {
		File folder;
		// Falls back to /mnt/sdcard/fjds when the app-wide folder is unset.
		if (Fujian.app.mailAttachmentsFolder != null) {
			folder = Fujian.app.mailAttachmentsFolder;
		} else {
			folder = new File("/mnt/sdcard/", "fjds");
		}
		// Example: uid "42", section "2" and name "a/b.pdf" give the file "42_2-a_b.pdf" in a
		// folder named after mailAddress; String.valueOf turns a null address into "null".
		String fileName = toFileName(getIdentify() + "-" + name);
		return new File(new File(folder, String.valueOf(mailAddress)), fileName).getAbsolutePath();
	}
	
	private static String toFileName(String value) {
		return value.replace('/', '_').replace(File.separatorChar, '_');
	}
	
	@Override
	public boolean exists() {
		// Reports true whether or not the attachment has been downloaded.
		return true;
	}
	
	@Override
	public FileWrapper[] listFiles(FileFilter fileFilter) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public FileWrapper[] listFiles() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void delete(Context context) {
		// The local file is removed only if present. The toast and broadcast depend only on
		// deleteSingleAttachment, and the broadcast carries the address so receivers can match it.
		File file = new File(getAbsolutePath());
		if (file.exists()) {
			file.delete();
		}
		EmailAttachmentManager attachments = DAOFactory.getEmailAttachmentManager(context);
		if (attachments.deleteSingleAttachment(this)) {
			Toast.makeText(context, context.getString(R.string.content_item_delete_succeed), Toast.LENGTH_LONG).show();
			Intent intent = new Intent("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ATTACHMENTS");
			intent.putExtra("com.renrara.fjds.AppIntent.KEY_EMAIL_ATTACHMENTS_ADDRESS", mailAddress);
			context.sendBroadcast(intent);
		} else {
			Toast.makeText(context, context.getString(R.string.content_item_delete_failed), Toast.LENGTH_LONG).show();
		}
	}
	
	public String getMailAddress() {
		return mailAddress;
	}
	
	public String getUID() {
		return uid;
	}
	
	public String getSection() {
		return section;
	}
	
	public String getEncoding() {
		return encoding;
	}
}
