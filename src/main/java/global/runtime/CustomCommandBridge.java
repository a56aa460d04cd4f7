/*
 * Routes custom-command calls arriving through the CustomCommandJNI overrides to a settable
 * CustomCommandListener, and delivers script-run completions to a ScriptCallback. The async path
 * gets a CustomCommandResult bound to its invokeId. The sync path writes into a Bundle supplied by
 * the caller.
 */
package global.runtime;

import android.os.Bundle;
import android.util.Log;

import global.runtime.GameStateSource.CustomCommandListener;
import global.runtime.GameStateSource.ScriptCallback;

public final class CustomCommandBridge extends CustomCommandJNI {
    public final GameSystemJNI gameSystem;

    public CustomCommandBridge(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        // The observer is registered at construction, so it follows the game system's state for as
        // long as this bridge exists.
        gameSystem.addGameStateChangeListener(new CustomCommandObserver(this));
    }

    /**
     * This field may be null. Each call reads it once into a local, so a reassignment during a
     * call cannot swap the listener halfway through.
     */
    public CustomCommandListener customCommandListener;

    @Override
    public final void _callCustomCommand(int invokeId, Object payload) {
        CustomCommandResult result = new CustomCommandResult(this, invokeId);
        CustomCommandListener listener = customCommandListener;
        if (listener == null) {
            // With no listener, the async call fails at once with "unsupported" through the result
            // tied to invokeId, so the caller is not left waiting.
            result.failure("unsupported");
        } else {
            listener.onCallCustomCommand(result, (Bundle) payload);
        }
    }

    @Override
    public final void _callCustomCommandSync(Bundle payload, Bundle result) {
        CustomCommandListener listener = customCommandListener;
        if (listener == null) {
            SUDRuntimeLogJNI.Log(4, "rt_custom_command_java", "customCommandListener not set");
            Log.w("rt_custom_command_java", "customCommandListener not set");
            // The result Bundle is left exactly as the caller passed it.
            return;
        }
        listener.onCallCustomCommandSync(new ResultBundleWriter(result), payload);
    }

    @Override
    public final void _onRunScriptComplete(Object callback, boolean success, String result,
                                           Bundle scriptResult, String errorMessage) {
        // A null callback makes the completion a no-op. On failure, errorMessage is wrapped in a
        // plain Throwable.
        final ScriptCallback scriptCallback = ((ScriptCallback) callback);
        if (scriptCallback == null) {
            return;
        }
        if (success) {
            scriptCallback.onSuccess(result, scriptResult);
        } else {
            scriptCallback.onFailure(new Throwable(errorMessage));
        }
    }

}
