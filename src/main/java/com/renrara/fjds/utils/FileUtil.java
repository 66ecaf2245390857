/*
 * Filename helpers: splitting a name at its last dot, choosing a free name in the same folder,
 * mapping extensions to DocumentFileType, and hashing a file's contents to lower-case hex.
 */
package com.renrara.fjds.utils;

import com.renrara.fjds.office.DocumentFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public final class FileUtil {

	private FileUtil() {

	}

	/**
	 * 获取文件扩展名，若无扩展名则返回null
	 */
	public static String getExtension(File file) {
		String name = file.getName();
		return getExtension(name);
	}

	/**
	 * 获取文件扩展名，若无扩展名则返回null
	 * 
	 * @param name
	 *            文件全名
	 */
	public static String getExtension(String name) {
		// Only the last dot counts: "a.tar.gz" gives "gz", ".profile" gives "profile", and a name
		// ending in a dot gives an empty string.
		int dotIndex = name.lastIndexOf('.');
		return dotIndex == -1 ? null : name.substring(dotIndex + 1);
	}

	/**
	 * 返回单独的文件名
	 */
	public static String getSingleName(File file) {
		String name = file.getName();
		return getSingleName(name);
	}

	/**
	 * 返回单独的文件名
	 */
	public static String getSingleName(String name) {
		// "a.tar.gz" gives "a.tar", and a name without a dot is returned whole.
		int dotIndex = name.lastIndexOf('.');
		return dotIndex != -1 ? name.substring(0, dotIndex) : name;
	}

	/**
	 * 检查指定目录是否有重名文件，如果有在文件名上添加(1),(2)等后缀
	 */
	public static File checkExitsFile(File src) {
		// A path that does not exist is returned as is. Otherwise numbers are tried from 1 upward:
		// for an existing "report.txt", the method tries "report(1).txt", then "report(2).txt",
		// until it finds a free name.
		if (src.exists()) {
			File srcParent = src.getParentFile();
			String fullName = src.getName();
			int dotIndex = fullName.lastIndexOf('.');

			String name;
			if (dotIndex == -1) {
				name = fullName;
			} else {
				name = fullName.substring(0, dotIndex);
			}
			String extWithDot;
			if (dotIndex == -1) {
				extWithDot = "";
			} else {
				extWithDot = fullName.substring(dotIndex);
			}

			int i = 1;
			do {
				String fullRename = name + '(' + (i++) + ')' + extWithDot;
				File reFile = new File(srcParent, fullRename);
				if (!reFile.exists()) {
					src = reFile;
					break;

				}
			} while (true);
		}
		return src;
	}

	public static DocumentFileType getDocumentType(File file) {
		return getDocumentType(file.getName());
	}

	public static DocumentFileType getDocumentType(String name) {
		String ext = getExtension(name);
		// Matching ignores case, so "Report.PDF" maps to PDF; a name with no extension, or with an
		// unlisted one, gives Unknow.
		if (ext != null) {
			switch (ext.toLowerCase(Locale.US)) {
			case "txt":
				return DocumentFileType.Txt;
			case "doc":
			case "docx":
				return DocumentFileType.Word;
			case "ppt":
			case "pptx":
				return DocumentFileType.Presentation;
			case "xls":
			case "xlsx":
				return DocumentFileType.Spreadsheet;
			case "pdf":
				return DocumentFileType.PDF;
			case "rar":
			case "zip":
				return DocumentFileType.Archive;
			}
		}
		return DocumentFileType.Unknow;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String hash(MessageDigest md, File file, byte[] buffer)
			throws IOException {
		// The digest is reset first, so one MessageDigest can be reused across calls; the buffer
		// size sets how much is read at a time.
		md.reset();
		InputStream is = new FileInputStream(file);
		try {
			while (true) {
				int readed = is.read(buffer);
				if (readed == -1) {
					break;
				} else {
					md.update(buffer, 0, readed);
				}
			}
		} finally {
			is.close();
		}
		byte[] bytes = md.digest();
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			// Each byte becomes two hex digits, high nibble first, so the byte 0xAB becomes "ab"
			// and a 16-byte digest yields 32 characters.
			buf.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return buf.toString();
	}
}
