/*
 * Stand-in for the document engine's file storage provider (not available): the place a session keeps
 * its files; the session builder only passes it on.
 */
package com.lanrobex.office;

public interface FileStorageProvider {
}
