package app.util;

import java.util.Random;

/**
 * 随机工具类，提供全局共享的 Random 实例。
 */
public abstract class RandomUtil {
    /**
     * 全局 Random 实例，用于生成伪随机数。
     */
    public static final Random random = new Random();
}
