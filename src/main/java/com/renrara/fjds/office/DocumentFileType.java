/*
 * Maps each kind of document to its file icon, type-name string, category icon and the activity
 * that displays it. Unknow has zero resource ids and a null activity, and DocumentOpenActivity
 * then hands the file to another app. Plain text reuses WordActivity, the same viewer as Word
 * files.
 */
package com.renrara.fjds.office;

import android.app.Activity;

import com.renrara.fjds.R;

import javax.annotation.Nullable;

public enum DocumentFileType {
	Unknow(R.drawable.ic_file_other, 0, 0, null),
	Word(R.drawable.ic_file_word, R.string.type_word, R.drawable.ic_category_word, WordActivity.class),
	Spreadsheet(R.drawable.ic_file_excel, R.string.type_spreadsheet, R.drawable.ic_category_excel, SpreadsheetActivity.class),
	Presentation(R.drawable.ic_file_ppt, R.string.type_presentation, R.drawable.ic_category_ppt, PresentationActivity.class),
	PDF(R.drawable.ic_file_pdf, R.string.type_pdf, R.drawable.ic_category_pdf, PDFActivity.class),
	Txt(R.drawable.ic_file_txt, R.string.type_txt, R.drawable.ic_category_txt, WordActivity.class),
	Archive(R.drawable.ic_file_archive, R.string.type_archive, R.drawable.ic_category_archive, ArchiveActivity.class);
	
	private int icon;
	private int typeName;
	private int typeIcon;
	private Class<? extends Activity> viewActivity;
	
	private DocumentFileType(int icon, int typeName, int typeIcon, Class<? extends Activity> viewActivity) {
		this.icon = icon;
		this.typeName = typeName;
		this.typeIcon = typeIcon;
		this.viewActivity = viewActivity;
	}
	
	public int getDocumentIcon() {
		return icon;
	}
	
	public int getDocumentTypeName() {
		return typeName;
	}
	
	public int getTypeIcon() {
		return typeIcon;
	}
	
	/**
	 * Null only for Unknow, so callers must check the result before building an intent.
	 */
	@Nullable
	public Class<? extends Activity> getViewActivity() {
		return viewActivity;
	}
}
