/*
 * Runnable that gives the UploadClientJNI a fresh HttpUploadManager when run, replacing any state it
 * held.
 */
package global.runtime;

    public final class ClientInitTask implements Runnable {
        public final UploadClientJNI client;

        public ClientInitTask(UploadClientJNI client) {
            this.client = client;
        }

        @Override
        public final void run() {
            this.client.clientState = new HttpUploadManager();
        }
    }
