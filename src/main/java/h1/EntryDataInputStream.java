/*
 * Base for the stream handed out for one zip entry's data. Every read goes to a
 * ZipEntryInputStream, and prepareStream and setPushbackStream are hooks that let subclasses work
 * with the PushbackInputStream.
 */
package h1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public abstract class EntryDataInputStream extends InputStream {
    public final ZipEntryInputStream source;
    public final byte[] singleByte = new byte[1];

    public EntryDataInputStream(ZipEntryInputStream zipEntryInputStream) {
        this.source = zipEntryInputStream;
    }

    public int read() throws IOException {
        if (this.read(this.singleByte) == -1) {
            return -1;
        }

        // Masking to 0..255 keeps -1 reserved for end of stream.
        return this.singleByte[0] & 0xff;
    }

    /**
     * @param b byte buffer to write data into
     * @return the total number of bytes read into the buffer
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * @param b   byte buffer to write data into
     * @param off offset within the bytes array to start writing the data into
     * @param len max number of bytes to read into the byte array
     * @return the total number of bytes read into the buffer
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return source.read(b, off, len);
    }

    /**
     * @throws IOException if an error occurs while closing this stream.
     */
    public void close() throws IOException {
        // Closing reaches past both the entry stream and its LimitedInputStream, so the underlying
        // stream is closed as well, not only this entry's view of it.
        source.baseStream.input.close();
    }

    public void prepareStream(PushbackInputStream pushbackInputStream) throws IOException {
    }

    public void setPushbackStream(PushbackInputStream pushbackInputStream) {
        // ZipEntryInputStream's default attachStream does nothing, so this has an effect only when
        // the entry stream overrides it.
        source.attachStream(pushbackInputStream);
    }
}
