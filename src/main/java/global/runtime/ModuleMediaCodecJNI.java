/*
 * Answers codec support with one static probe that passes its arguments to CodecSupport in
 * mime-then-encode order.
 */
package global.runtime;

public class ModuleMediaCodecJNI {
    /**
     *  检测设配是否支持对应格式
     *
     * @param encode 是否为编码器
     * @param mime mime字符串
     * @return 是否支持
     */
    public static boolean _Probe(boolean encode, String mime) {
        return CodecSupport.supportsCodec(mime, encode);
    }
}
