/*
 * Carries one progress snapshot from the download loop to nativeOnResponseProgress on the handler
 * thread.
 */
package global.runtime;

public final class ProgressRunnable implements Runnable {
    public final HttpRequestRunnable owner;
    public final long bytesSoFar;
    public final long totalBytes;
    public final byte[] chunk;
    public final long lastRead;

    public ProgressRunnable(HttpRequestRunnable owner, long bytesSoFar, long totalBytes, byte[] chunk, long lastRead) {
        this.owner = owner;
        this.bytesSoFar = bytesSoFar;
        this.totalBytes = totalBytes;
        this.chunk = chunk;
        this.lastRead = lastRead;
    }

    @Override
    public void run() {
        // lastRead is the count of valid bytes in chunk; the first snapshot of each response has a
        // null chunk and zero bytes.
        this.owner.owner.nativeOnResponseProgress(this.owner.requestId, this.bytesSoFar, this.totalBytes, this.chunk, this.lastRead);
    }
}
