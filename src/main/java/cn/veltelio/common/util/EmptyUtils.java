/*
 * Static empty checks that forward both directions to CheckUtils, so the two classes agree on what
 * counts as empty.
 */
package cn.veltelio.common.util;

/**
 * 判空：null、空字符串、空集合、空Map都视为空
 */
public final class EmptyUtils {

    private EmptyUtils() {
    }

    public static boolean isEmpty(Object obj) {
        return CheckUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return CheckUtils.isNotEmpty(obj);
    }
}
