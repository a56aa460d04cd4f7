/*
 * Public entry point that forwards listener registration to SUDRuntimeLogJNI, which switches
 * native log capture on and off.
 */
package global.runtime;

import android.os.Handler;

public class SUDRuntimeLogImpl
{

    public static void SetLogListener(Handler handler, CoreRuntime.LogListener listener)
    {
        SUDRuntimeLogJNI.SetLogListener(handler, listener);
    }

}
