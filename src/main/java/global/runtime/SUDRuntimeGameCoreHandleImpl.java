/*
 * Finds and loads the native runtime library, then exposes the core paths, version, description
 * and native feature list through CoreHandle. The constructor reads the root path, the assets path
 * and an optional library path from the Bundle. The library is loaded before any native call such
 * as NativeGetFeatures, so getCoreFeatures only works after construction has succeeded.
 */
package global.runtime;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import lombok.SneakyThrows;

class SUDRuntimeGameCoreHandleImpl implements CoreHandle
{

    private static native String[] NativeGetFeatures();

    private static final String TAG = "SUDRuntimeGameCoreHandleV2";

    /**
     * Either path is null when its Bundle key is absent; getCoreAssetsPath then supplies a
     * default.
     */
    public final String rootPath, assetsPath;

    public static String GetCoreVersion()
    {
        // Fixed four-part dotted version, formatted with Locale.US so the digits stay ASCII under
        // any device locale.
        return String.format(Locale.US, "%1$d.%2$d.%3$d.%4$d", 3, 0, 0, 16);
    }

    /**
     * SneakyThrows lets the checked FileNotFoundException escape the constructor without a throws
     * clause.
     */
    @SneakyThrows
    @SuppressLint({"UnsafeDynamicallyLoadedCode"})
    public SUDRuntimeGameCoreHandleImpl(@NonNull Bundle args)
    {
        rootPath = args.getString("rt_core_root_path");
        assetsPath = args.getString("rt_core_assets_path");

        // The empty default lets a single length check cover an absent key.
        String library = args.getString("rt_core_shared_library_path", "");

        // With no library path but a root path, the code searches
        // rootPath/jni/<abi>/libsud_runtime.so. With neither, library stays empty and the system
        // loader is used below.
        if (library.length() == 0)
        {
            if (rootPath != null)
            {
                String abi = _getPreferAbiPath();
                if (TextUtils.isEmpty(abi))
                {
                    // A root path with no matching ABI directory is a hard failure; it does not
                    // fall back to loadLibrary.
                    throw new FileNotFoundException("can not find abi");
                }
                library = new File(abi, "libsud_runtime.so").getAbsolutePath();
            }
        }
        else
        {
            File file = new File(library);
            if (!file.exists())
            {
                throw new FileNotFoundException("file not found:" + library);
            }

            // A directory path gets libsud_runtime.so appended; a file path is used as is.
            if (file.isDirectory())
            {
                library = new File(file, "libsud_runtime.so").getAbsolutePath();
            }
        }

        // Existence is checked again because the ABI and directory branches built paths that were
        // never tested.
        if (library.length() > 0)
        {
            File file = new File(library);
            if (!file.exists())
            {
                throw new FileNotFoundException("can not find library:sud_runtime");
            }
            System.load(file.getAbsolutePath());
        }
        else
        {
            // No explicit path, so the library is loaded by name from the app's own native
            // libraries.
            System.loadLibrary("sud_runtime");
        }
        String msg = "sud-sdk-core-version: " + GetCoreVersion();
        // Level 3 is delivered to a log listener as LEVEL_INFO.
        SUDRuntimeLogJNI.Log(3, TAG, msg);
        Log.i(TAG, msg);

    }

    /**
     * Returns the first directory under rootPath/jni whose name equals a supported ABI, trying
     * ABIs in the device's preference order. Returns null when nothing matches or the directory
     * can't be listed.
     */
    private String _getPreferAbiPath()
    {
        String[] supportedABIs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            boolean is64Bit;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                is64Bit = android.os.Process.is64Bit();
            }
            else
            {
                // Before API 23, bitness is inferred from the primary ABI name; for example,
                // "arm64-v8a" contains "64".
                is64Bit = Build.CPU_ABI.contains("64");
            }
            // Only ABIs matching the process bitness are searched, because a process cannot load a
            // library of the other bitness.
            supportedABIs = (is64Bit ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS);

        }
        else
        {
            @SuppressWarnings("deprecation")
            String abi2 = Build.CPU_ABI2;
            // Pre-21 devices expose at most two ABIs, and an empty secondary ABI is left out.
            if (TextUtils.isEmpty(abi2))
            {
                supportedABIs = new String[]
                {
                    Build.CPU_ABI
                };
            }
            else
            {
                supportedABIs = new String[]
                {
                    Build.CPU_ABI, abi2
                };
            }
        }
        File jniPath = new File(rootPath + File.separator + "jni");
        File[] mSearchArray = jniPath.listFiles();
        if (mSearchArray != null)
        {
            // ABIs form the outer loop, so device preference decides the match, not the order in
            // which directories are listed.
            for (String supportedABI : supportedABIs)
            {

                for (File mSearch : mSearchArray)
                {
                    if (mSearch.isDirectory() && supportedABI.equals(mSearch.getName()))
                    {
                        return mSearch.getAbsolutePath();
                    }
                }
            }

        }
        return null;
    }

    @Override
    public String getCoreRootPath()
    {
        return rootPath;
    }

    @Override
    public String getCoreAssetsPath()
    {
        // Fallbacks: with no assets path and no root path the result is "rt-assets:/"; with only a
        // root path it is rootPath/assets.
        if (assetsPath == null)
        {
            if (rootPath == null)
            {
                return "rt-assets:/";
            }
            return (new File(rootPath, "assets")).getAbsolutePath();
        }
        return assetsPath;
    }

    @Override
    public String getCoreVersion()
    {
        return String.format(Locale.US, "%1$d.%2$d.%3$d.%4$d", 3, 0, 0, 16);
    }

    @Override
    public String getCoreDesc()
    {
        return "release";
    }

    @Override
    public String[] getCoreFeatures()
    {
        return NativeGetFeatures();
    }

}
