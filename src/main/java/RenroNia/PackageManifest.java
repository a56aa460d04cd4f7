/*
 * Reads a JSON array from a manifest file and checks an unpacked package against it, reading by
 * position. Index 1 holds the core hash, index 2 the relative file paths and index 3 the matching
 * per-file hashes. verifyPackage hashes the manifest text, checks that each listed file for the
 * device ABI exists, then compares each file's hash. Any failure is thrown unchecked through
 * sneakyThrow. A missing, empty or unparsable file leaves detailArray null, and every accessor
 * then returns null.
 */
package RenroNia;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import util.AbiUtils;
import util.FileUtils;
import util.HashUtils;
import util.RtLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;

public final class PackageManifest {
    /**
     * Stays null when the path is empty, the file is missing or its text does not parse as a JSON
     * array.
     */
    public JSONArray detailArray = null;

    public PackageManifest(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        JSONArray array;
        if (!file.exists()) {
            array = null;
        } else {
            try {
                array = new JSONArray(FileUtils.readString(file));
            } catch (JSONException e) {
                RtLog.log(5, "rt_file_util", "readJsonArrayFromFile error:\n" + Log.getStackTraceString(e));
                Log.e("rt_file_util", "readJsonArrayFromFile error:", e);
                array = null;
            }
        }
        this.detailArray = array;
    }

    public String getCoreHash() {
        if (detailArray == null) {
            return null;
        }

        try {
            // A missing element at index 1 is logged and gives null instead of throwing.
            return detailArray.getString(1);
        } catch (JSONException e) {
            String msg = e.toString();
            RtLog.log(5, "a", msg);
            Log.e("a", msg);
            return null;
        }
    }

    public JSONArray getFileList() {
        if (detailArray == null) {
            return null;
        }

        try {
            // Index 2 must be an array of relative file paths; otherwise the error is logged and
            // null is returned.
            return detailArray.getJSONArray(2);
        } catch (JSONException e) {
            String msg = e.toString();
            RtLog.log(5, "a", msg);
            Log.e("a", msg);
            return null;
        }
    }

    public void verifyPackage(String expectedCoreHash, String packageDirPath) {
        try {
            // Every failed check throws, so a normal return means the package verified.
            if (TextUtils.isEmpty(expectedCoreHash)) {
                throw new InvalidParameterException("missing info: KEY_CORE_HASH");
            }

            File dir = new File(packageDirPath);
            if (TextUtils.isEmpty(packageDirPath) || !new File(packageDirPath).exists()) {
                throw new FileNotFoundException(StringUtils.join("Path does not exist:", packageDirPath));
            }

            // The given path is read as the manifest text itself. Listed files are resolved
            // against that path's parent directory.
            String detailJson = FileUtils.readString(new File(packageDirPath));
            if (TextUtils.isEmpty(detailJson)) {
                throw new IOException("detail.json: Content is empty");
            }

            // The hash of the raw text must equal the expected core hash exactly, including case,
            // unlike the per-file comparison below.
            String hash = HashUtils.hash(detailJson);
            if (!TextUtils.isEmpty(expectedCoreHash) && (hash == null || !hash.equals(expectedCoreHash))) {
                throw new IOException("detail.json: Hash error");
            }

            JSONArray fileList = getFileList();
            if (fileList == null) {
                throw new IOException("detail.json: wrong format");
            }

            String parentPath = dir.getParent();
            if (TextUtils.isEmpty(parentPath)) {
                throw new NullPointerException("parentPath is null");
            }

            // Zip entries are checked without their extension, and only those for the matching ABI.
            int i;
            for (i = 0; i < fileList.length(); ++i) {
                String filePath = fileList.getString(i);
                String target = filePath;
                // For example, lib/arm64-v8a/x.so.zip is checked as lib/arm64-v8a/x.so only when
                // the primary ABI is arm64-v8a, and is skipped otherwise. Entries not ending in
                // .zip are checked exactly as listed. The ABI must appear as a whole path segment
                // between slashes.
                if (filePath.regionMatches(true, filePath.length() - 4, ".zip", 0, 4)) {
                    target = filePath.substring(0, filePath.length() - 4);
                    String abiToken = "/" + AbiUtils.getPrimaryAbi() + "/";
                    if (!target.contains(abiToken)) {
                        target = null;
                    }
                }
                if (target != null) {
                    File check = new File(parentPath, target);
                    if (!check.exists()) {
                        throw new IOException(check.getAbsolutePath() + " not exists");
                    }
                }
            }

            JSONArray hashList;
            // Per-file hashes are used only when their count equals the file list length.
            // Otherwise control reaches the wrong-format throw at the end.
            if (detailArray == null) {
                hashList = null;
            } else {
                try {
                    hashList = detailArray.getJSONArray(3);
                } catch (JSONException e) {
                    String msg = e.toString();
                    RtLog.log(5, "a", msg);
                    Log.e("a", msg);
                    hashList = null;
                }
            }
            if (hashList != null && fileList.length() == hashList.length()) {
                // This pass picks zip entries by getCompatibleAbi rather than by the primary ABI
                // used in the existence check above.
                String compatibleAbi = getCompatibleAbi();
                if (compatibleAbi == null) {
                    throw new FileNotFoundException("can not find compatible abi");
                }

                for (int j = 0; j < fileList.length(); ++j) {
                    String filePath = fileList.getString(j);
                    String target = filePath;
                    if (filePath.regionMatches(true, filePath.length() - 4, ".zip", 0, 4)) {
                        target = filePath.substring(0, filePath.length() - 4);
                        String abiToken = "/" + compatibleAbi + "/";
                        if (!target.contains(abiToken)) {
                            target = null;
                        }
                    }
                    if (!TextUtils.isEmpty(target)) {
                        String targetPath = dir.getParent() + File.separator + target;
                        String expectedHash = hashList.getString(j);
                        String actualHash = HashUtils.hash(new File(targetPath));
                        // File hashes compare ignoring case. Entries skipped for another ABI need
                        // no hash match.
                        if (!expectedHash.equalsIgnoreCase(actualHash)) {
                            throw new IOException(targetPath.concat(" hash error"));
                        }
                    }
                }
                return;
            }

            throw new IOException(StringUtils.join("wrong format:", packageDirPath));
        } catch (Throwable t) {
            // Checked exceptions such as IOException escape without a throws clause. A caller must
            // catch Exception or Throwable to handle them.
            throw sneakyThrow(t);
        }
    }

    public String getCompatibleAbi() {
        JSONArray fileList = getFileList();
        if (fileList == null) {
            return null;
        }

        String[] abiList;
        // On API 21 and later the candidate list is chosen by AbiUtils.is64Bit and follows the
        // device's order. Older versions try CPU_ABI, then CPU_ABI2 if it is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiList = AbiUtils.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        } else {
            String cpuAbi2 = Build.CPU_ABI2;
            if (TextUtils.isEmpty(cpuAbi2)) {
                abiList = new String[] {Build.CPU_ABI};
            } else {
                abiList = new String[] {Build.CPU_ABI, cpuAbi2};
            }
        }

        // ABIs are tried in list order, and the first one found as a substring of any entry wins.
        // For example, with arm64-v8a first and an entry lib/arm64-v8a/a.so.zip, the result is
        // arm64-v8a. Entries that cannot be read are skipped.
        for (String abi : abiList) {
            for (int index = 0; index < fileList.length(); ++index) {
                try {
                    String entry = fileList.getString(index);
                    if (entry.contains(abi)) {
                        return abi;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so this cast is never checked and
        // the original throwable propagates unchanged. The return type exists only so callers can
        // write throw.
        throw (T) thrown;
    }
}
