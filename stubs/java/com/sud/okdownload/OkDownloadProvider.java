/* Stand-in for the maker's repackaged download provider (not on any registry): holds the app Context. */
package com.sud.okdownload;

import android.content.Context;

public final class OkDownloadProvider {
    public static Context RenroNia;

    private OkDownloadProvider() {}
}
