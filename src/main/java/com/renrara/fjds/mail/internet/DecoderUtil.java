/*
 * Null-safe wrapper around mime4j's encoded-word decoder.
 */
package com.renrara.fjds.mail.internet;

import com.renrara.fjds.mail.Message;

/**
 * Decodes RFC 2047 encoded words (B and Q) in header values; other text is returned unchanged.
 */
public class DecoderUtil {
    public static String decodeEncodedWords(String body, Message message) {
        if (body == null) {
            return null;
        }
        // DecodeMonitor.SILENT tells mime4j not to report decoding problems.
        return org.apache.james.mime4j.codec.DecoderUtil.decodeEncodedWords(body,
                org.apache.james.mime4j.codec.DecodeMonitor.SILENT);
    }
}
