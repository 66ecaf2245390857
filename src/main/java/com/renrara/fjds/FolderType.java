/*
 * Tells whether a folder entry holds local files or an email account's attachments.
 */
package com.renrara.fjds;

public enum FolderType {
	File,
	Mail
}
