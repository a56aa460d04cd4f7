/*
 * Host stand-in for the device's symbolic links, which Robolectric's Os neither makes nor reads:
 * a shadow of libcore.io.BlockGuardOs (Libcore.os, what android.system.Os.symlink and readlink
 * reach) that does both on the host file system through java.nio, and keeps Robolectric's own
 * shadow of that class for the rest.
 */
package engine;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "libcore.io.BlockGuardOs", isInAndroidSdk = false)
public class ShadowBlockGuardOs extends org.robolectric.shadows.ShadowBlockGuardOs {

    @Implementation
    protected void symlink(String oldPath, String newPath) throws ErrnoException {
        try {
            Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
        } catch (IOException e) {
            throw new ErrnoException("symlink", OsConstants.EIO);
        }
    }

    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException e) {
            throw new ErrnoException("readlink", OsConstants.EINVAL);
        }
    }
}
