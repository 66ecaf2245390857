/*
 * Comparators for sorting FileWrapper lists by name, size, modification time or type, plus a
 * wrapper that reverses any of them. Names are lower-cased with Locale.US before comparing, so the
 * order depends neither on letter case nor on the device locale.
 */
package com.renrara.fjds.utils;

import com.renrara.fjds.FileWrapper;

import java.util.Comparator;
import java.util.Locale;

public final class FileComparator {
	private FileComparator(){
		
	}
	public static class FileNameComparator implements Comparator<FileWrapper>{

		@Override
		public int compare(FileWrapper lhs, FileWrapper rhs) {
			String leftName = lhs.getName().toLowerCase(Locale.US);
			String rightName = rhs.getName().toLowerCase(Locale.US);
			return leftName.compareTo(rightName);
		}
		
	}
	
	/**
	 * Directories count as size 0, so they sort together with empty files; equal sizes fall back
	 * to name order.
	 */
	public static class FileSizeComparator implements Comparator<FileWrapper>{

		@Override
		public int compare(FileWrapper lhs, FileWrapper rhs) {
			long leftSize,rightSize;
			if ( lhs.isDirectory()){
				leftSize = 0;
			}else{
				leftSize = lhs.length();
			}
			if ( rhs.isDirectory()){
				rightSize = 0;
			}else{
				rightSize = rhs.length();
			}
			return leftSize > rightSize? 1: (leftSize == rightSize? lhs.getName().toLowerCase(Locale.US).compareTo(rhs.getName().toLowerCase(Locale.US)): -1);	
		}
		
	}
	
	/**
	 * Newer times sort first, and equal times compare as equal.
	 */
	public static class FileTimeComparator implements Comparator<FileWrapper>{

		@Override
		public int compare(FileWrapper lhs, FileWrapper rhs) {
			long leftTime, rightTime;
			leftTime = lhs.lastModified();
			rightTime = rhs.lastModified();
			return leftTime > rightTime? -1 : (leftTime == rightTime? 0 : 1);
		}
		
	}
	
	/**
	 * Files sort before directories, and directories sort by name among themselves. Among files,
	 * names without an extension come first. The rest sort by extension and then by full name, so
	 * "b.doc" comes before "a.pdf".
	 */
	public static class FileTypeComparator implements Comparator<FileWrapper>{

		@Override
		public int compare(FileWrapper lhs, FileWrapper rhs) {
			int result = 1;
			String leftName = lhs.getName().toLowerCase(Locale.US);
			String rightName = rhs.getName().toLowerCase(Locale.US);
			if ( lhs.isDirectory()){
				if ( rhs.isDirectory()){
					result = leftName.compareTo(rightName);
				}
			}else{
				if ( rhs.isDirectory()){
					if ( lhs.isDirectory() ){
						result = leftName.compareTo(rightName);
					}else{
						result = -1;
					}
				}else{
					int leftDot = leftName.lastIndexOf('.');
					int rightDot = rightName.lastIndexOf('.');
					if ( leftDot == -1 && rightDot == -1) {
						result = leftName.compareTo(rightName);
					} else if ( leftDot == -1){
						result = -1;
					}else if ( rightDot != -1 ){
						String leftExt = leftName.substring(leftDot + 1);
						String rightExt = rightName.substring(rightDot + 1);
						result = leftExt.compareTo(rightExt);
						if ( result == 0 ){
							result = leftName.compareTo(rightName);
						}
					}
				}
			}
			return result;
		}
		
	}
	
	/**
	 * Negates the wrapped comparator's result, for example turning the newest-first time order
	 * into oldest-first.
	 */
	public static class FileInverseComparator implements Comparator<FileWrapper> {
		private Comparator<FileWrapper> comparator;
		public FileInverseComparator(Comparator<FileWrapper> comparator){
			this.comparator = comparator;
		}
		@Override
		public int compare(FileWrapper lhs, FileWrapper rhs) {
			return -comparator.compare(lhs, rhs);
		}
	}
}
