package com.renrara.doc.drawing;

import java.io.IOException;

/**
 * Random access bytes read by StreamReader.
 */
public interface DataSource {
    long length();

    void seek(long position) throws IOException;

    int read(byte[] buffer) throws IOException;
}
