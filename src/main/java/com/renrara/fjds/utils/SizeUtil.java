package com.renrara.fjds.utils;

public class SizeUtil {

	public static String toString(int size){
		String result;
		if ( size < 1024 ){
			result = size + "b";
		}else{
			int kb = size/1024;
			if ( kb < 1024){
				result = kb + "Kb";
			}else{
				int mb = kb/1024;
				if ( mb < 1024 ){
					result = mb + "Mb";
				}else {
					int gb = mb/1024;
					result = gb + "Gb";
				}
			}
		}
		return result;
	}
}
