/*
 * Wraps a FileStorageProvider given at construction and kept for the adapter's lifetime.
 */
package com.renrara.doc.drawing;

import com.lanrobex.office.FileStorageProvider;

/**
 * The file storage of a session, backed by a storage provider.
 */
public final class FileStorageAdapter {
	private final FileStorageProvider provider;

	public FileStorageAdapter(FileStorageProvider provider) {
		this.provider = provider;
	}
}
