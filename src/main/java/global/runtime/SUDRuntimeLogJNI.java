/*
 * Routes runtime log messages to a single optional listener on that listener's Handler.
 * SetLogListener installs or clears the listener, turning native capture on for the first listener
 * and off when it is cleared. Log posts each message to the handler, which maps the int level to a
 * LogLevel before calling onLog. The class lock guards all of this shared state.
 */
package global.runtime;

import android.os.Handler;

public class SUDRuntimeLogJNI
{
    /**
     * Both fields are read and written under the SUDRuntimeLogJNI.class lock, and logHandler is
     * cleared whenever the listener is.
     */
    public static CoreRuntime.LogListener logListener = null;
    public static Handler logHandler = null;

    static
    {
        NativeInit();
    }

    private static native void NativeInit();
    private static native void NativeEnableLogCapture(boolean enabled);

    public static void SetLogListener(Handler handler, CoreRuntime.LogListener listener)
    {
        synchronized (SUDRuntimeLogJNI.class)
        {
            // Passing the current listener again does nothing, so a different handler passed with
            // it is ignored.
            if (logListener != listener)
            {
                CoreRuntime.LogListener prev = logListener;
                // Capture switches only on the transitions from null to set and from set to null.
                // Swapping one listener for another leaves native capture running.
                if (prev == null)
                {
                    // 开始接受日志
                    NativeEnableLogCapture(true);
                }
                else if (listener == null)
                {
                    // 结束接受日志
                    NativeEnableLogCapture(false);
                }
                if (listener == null)
                {
                    logHandler = null;
                }
                else
                {
                    logHandler = handler;
                }
                logListener = listener;
            }
        }
    }

    public static void Log(int level, String tag, String msg)
    {
        synchronized (SUDRuntimeLogJNI.class)
        {
            if (logHandler != null)
            {
                // The thread id is taken on the calling thread before posting, so the listener
                // sees the thread that logged rather than the handler's thread.
                int tid = android.os.Process.myTid();
                logHandler.post(() ->
                {
                    // Checked again under the lock because the listener may have been cleared
                    // between posting and running.
                    synchronized (SUDRuntimeLogJNI.class)
                    {
                        if (logListener != null)
                        {
                            CoreRuntime.LogLevel logLevel = null;
                            switch (level)
                            {
                                case 6:
                                    logLevel = CoreRuntime.LogLevel.LEVEL_FATAL;
                                    break;
                                case 5:
                                    logLevel = CoreRuntime.LogLevel.LEVEL_ERROR;
                                    break;
                                case 4:
                                    logLevel = CoreRuntime.LogLevel.LEVEL_WARN;
                                    break;
                                case 3:
                                    logLevel = CoreRuntime.LogLevel.LEVEL_INFO;
                                    break;
                                case 2:
                                    logLevel = CoreRuntime.LogLevel.LEVEL_DEBUG;
                                    break;
                                case 1:
                                    logLevel = CoreRuntime.LogLevel.LEVEL_VERBOSE;
                                    break;
                                // Levels outside 1 to 6 trip the assertion when assertions are
                                // enabled; otherwise they are reported as fatal.
                                default:
                                    assert false;
                                    logLevel = CoreRuntime.LogLevel.LEVEL_FATAL;
                                    break;
                            }
                            logListener.onLog(tid, logLevel, tag, msg);
                        }
                    }
                });
            }
        }
    }

}
