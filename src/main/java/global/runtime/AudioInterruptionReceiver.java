/*
 * Turns clock-alarm and phone-state broadcasts into begin and end calls on the owner's
 * appLevelEvent. It reads the owner's enabled and audioInterrupted flags and its lastState,
 * and it writes lastState on every phone-state broadcast that gets past the first check.
 */
package global.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public final class AudioInterruptionReceiver extends BroadcastReceiver {
    public final PhoneStateModule owner;

    public AudioInterruptionReceiver(PhoneStateModule owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean is_action_alarm_alert = "com.android.deskclock.ALARM_ALERT".equals(action);
        boolean is_action_alarm_done = "com.android.deskclock.ALARM_DONE".equals(action);

        // While owner.enabled is set and the recorded call state is idle, every action except
        // ALARM_DONE stops here, so alarm alerts and phone-state changes are dropped and
        // lastState stays idle.
        if (this.owner.enabled && !is_action_alarm_done) {
            if (this.owner.lastState == TelephonyManager.CALL_STATE_IDLE) {
                return;
            }
        }
        //闹钟提醒打断声音
        if (is_action_alarm_alert) {
            this.owner.appLevelEvent.audioInterruptionBegin();
            return;
        }
        //闹钟提醒恢复
        else if (is_action_alarm_done && this.owner.appLevelEvent.audioInterrupted) {
            this.owner.appLevelEvent.audioInterruptionEnd();
            return;
        }
        //电话打断
        if ("android.intent.action.PHONE_STATE".equals(action)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
                return;

            int call_state = tm.getCallState();
            // Only idle to ringing begins an interruption; idle to off-hook does not, and any
            // non-idle to idle ends one.
            if (this.owner.lastState == TelephonyManager.CALL_STATE_IDLE
                    && call_state == TelephonyManager.CALL_STATE_RINGING) {
                this.owner.appLevelEvent.audioInterruptionBegin();
            } else if (this.owner.lastState != TelephonyManager.CALL_STATE_IDLE
                    && call_state == TelephonyManager.CALL_STATE_IDLE) {
                this.owner.appLevelEvent.audioInterruptionEnd();
            }
            this.owner.lastState = call_state;
            return;
        }

    }
}
