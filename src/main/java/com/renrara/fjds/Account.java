/*
 * Value holder passed to the IMAP classes; the URI is fixed at construction.
 */
package com.renrara.fjds;

/**
 * A mail store as the IMAP classes see it: only its URI.
 */
public class Account {
	private final String storeUri;
	
	public Account(String storeUri) {
		this.storeUri = storeUri;
	}
	
	public String getStoreUri() {
		return storeUri;
	}
}
