/*
 * Turns a Uri with the file scheme into a File built from its path. The content scheme, and any
 * other scheme, gives null.
 */
package com.renrara.fjds.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriHelper {
	
	public static File getFile(Context context, Uri uri){
		String scheme = uri.getScheme();
		File file = null;
		
		if(scheme.equals(ContentResolver.SCHEME_FILE)){
		    file = new File(uri.getPath());

		} else if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
		    // content URIs are not resolved to a file
		}
		return file;
	}
}
