/*
 * Emptiness check that treats null, zero-length text, empty collections and empty maps as empty.
 */
package cn.veltelio.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * 判空：null、空字符串、空集合、空Map都视为空
 */
public final class CheckUtils {

    private CheckUtils() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        // Any other non-null type counts as non-empty, including arrays; for example, an empty
        // int[] is not empty.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
