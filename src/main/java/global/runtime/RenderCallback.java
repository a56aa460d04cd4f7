/*
 * What GameViewJNI hands each finished frame to; RenderCallbackAdapter is the one kind.
 */
package global.runtime;

public interface RenderCallback {
}
