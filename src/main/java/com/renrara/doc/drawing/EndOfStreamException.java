/*
 * Thrown by OfficeInputStream.readFully when fewer bytes arrive than asked.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

/**
 * A read ran past the readable length.
 */
public class EndOfStreamException extends IOException {
    public EndOfStreamException() {
        super();
    }
}
