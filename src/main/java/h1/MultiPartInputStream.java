/*
 * Reads a split archive as one continuous byte stream and opens the next part file when the
 * current one runs short. Subclasses choose the part names through getPartFile, and currentPart,
 * which stays 0 for non-split streams, is the base for the next lookup. Only one RandomAccessFile
 * is open at a time, and close releases only that one.
 */
package h1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public abstract class MultiPartInputStream extends InputStream {

    public final File firstFile;
    public final boolean splitArchive;
    public final byte[] singleByte = new byte[1];
    public int currentPart = 0;
    public RandomAccessFile currentFile;

    public MultiPartInputStream(File file, boolean splitArchive, int currentSplitFileCounter) throws FileNotFoundException {
        this.currentFile = new RandomAccessFile(file, "r");
        this.firstFile = file;
        this.splitArchive = splitArchive;
        if (splitArchive) {
            this.currentPart = currentSplitFileCounter;
        }
    }

    public final int read() throws IOException {
        if (read(singleByte, 0, singleByte.length) == -1) {
            return -1;
        }

        // Masking keeps byte values in 0..255, so -1 can only mean end of stream.
        return singleByte[0] & 0xff;
    }

    /**
     * @param buff byte buffer into which the data is read
     * @return the total number of bytes read into the buffer
     */
    public final int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    /**
     * @param b   byte buffer into which the data is read
     * @param off start offset in buffer at which data is written
     * @param len the maximum number of bytes to read
     * @return the total number of bytes read into the buffer
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        int readLen = currentFile.read(b, off, len);
        // A short read or end of file causes a part switch only for split archives; otherwise the
        // result, including -1, is returned unchanged.
        if (readLen != len || readLen == -1) {
            if (splitArchive) {
                // The current part is exhausted; continue with the next part
                File nextFile = getPartFile(currentPart + 1);
                if (nextFile.exists()) {
                    currentFile.close();
                    currentFile = new RandomAccessFile(nextFile, "r");
                    currentPart++;
                } else {
                    // Reading past the end of the last part throws here rather than returning -1.
                    throw new FileNotFoundException("zip split file does not exist: " + nextFile);
                }

                int newLen = readLen < 0 ? 0 : readLen;
                // Only one part switch happens per call: with len 100 and 30 bytes left in the
                // current part, up to 70 bytes from the next part go into b from off + 30 and 100
                // is returned; if the current part gave -1, newLen is 0 and the whole request goes
                // to the new part.
                int readLenNext = currentFile.read(b, off + newLen, len - newLen);

                if (readLenNext > 0) {
                    return newLen + readLenNext;
                }
                return newLen;
            }

        }

        return readLen;
    }

    public abstract File getPartFile(int partNumber) throws IOException;

    /**
     * @throws IOException if an error occurs while closing this stream.
     */
    public final void close() throws IOException {
        if (currentFile != null) {
            currentFile.close();
        }
    }
}
