/*
 * Connection security choices, each pairing a description string resource with its IMAP port: 143
 * for none and STARTTLS, 993 for SSL/TLS.
 */
package com.renrara.fjds.mail;

import com.renrara.fjds.R;

public enum ConnectionSecurity {
    NONE(R.string.mail_add_security_none, 143), STARTTLS_REQUIRED(R.string.mail_add_security_starttls, 143), SSL_TLS_REQUIRED(
            R.string.mail_add_security_ssl, 993);

    public final int desc;
    public final int imapPort;

    ConnectionSecurity(int desc, int imapPort) {
        this.desc = desc;
        this.imapPort = imapPort;
    }
}
