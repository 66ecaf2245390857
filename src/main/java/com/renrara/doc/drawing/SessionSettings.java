/*
 * Holds a session's inputs: a file and a context fixed at construction, and four optional helpers
 * that stay null until their setters are called.
 */
package com.renrara.doc.drawing;

import android.content.Context;

import com.lanrobex.office.TempFileManager;

import java.io.File;

/**
 * What a DocumentSessionBuilder collects for its session.
 */
public final class SessionSettings {
	/**
	 * Fixed at construction; no setter replaces it.
	 */
	private final File file;
	/**
	 * Stored, but no getter returns it.
	 */
	private final Context context;
	/**
	 * Optional helpers; each getter returns null until the matching setter runs.
	 */
	private MessageResolver messageResolver;
	private TempFileManager tempFileManager;
	private FileStorageAdapter fileStorage;
	private Placeholder placeholder;

	public SessionSettings(File file, Context context) {
		this.file = file;
		this.context = context;
	}

	public final File getFile() {
		return file;
	}

	public final MessageResolver getMessageResolver() {
		return messageResolver;
	}

	public final void setMessageResolver(MessageResolver resolver) {
		this.messageResolver = resolver;
	}

	public final TempFileManager getTempFileManager() {
		return tempFileManager;
	}

	public final void setTempFileManager(TempFileManager manager) {
		this.tempFileManager = manager;
	}

	public final FileStorageAdapter getFileStorage() {
		return fileStorage;
	}

	public final void setFileStorage(FileStorageAdapter storage) {
		this.fileStorage = storage;
	}

	public final Placeholder getPlaceholder() {
		return placeholder;
	}

	public final void setPlaceholder(Placeholder placeholder) {
		this.placeholder = placeholder;
	}
}
