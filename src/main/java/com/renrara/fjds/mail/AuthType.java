/*
 * Lists three mail authentication mechanisms: PLAIN, CRAM-MD5 and EXTERNAL.
 */
package com.renrara.fjds.mail;

public enum AuthType {
    PLAIN, CRAM_MD5, EXTERNAL
}
