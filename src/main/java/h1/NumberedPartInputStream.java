/*
 * Split-archive stream that finds each part by a three-digit numeric suffix on the first file's
 * path.
 */
package h1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class NumberedPartInputStream extends MultiPartInputStream {

    public NumberedPartInputStream(File zipFile, int currentSplitFileCounter) throws FileNotFoundException {
        super(zipFile, true, currentSplitFileCounter);
    }

    // Parts share the first file's path and carry a three-digit suffix (.001, .002, ...)
    @Override
    public final File getPartFile(int partNumber) throws IOException {
        String zipFilePath = firstFile.getCanonicalPath();
        String basePath = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));

        // The text after the last dot becomes partNumber + 1, zero-padded to three digits: for
        // /x/a.zip.001, part 1 gives /x/a.zip.002, part 9 gives .010 and part 99 gives .100.
        return new File(basePath + "." + (partNumber < 9 ? "00" : (partNumber < 99) ? "0" : "") + (partNumber + 1));
    }
}
