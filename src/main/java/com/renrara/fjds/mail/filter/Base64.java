/*
 * Delegates to android.util.Base64 and returns the encoded bytes rather than a String.
 */
package com.renrara.fjds.mail.filter;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {
    public byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
