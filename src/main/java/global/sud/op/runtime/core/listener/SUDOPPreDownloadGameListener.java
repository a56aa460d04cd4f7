/*
 * Listener of SUDOP.preDownloadGame*, which the SDK does not call yet.
 */
package global.sud.op.runtime.core.listener;

public interface SUDOPPreDownloadGameListener {
}
