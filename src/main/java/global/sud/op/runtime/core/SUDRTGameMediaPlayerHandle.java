/*
 * A game's media player as the host sees it (global.runtime.MediaPlayerHandle).
 */
package global.sud.op.runtime.core;

public interface SUDRTGameMediaPlayerHandle {
}
