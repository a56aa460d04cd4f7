/*
 * Concrete game handle that adds nothing to GameSystemBase; construction only forwards the context
 * and the arguments.
 */
package global.runtime;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

class SUDRuntimeGameHandleImpl extends GameSystemBase
{
    
    public SUDRuntimeGameHandleImpl(@NonNull Context context, Bundle args)
    {
        super(context, args);
    }
    
}
