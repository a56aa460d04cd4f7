/*
 * Routes messages on the given Looper's thread to the native loop model. what 1 reports a timeout
 * with arg1, what 2 reports an async notification, and any other what is ignored. Both cases read
 * nativePtr at handling time.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class LoopHandler extends Handler {
    public final LoopModelJNI loopModel;

    public LoopHandler(LoopModelJNI loopModel, Looper looper) {
        super(looper);
        this.loopModel = loopModel;
    }

    @Override
    public final void handleMessage(Message msg) {
        long jniHandle;
        switch (msg.what) {
            case 1:
                LoopModelJNI loopModel = this.loopModel;
                jniHandle = loopModel.nativePtr;
                loopModel.jniOnTimeout(jniHandle, msg.arg1);
                return;
            case 2:
                LoopModelJNI loopModel2 = this.loopModel;
                jniHandle = loopModel2.nativePtr;
                loopModel2.jniOnNotifyAsync(jniHandle);
                return;
        }
    }
}
