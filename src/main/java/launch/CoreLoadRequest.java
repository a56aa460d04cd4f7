/*
 * What the core loader needs to create the runtime: the host's context and the runtime options
 * (storage paths and entry scripts, see runtime.RuntimeImpl).
 */
package launch;

import android.content.Context;
import android.os.Bundle;

public final class CoreLoadRequest {
    public final Context context;
    public final Bundle options;

    public CoreLoadRequest(Context context, Bundle options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }
}
