/*
 * Builds a spreadsheet DocumentView at run time: it loads a class from a jar in the app's files
 * directory through a DexClassLoader and calls its Context constructor by reflection. All the work
 * happens in the constructor, and getExcelView only returns the result.
 */
package com.renrara.sdk.view.excel.viewer.api.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.renrara.doc.drawing.DexInstaller;
import com.renrara.doc.drawing.SdkRuntimeException;
import com.renrara.sdk.DocumentView;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@Keep @KeepClassMemberNames @KeepClassMembers public class ExcelViewerProxy {

	private DocumentView excelView;

	@SuppressLint("NewApi")
	public ExcelViewerProxy(Activity activity) {

		//dex validation
		try {
			// A NameNotFoundException only shows a short toast; construction goes on and still
			// tries to load the jar.
			DexInstaller.install(activity, "excel.jar", "excel");
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity, "dex validation failed",
					Toast.LENGTH_SHORT).show();
		}
		
		//create excel view using dex class loader
		File dex = new File(activity.getFilesDir(), "excel.jar");
		// The jar's own directory doubles as the optimized-output directory, and no native library
		// path is given. The activity's loader is the parent, so DocumentView resolves to the same
		// class on both sides and the cast below works.
		DexClassLoader classLoader = new DexClassLoader(dex.getAbsolutePath(), dex.getParent(), null, activity.getClassLoader());
		try {
			Class<?> clazz = classLoader.loadClass("com.lanrobex.sdk.view.excel.view.TableView");
			Constructor<?> constructor
			= clazz.getConstructor(Context.class);

			excelView = (DocumentView) constructor.newInstance(activity);

		} catch (ClassNotFoundException e) {
			// Each listed reflection failure is rethrown wrapped in the unchecked
			// SdkRuntimeException.
			throw new SdkRuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new SdkRuntimeException(e);
		} catch (InstantiationException e) {
			throw new SdkRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new SdkRuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new SdkRuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new SdkRuntimeException(e);
		}
	}

	/**
	 * The constructor either assigns this field or throws, so a constructed proxy always has the
	 * loaded view.
	 */
	public DocumentView getExcelView() {
		return excelView;
	}
}
