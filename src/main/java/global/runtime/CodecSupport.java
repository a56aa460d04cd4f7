/*
 * Reports whether the device has an encoder, or a decoder, that lists the given MIME type,
 * compared ignoring case. Below API 21 it walks the static index-based codec list from last to
 * first. From API 21 on, it reads every entry of MediaCodecList.ALL_CODECS.
 */
package global.runtime;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public abstract class CodecSupport {

    // whether an encoder (or decoder) supporting the given MIME type exists
    public static boolean supportsCodec(String capability, boolean encoder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int i = MediaCodecList.getCodecCount();
            // i-- > 0 visits indexes count−1 down to 0. For a count of 3, that is 2, 1, 0.
            for (; i-- > 0; ) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                // The encoder flag must match exactly, so passing false searches decoders only.
                if (info.isEncoder() != encoder) continue;
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(capability)) {
                        return true;
                    }
                }
            }
            return false;
        }

        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (info.isEncoder() != encoder) continue;
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(capability)) {
                    return true;
                }
            }
        }
        return false;
    }
}
