/*
 * Pairs a file with its document type, which is either given by the caller or worked out by
 * FileUtil from the file alone.
 */
package com.renrara.fjds.dao;

import com.renrara.fjds.office.DocumentFileType;
import com.renrara.fjds.utils.FileUtil;

import java.io.File;

public class DocTypeEntry {
	
	public final DocumentFileType docType;
	public final File file;
	
	public DocTypeEntry(File file) {
		this.docType = FileUtil.getDocumentType(file);
		this.file = file;
	}
	
	public DocTypeEntry(DocumentFileType docType, File file) {
		this.docType = docType;
		this.file = file;
	}

}
