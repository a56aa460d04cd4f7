/*
 * Watches one content Uri and, on every change, asks the ScreenModule to query the latest
 * screenshot at that Uri.
 */
package global.runtime;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class MediaStoreObserver extends ContentObserver {
    public final Uri uri;
    public final ScreenModule owner;


    public MediaStoreObserver(ScreenModule owner, Uri uri, Handler handler) {
        // The handler sets the thread on which onChange is delivered.
        super(handler);
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        uri.toString();
        ScreenModule.queryLatestImage(owner, uri);
    }
}
