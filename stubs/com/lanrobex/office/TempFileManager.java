/*
 * Stand-in for the document engine's temporary file manager (not available): holds its storage
 * provider.
 */
package com.lanrobex.office;

public final class TempFileManager {
    public final FileStorageProvider provider;

    public TempFileManager(FileStorageProvider provider) {
        this.provider = provider;
    }
}
