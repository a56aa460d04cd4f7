/*
 * What the host hands a GameInstance to talk to it through; GameBridgeImpl is the one in use.
 */
package bridge;

public interface GameBridge {
}
