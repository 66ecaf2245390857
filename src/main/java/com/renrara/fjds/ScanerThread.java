/*
 * Background walk of external storage that records every file FileUtil classifies as a known
 * document type. DocTypeManager is cleared first, then readable non-hidden directories are visited
 * depth-first. Entries are buffered and written in batches of LIST_LENGTH. After each batch the
 * listener Runnable is posted through the handler, so it runs on the handler's thread and not on
 * the scanner. A final partial batch is written when the walk ends.
 */
package com.renrara.fjds;

import android.os.Environment;
import android.os.Handler;

import com.renrara.fjds.dao.DocTypeEntry;
import com.renrara.fjds.dao.DocTypeManager;
import com.renrara.fjds.office.DocumentFileType;
import com.renrara.fjds.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanerThread extends Thread {

	/**
	 * Batch size. 65 documents are written as 30, 30 and then 5, with one listener post per batch.
	 */
	private static final int LIST_LENGTH = 30;

	private Handler handler;
	private Runnable datasetChangedListener;
	private DocTypeManager dtm;
	private List<DocTypeEntry> entries;

	public ScanerThread(Handler handler, Runnable datasetChangedListener, 
			DocTypeManager dtm) {
		this.handler = handler;
		this.datasetChangedListener = datasetChangedListener;
		this.dtm = dtm;	

		entries = new ArrayList<DocTypeEntry>(LIST_LENGTH);
	}

	@Override
	public void run() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		if (sdcardDir != null) {
			
			// Clears earlier results so the counts reflect only this scan.
			dtm.clear();
			
			scan(sdcardDir);

			// Flushes the leftover partial batch. With exactly 60 files the list is already empty
			// here and no extra post happens.
			if (entries.size() > 0) {
				submit();
			}
		}
	}

	private void scan(File dir) {

		try {
			// Hidden directories are skipped entirely, including their subtrees.
			if (!dir.isHidden()) {
				File[] subFiles = dir.listFiles();
				// listFiles returns null when the directory cannot be listed, and that folder is
				// only logged.
				if (subFiles == null) {
					DebugConfig.e("Error scanning folder : " + dir.getAbsolutePath());

				} else {
					for (File subFile : subFiles) {
						
						if (!subFile.canRead() || subFile.isHidden()) {
							continue;
						} 
						
						if (subFile.isDirectory()) {
							scan(subFile);
						} else {
							DocumentFileType docType = FileUtil.getDocumentType(subFile);
							if (docType != DocumentFileType.Unknow) {
								addFile(docType, subFile);		
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugConfig.w(e);
		}
	}
	
	private void submit() {
		dtm.addAll(entries);
		entries.clear();

		handler.post(datasetChangedListener);
	}
	
	private void addFile(DocumentFileType docType, File file) {
		
		DocTypeEntry entry = new DocTypeEntry(docType, file);
		entries.add(entry);
	
		// Checking for equality is enough because submit empties the list each time it reaches 30.
		if (entries.size() == LIST_LENGTH) {
			submit();
		}
	}
}
