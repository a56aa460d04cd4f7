/*
 * Listener of SUDOP.preStartGame*, which the SDK does not call yet.
 */
package global.sud.op.runtime.core.listener;

public interface SUDOPPreStartGameListener {
}
