/*
 * Lists preset mail providers, each with a display string resource, an address suffix, an IMAP
 * host and a default connection security. Other leaves suffix and host empty for the user to
 * supply.
 */
package com.renrara.fjds;

import com.renrara.fjds.mail.ConnectionSecurity;

public enum EmailProvider {
	QQ(R.string.mail_type_qq, "@qq.com", "imap.qq.com", ConnectionSecurity.SSL_TLS_REQUIRED),
	_163(R.string.mail_type_163, "@163.com", "imap.163.com", ConnectionSecurity.NONE),
	_126(R.string.mail_type_126, "@126.com", "imap.126.com", ConnectionSecurity.NONE),
	Sohu(R.string.mail_type_sohu, "@sohu.com", "mail.sohu.com", ConnectionSecurity.NONE),
	Gmail(R.string.mail_type_gmail, "@gmail.com", "imap.gmail.com", ConnectionSecurity.NONE),
	Other(R.string.mail_type_other, "", "", ConnectionSecurity.NONE);
	
	/**
	 * showName holds a string resource id, not text.
	 */
	public final int showName;
	public final String postfix;
	public final String imapHost;
	public final ConnectionSecurity security;
	
	private EmailProvider(int showName, String postfix, String imapHost, ConnectionSecurity security) {
		this.showName = showName;
		this.postfix = postfix;
		this.imapHost = imapHost;
		this.security = security;
	}
}
