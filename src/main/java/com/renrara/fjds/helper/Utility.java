/*
 * Base64-encodes a string with the mail Base64 filter, using default-charset bytes both ways; null
 * is returned unchanged.
 */
package com.renrara.fjds.helper;

import com.renrara.fjds.mail.filter.Base64;

public class Utility {

    public static String base64Encode(String src) {
        String des = src;
        if (src != null) {
            final Base64 encoder = new Base64();
            byte[] data = encoder.encode(src.getBytes());
            des = new String(data);
        }
        return des;
    }

}
