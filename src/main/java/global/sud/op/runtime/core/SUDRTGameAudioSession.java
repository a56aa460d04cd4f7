/*
 * A game's audio session as the host sees it (global.runtime.AudioSessionApi).
 */
package global.sud.op.runtime.core;

public interface SUDRTGameAudioSession {
}
