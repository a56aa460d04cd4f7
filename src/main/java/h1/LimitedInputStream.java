/*
 * Caps how many bytes can be read from a PushbackInputStream and reports end of stream once the
 * limit is used up.
 */
package h1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public final class LimitedInputStream extends InputStream {
    public final byte[] oneByte = new byte[1];

    public final InputStream input;
    // -1 means no limit
    public final long limit;
    public long bytesRead = 0;

    public LimitedInputStream(PushbackInputStream input, long limit) {
        this.input = input;
        this.limit = limit;
    }

    public final int read() throws IOException {
        if (this.read(oneByte, 0, oneByte.length) == -1) {
            return -1;
        }

        return oneByte[0] & 0xff;
    }


    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }


    public final int read(byte[] b, int off, int len) throws IOException {
        if (limit != -1) {
            if (bytesRead >= limit) {
                return -1;
            }

            if (len > limit - bytesRead) {
                // Example: limit 100, bytesRead 90 and len 50 give len 10; after that read
                // bytesRead is 100, and the next call returns -1 without touching input. The cast
                // cannot overflow because the remainder is smaller than len.
                len = (int) (limit - bytesRead);
            }
        }

        int readLen = input.read(b, off, len);
        if (readLen > 0) {
            // Only positive counts are added, so -1 from the input never lowers bytesRead.
            bytesRead += readLen;
        }

        return readLen;
    }

    /**
     * @throws IOException if an error occurs while closing this stream.
     */
    public final void close() throws IOException {
        input.close();
    }
}
