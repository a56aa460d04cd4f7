/*
 * Completion side of an audio-options query: the host answers whether the requested speaker and
 * mixing options were applied (global.runtime.AudioOptionsCallback implements it).
 */
package audio;

public interface AudioOptionsListener {
    void complete(boolean valid, String extra);
}
