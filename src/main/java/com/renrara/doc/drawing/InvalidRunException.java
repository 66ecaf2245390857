/*
 * It is unchecked, so it passes through methods without a throws clause.
 */
package com.renrara.doc.drawing;

/**
 * A character position lies in no run of the piece and bin tables.
 */
public class InvalidRunException extends RuntimeException {
    public InvalidRunException() {
        super();
    }
}
