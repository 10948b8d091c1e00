/*
 * Builds random alphanumeric strings from a seed the caller supplies; seed() offers the nanosecond
 * clock as that seed.
 */
package eltelor.android.view.h5.util;

import java.util.Random;

/**
 * 随机字符串
 */
public class RandomUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static long seed() {
        return System.nanoTime();
    }

    /**
     * Because java.util.Random is deterministic, the same seed and length give the same string,
     * each character drawn from the 62 in CHARS; length 0 gives "".
     */
    public static String generate(long seed, int length) {
        Random random = new Random(seed);
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
