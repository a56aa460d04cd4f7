/*
 * Concrete entry stream that adds nothing, so reads go straight to the entry's
 * ZipEntryInputStream.
 */
package h1;

public final class PlainEntryInputStream extends EntryDataInputStream {
    public PlainEntryInputStream(ZipEntryInputStream zipEntryInputStream) {
        super(zipEntryInputStream);
    }
}
