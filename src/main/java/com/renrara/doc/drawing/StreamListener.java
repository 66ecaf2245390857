/*
 * Callback for StreamReader: block numbers as they load, a start offset, and byte ranges of data.
 */
package com.renrara.doc.drawing;

/**
 * Told of every block StreamReader loads and of the bytes handed on from it.
 */
public interface StreamListener {
    void onBlock(int block);

    void onStartOffset(int offset);

    void onData(byte[] data, int offset, int length);
}
