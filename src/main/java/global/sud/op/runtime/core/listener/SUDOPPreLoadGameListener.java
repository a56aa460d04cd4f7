/*
 * Listener of SUDOP.preLoadGame*, which the SDK does not call yet.
 */
package global.sud.op.runtime.core.listener;

public interface SUDOPPreLoadGameListener {
}
