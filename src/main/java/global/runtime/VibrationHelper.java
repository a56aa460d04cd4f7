/*
 * Vibrates once for the given duration when the device has a vibrator, and returns false when the
 * service is missing or has no hardware.
 */
package global.runtime;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class VibrationHelper {
    public static boolean vibrate(Context context, long duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // API 26 and later take a one-shot effect at default amplitude; older releases use a
            // pattern with zero delay and no repeat (-1).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(new long[]{0, duration}, -1);
            }
            return true;
        }
        return false;
    }
}
