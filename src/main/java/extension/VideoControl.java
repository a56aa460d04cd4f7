/*
 * The control of one video the host created for a game.
 */
package extension;

import global.sud.op.runtime.core.wrapped.SUDOPVideoControl;

public final class VideoControl implements SUDOPVideoControl {
}
