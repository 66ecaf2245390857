/*
 * Contract for turning an integer message id into a string.
 */
package com.renrara.doc.drawing;

public interface MessageResolver {
	public String resolveString(int pId);
}
