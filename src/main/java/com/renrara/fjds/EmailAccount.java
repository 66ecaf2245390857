/*
 * Immutable record of one account. EmailAccountActivity lists it and passes its fields to the edit
 * screen.
 */
package com.renrara.fjds;

import java.util.Date;

/**
 * One stored mail account: its address, nickname, store URI, last sync time and the UID range
 * already synced.
 */
public class EmailAccount {
	public final String mailAddress;
	public final String nickname;
	/**
	 * Store URI that ImapStore.decodeUri turns into server settings.
	 */
	public final String uri;
	public final Date lastCheck;
	/**
	 * UIDs are kept as strings.
	 */
	public final String uidLow;
	public final String uidHigh;
	
	public EmailAccount(String mailAddress, String nickname, String uri, Date lastCheck, String uidLow, String uidHigh) {
		this.mailAddress = mailAddress;
		this.nickname = nickname;
		this.uri = uri;
		this.lastCheck = lastCheck;
		this.uidLow = uidLow;
		this.uidHigh = uidHigh;
	}
	
	public static int getAccountIcon(EmailAccount account) {
		// Every account gets the same drawable.
		return R.drawable.ic_account_mail;
	}
}
