package com.renrara.doc.drawing;

/**
 * What a Command is handled against.
 */
public interface CommandTarget {
}
