/*
 * Collects a call's outcome into a Bundle: an "error" entry, null on success or the reason on
 * failure, plus an ordered list of results. Each push reads the count "argc", stores the value at
 * that index, tags its type through BundleUtil.putIndexedString, then stores argc plus one.
 * Results therefore keep the order in which they were pushed.
 */
package global.runtime;

import android.os.Bundle;

public final class ResultBundleWriter implements GameStateSource.ResultCallback {
    public final Bundle bundle;

    public ResultBundleWriter(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void success() {
        // A later success replaces any earlier failure reason with null.
        this.bundle.putString("error", null);
    }

    @Override
    public final void failure(String reason) {
        this.bundle.putString("error", reason);
    }

    @Override
    public final void pushResult(float[] result) {
        // Example: on an empty bundle argc is 0, so the array goes under "0" with type
        // "Float32Array" and argc becomes 1. The next push uses index 1.
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putFloatArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "Float32Array");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(short[] result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putShortArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "Int16Array");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(byte[] result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putByteArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "Int8Array");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(int[] result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putIntArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "Int32Array");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(double[] result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putDoubleArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "Float64Array");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(String[] result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putStringArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "[string]");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(boolean[] result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putBooleanArray(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "[boolean]");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(String result) {
        int argc = this.bundle.getInt("argc", 0);
        // A single string is stored through BundleUtil.putIndexedString with an empty prefix, not
        // under a plain index key.
        BundleUtil.putIndexedString("", argc, this.bundle, result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "string");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(boolean result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putBoolean(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "boolean");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(long result) {
        int argc = this.bundle.getInt("argc", 0);
        // Scalars use the typed Bundle setter under the plain index key, so readers must check the
        // type tag to know which getter to call.
        this.bundle.putLong(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "long");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(double result) {
        int argc = this.bundle.getInt("argc", 0);
        this.bundle.putDouble(String.valueOf(argc), result);
        BundleUtil.putIndexedString("type", argc, this.bundle, "double");
        this.bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResultNull() {
        // A null result stores no value, only the "null" type tag, but still uses up an index.
        int argc = this.bundle.getInt("argc", 0);
        BundleUtil.putIndexedString("type", argc, this.bundle, "null");
        this.bundle.putInt("argc", argc + 1);
    }
}
