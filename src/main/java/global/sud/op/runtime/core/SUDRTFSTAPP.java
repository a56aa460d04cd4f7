/*
 * The handle of a game package load started by SUDRT.loadPackage.
 */
package global.sud.op.runtime.core;

public interface SUDRTFSTAPP {
}
