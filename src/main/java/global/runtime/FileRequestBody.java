/*
 * Streams a file as an OkHttp request body, posting upload progress for the owning UploadTask to
 * the manager's main handler as each chunk is written. The length is taken from the file and the
 * content type from HttpUploadManager.FORM_DATA_TYPE.
 */
package global.runtime;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class FileRequestBody extends RequestBody {
    public final File file;

    public final UploadTask uploadTask;

    public FileRequestBody(UploadTask uploadTask, File file) {
        this.uploadTask = uploadTask;
        this.file = file;
    }

    @Override
    public final MediaType contentType() {
        return HttpUploadManager.FORM_DATA_TYPE;
    }

    @Override
    public final long contentLength() {
        return this.file.length();
    }

    @Override
    public final void writeTo(BufferedSink bufferedSink) throws IOException {
        Source source = Okio.source(this.file);
        Buffer sink = new Buffer();
        long remaining = this.file.length();
        long recv = 0;
        // A 0 progress event is posted before any bytes are read, with the file length as the
        // total.
        this.uploadTask.manager.mainHandler.post(new UploadProgressRunnable(this.uploadTask, 0, remaining));
        try {
            Thread currentThread = Thread.currentThread();
            while (true) {
                // Reads up to 2048 bytes into the intermediate buffer and writes exactly that many
                // to the network sink; -1 marks end of file. An interrupt stops the loop after the
                // current chunk without throwing, so the body can end short of the length.
                long read = source.read(sink, 2048);
                if (read != -1) {
                    bufferedSink.write(sink, read);
                    recv += read;
                    this.uploadTask.manager.mainHandler.post(new UploadProgressRunnable(this.uploadTask, recv, remaining));
                    if (currentThread.isInterrupted()) {
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown to OkHttp, so the call fails and UploadTask reports the failure once.
            throw new IOException(e.getMessage(), e);
        } finally {
            // The file source is closed on every path; bufferedSink stays open for OkHttp.
            Util.closeQuietly(source);
        }
    }
}
