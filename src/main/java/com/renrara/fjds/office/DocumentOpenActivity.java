/*
 * Routes a file path from the "file" extra to a viewer and then closes itself. The type from
 * FileUtil.getDocumentType selects an in-app activity, which receives all the original extras. A
 * type with no activity gets an ACTION_VIEW intent with a wildcard MIME type instead.
 */
package com.renrara.fjds.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrara.fjds.utils.FileUtil;

import java.io.File;

public class DocumentOpenActivity extends Activity {
	public static final String EXTRA_FILE_KEY = "file";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String file = extras.getString(EXTRA_FILE_KEY);
			if (file != null) {
				DocumentFileType fileType = FileUtil.getDocumentType(file);
				Class<? extends Activity> viewActivity = fileType.getViewActivity();
				if (viewActivity != null) {
					Intent intent = new Intent(this, viewActivity);
					intent.putExtras(extras);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(file)), getMIMEType(file));
					
					// If no app handles the intent, the exception is only printed.
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached on every path, including missing extras, so this activity never stays open.
		finish();
	}

	private String getMIMEType(String file) {
		String type = "*";
		String end = FileUtil.getExtension(file);
		if (end == null) {
			end = "";
		}

		if (end.equals("m4a") || end.equals("mp3") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("mp4") || end.equals("3gp")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("png") 
				|| end.equals("jpeg") || end.equals("bmp") || end.equals("gif")) {
			type = "image";
		}
		type += "/*";
		return type;
	}
}
