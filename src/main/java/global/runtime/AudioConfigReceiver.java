/*
 * Single-method callback that takes an audio configuration packed in a ByteBuffer.
 */
package global.runtime;

import java.nio.ByteBuffer;

public interface AudioConfigReceiver {
    void mainThreadUpdateAudioConfig(ByteBuffer config);
}
