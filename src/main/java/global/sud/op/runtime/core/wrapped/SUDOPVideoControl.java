/*
 * The control of one video the host created for a game.
 */
package global.sud.op.runtime.core.wrapped;

public interface SUDOPVideoControl {
}
