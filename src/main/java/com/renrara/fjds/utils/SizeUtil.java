/*
 * Formats a byte count in 1024-based units and truncates: 1536 gives "1Kb", 1023 gives "1023b",
 * and sizes of 1024 Gb or more stay in Gb.
 */
package com.renrara.fjds.utils;

public class SizeUtil {

	public static String toString(long size){
		String result;
		if ( size < 1024 ){
			result = size + "b";
		}else{
			long kb = size/1024;
			if ( kb < 1024){
				result = kb + "Kb";
			}else{
				long mb = kb/1024;
				if ( mb < 1024 ){
					result = mb + "Mb";
				}else {
					long gb = mb/1024;
					result = gb + "Gb";
				}
			}
		}
		return result;
	}
}
