/*
 * Public entry point that forwards listener registration to SUDRuntimeLogJNI, which switches
 * native log capture on and off.
 */
package global.runtime;

import android.os.Handler;

public class SUDRuntimeLogImpl
{

    public static void SetLogListener(Handler handler, RuntimeLog.LogListener listener)
    {
        SUDRuntimeLogJNI.SetLogListener(handler, listener);
    }

}
