/*
 * Collects the results of one custom command call and reports them to native code. Each pushResult
 * appends one value to a Bundle at the next index, which it reads from the argc key, records a
 * type tag for that index, and then increments argc. success or failure then passes the whole
 * Bundle with the call id to NativeOnCallCustomCommandComplete.
 */
package global.runtime;

import android.os.Bundle;

public final class CustomCommandResult implements GameStateSource.ResultCallback {
    public final CustomCommandBridge bridge;
    public final int callId;
    /**
     * argc counts pushed values; a missing key reads as 0, so the first push uses index 0.
     */
    public final Bundle resultBundle;

    public CustomCommandResult(CustomCommandBridge bridge, int callId) {
        this.bridge = bridge;
        this.resultBundle = new Bundle();
        this.callId = callId;
    }

    @Override
    public final void success() {
        CustomCommandBridge commandBridge = this.bridge;
        // Sends true with no error code; the bundle holds whatever was pushed, possibly nothing.
        commandBridge.NativeOnCallCustomCommandComplete(commandBridge.gameSystem.getJNIPtr(), this.callId, true, this.resultBundle, null);
    }

    @Override
    public final void failure(String code) {
        CustomCommandBridge commandBridge = this.bridge;
        // Failure still sends the bundle, so values pushed before the failure reach native code
        // along with the code.
        commandBridge.NativeOnCallCustomCommandComplete(commandBridge.gameSystem.getJNIPtr(), this.callId, false, this.resultBundle, code);
    }

    @Override
    public final void pushResult(String value) {
        // Example: the first push sees argc absent, uses index 0 and leaves argc at 1; the next
        // push uses index 1. Both the value and its type go through BundleUtil, the value
        // with an empty prefix.
        int count = this.resultBundle.getInt("argc", 0);
        BundleUtil.putIndexedString("", count, this.resultBundle, value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "string");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(boolean value) {
        int count = this.resultBundle.getInt("argc", 0);
        // Primitive and array values are stored under the bare index string, e.g. key "2" for the
        // third value, while the type tag goes through BundleUtil with the type prefix.
        this.resultBundle.putBoolean(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "boolean");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(long value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putLong(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "long");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(double value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putDouble(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "double");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(byte[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putByteArray(count + "", value);
        // Array tags name typed-array kinds: byte maps to Int8Array, short to Int16Array, int to
        // Int32Array, float to Float32Array and double to Float64Array.
        BundleUtil.putIndexedString("type", count, this.resultBundle, "Int8Array");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(short[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putShortArray(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "Int16Array");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(int[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putIntArray(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "Int32Array");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(float[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putFloatArray(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "Float32Array");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(double[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putDoubleArray(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "Float64Array");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(String[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        // The tag is [string].
        this.resultBundle.putStringArray(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "[string]");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResult(boolean[] value) {
        int count = this.resultBundle.getInt("argc", 0);
        this.resultBundle.putBooleanArray(count + "", value);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "[boolean]");
        this.resultBundle.putInt("argc", count + 1);
    }

    @Override
    public final void pushResultNull() {
        // Null records only a type tag and writes no value key, but the index is still used up so
        // later values keep their positions.
        int count = this.resultBundle.getInt("argc", 0);
        BundleUtil.putIndexedString("type", count, this.resultBundle, "null");
        this.resultBundle.putInt("argc", count + 1);
    }
}
