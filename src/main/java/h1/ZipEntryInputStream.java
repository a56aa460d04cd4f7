/*
 * Reads one zip entry's stored bytes from a length-limited stream and decrypts them in place, with
 * subclasses supplying the Decrypter. The constructor works out the effective compression method,
 * taken from the AES extra data record for method 3, and from it decides whether raw bytes are
 * also kept in decryptBuffer. readFully skips both the limit and decryption.
 */
package h1;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.crypto.Decrypter;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.util.Zip4jUtil;

public abstract class ZipEntryInputStream extends InputStream {
    public final LimitedInputStream baseStream;
    public final Decrypter decrypter;
    public final LocalFileHeader header;
    public final byte[] oneByte = new byte[1];
    public byte[] decryptBuffer;

    public ZipEntryInputStream(LimitedInputStream baseStream, LocalFileHeader fileHeader, int decrypterBufferSize) throws IOException {
        this.baseStream = baseStream;
        // createDecrypter runs before header is assigned and before any subclass field initializer
        // or constructor body, so implementations must work only from the fileHeader argument.
        decrypter = createDecrypter(fileHeader);
        header = fileHeader;
        CompressionMethod compressionMethod = fileHeader.getCompressionMethod();
        // AES entries carry their actual method in the extra data record
        if (compressionMethod == CompressionMethod.AES_INTERNAL_ONLY) {
            if (fileHeader.getAesExtraDataRecord() == null) {
                throw new RuntimeException("AesExtraDataRecord not present in local header for aes encrypted data");
            }
            compressionMethod = fileHeader.getAesExtraDataRecord().getCompressionMethod();
        }
        if (compressionMethod == CompressionMethod.DEFLATE) {
            // For other methods decryptBuffer stays null, which turns off the copy in read.
            decryptBuffer = new byte[decrypterBufferSize];
        }
    }

    public int read() throws IOException {
        if (read(oneByte) == -1) {
            return -1;
        }

        return oneByte[0] & 0xff;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int readLen = Zip4jUtil.readFully(this.baseStream, b, off, len);
        if (readLen > 0) {
            if (decryptBuffer != null) {
                // The copy is taken before decrypt, so decryptBuffer holds the bytes as read and
                // not the decrypted ones.
                System.arraycopy(b, off, decryptBuffer, 0, readLen);
            }
            decrypter.decryptData(b, off, readLen);
        }
        return readLen;
    }


    public void attachStream(InputStream inputStream) {
    }

    public abstract Decrypter createDecrypter(LocalFileHeader fileHeader) throws IOException;


    public final void close() throws IOException {
        baseStream.input.close();
    }

    // Reads straight from the underlying stream, retrying a limited number of times
    public final void readFully(byte[] buff) throws IOException {
        int totalReadLen = baseStream.input.read(buff);
        if (totalReadLen != buff.length) {
            int remainingLen = buff.length - totalReadLen;
            int readLen = 0;
            int iterCount = 0;
            // After a short first read, up to 15 more reads fill the rest: for a 10-byte buffer
            // whose first read gives 4, the next read asks for 6 at offset 4. If the stream ends
            // or the attempts run out first, the buffer stays short and an IOException follows.
            while (totalReadLen < buff.length && readLen != -1 && iterCount < 15) {
                readLen = baseStream.input.read(buff, totalReadLen, remainingLen);
                if (readLen > 0) {
                    totalReadLen += readLen;
                    remainingLen -= readLen;
                }
                iterCount++;
            }

            if (totalReadLen != buff.length) {
                throw new IOException("Cannot read fully into byte buffer");
            }
        }
    }
}
