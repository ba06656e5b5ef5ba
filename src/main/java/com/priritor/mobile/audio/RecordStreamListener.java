/*
 * Receives each PCM chunk from recordLoop, with begin 0 and end the chunk length.
 */
package com.priritor.mobile.audio;

public interface RecordStreamListener {
    void recordOfByte(byte[] data, int begin, int end);
}
