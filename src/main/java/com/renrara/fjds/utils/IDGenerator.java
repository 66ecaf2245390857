/*
 * Hands out rising int ids from one atomic counter shared by all threads of the process.
 */
package com.renrara.fjds.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IDGenerator {

	private static final AtomicInteger LAST_ID = new AtomicInteger(0);

	/**
	 * A new id on each call, counting from 1.
	 */
	public static int generateNewId() {
		return LAST_ID.incrementAndGet();
	}
}
