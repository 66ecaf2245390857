/*
 * Presents local files through one abstract API. create wraps a java.io.File in a private subclass
 * that forwards each call to it and uses the absolute path as identify. As a result, equals and
 * hashCode match wrappers of the same path.
 */
package com.renrara.fjds;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

/**
 * A file the folder lists can show: a local file (create) or a mail attachment
 * (EmailFileWrapper). Two wrappers are equal when their identifies are.
 */
public abstract class FileWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String getName();

	public abstract boolean isDirectory();

	public abstract long length();

	public abstract long lastModified();

	public abstract String getIdentify();

	public abstract String getAbsolutePath();

	public abstract boolean exists();

	/**
	 * The filter sees the java.io.File of each entry. Null when this is not a readable folder.
	 */
	public abstract FileWrapper[] listFiles(FileFilter fileFilter);

	public abstract FileWrapper[] listFiles();

	public abstract void delete(Context context);

	public static FileWrapper create(File file) {
		return new LocalFileWrapper(file);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FileWrapper))
			return false;
		String id = getIdentify();
		// Two null identifies count as equal; a null and a non-null never do.
		return id == null ? ((FileWrapper) o).getIdentify() == null : id.equals(((FileWrapper) o).getIdentify());
	}

	@Override
	public int hashCode() {
		String id = getIdentify();
		// Null maps to 0, keeping hashCode consistent with equals.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Mirrors a java.io.File, which need not exist.
	 */
	private static class LocalFileWrapper extends FileWrapper {
		private static final long serialVersionUID = 1L;

		private final File file;

		LocalFileWrapper(File file) {
			this.file = file;
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public boolean isDirectory() {
			return file.isDirectory();
		}

		@Override
		public long length() {
			// java.io.File gives 0 for length and lastModified when the file is missing.
			return file.length();
		}

		@Override
		public long lastModified() {
			return file.lastModified();
		}

		@Override
		public String getIdentify() {
			// The absolute path, not the name, so files of the same name in different folders
			// differ.
			return file.getAbsolutePath();
		}

		@Override
		public String getAbsolutePath() {
			return file.getAbsolutePath();
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		@Override
		public FileWrapper[] listFiles(FileFilter fileFilter) {
			return wrap(file.listFiles(fileFilter));
		}

		@Override
		public FileWrapper[] listFiles() {
			return wrap(file.listFiles());
		}

		private static FileWrapper[] wrap(File[] files) {
			// Keeps File.listFiles's null, which it returns for a non-folder or an I/O error, so
			// callers must check for null.
			if (files == null)
				return null;
			FileWrapper[] result = new FileWrapper[files.length];
			for (int i = 0; i < files.length; i++) {
				// Each entry gets its own wrapper, and the array keeps the order listFiles gave.
				result[i] = new LocalFileWrapper(files[i]);
			}
			return result;
		}

		/**
		 * Deletes the file, or the folder when it is empty.
		 */
		@Override
		public void delete(Context context) {
			file.delete();
		}
	}
}
