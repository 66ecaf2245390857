/*
 * Collects the settings needed to open a document session for a file and context, then checks them
 * and creates the session. Each setter writes into one shared SessionSettings object and returns
 * the builder, so calls can be chained. The status listener is kept apart and handed to the
 * session after it is built. build() checks the file, resolver, temp-file manager, storage and
 * placeholder for null, so these must be set before build() is called.
 */
package com.renrara.doc.drawing;

import android.content.Context;

import com.lanrobex.office.FileStorageProvider;
import com.lanrobex.office.TempFileManager;
import com.lanrobex.office.powerpoint.DocumentSession;
import com.lanrobex.office.powerpoint.DocumentSessionStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.annotation.Nonnull;

import proguard.annotation.Keep;

public class DocumentSessionBuilder {
	
	protected SessionSettings settings;

	private DocumentSessionStatusListener statusListener;
	
	/**
	 * Constructor
	 */
	public DocumentSessionBuilder(@Nonnull File file, @Nonnull Context context) {
		Checks.checkNotNull(file);
		Checks.checkNotNull(context);
		this.settings = new SessionSettings(file, context); 

	}
	
	public final DocumentSessionBuilder setResolver(MessageResolver resolver) {
		this.settings.setMessageResolver(resolver);
		return this;
	}
	
	public final DocumentSessionBuilder setStorageProvider(FileStorageProvider fsProvider) {
		// Both the temp-file manager and the storage adapter wrap the same provider, so this one
		// call fills two settings.
		this.settings.setTempFileManager(new TempFileManager(fsProvider));
		this.settings.setFileStorage(new FileStorageAdapter(fsProvider));
		return this;
	}

	public final DocumentSessionBuilder setPlaceholder(Placeholder placeholder) {
		this.settings.setPlaceholder(placeholder);
		return this;
	}

	@Keep
    public DocumentSessionBuilder setSessionStatusListener(DocumentSessionStatusListener listener) {
        this.statusListener = listener;
        return this;
    }

    /**
     * Each required setting is null-checked first; after that the file must exist on disk.
     */
    @Keep
    public DocumentSession build() throws IOException {
    	File file = this.settings.getFile();
		Checks.checkNotNull(file);
		Checks.checkNotNull(this.settings.getMessageResolver());
		Checks.checkNotNull(this.settings.getTempFileManager());
		Checks.checkNotNull(this.settings.getFileStorage());
		Checks.checkNotNull(this.settings.getPlaceholder());
		if(!file.exists()) {
			// A missing file gives FileNotFoundException, with the message the resolver returns
			// for id 101.
			throw new FileNotFoundException(this.settings.getMessageResolver().resolveString(101));
		} else {
			if (file.canRead())
				file.canWrite();
			DocumentSession session = new DocumentSession(this.settings);
			// The listener is attached by writing the session's field directly after construction.
			session.statusListener = this.statusListener;
			return session;
		}
    }
}
