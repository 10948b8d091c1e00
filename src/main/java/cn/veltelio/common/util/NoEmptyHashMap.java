/*
 * HashMap whose put skips any entry that CheckUtils judges empty in key or value.
 */
package cn.veltelio.common.util;

import java.util.HashMap;

/**
 * 不存放空key、空value的HashMap
 */
public class NoEmptyHashMap<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (CheckUtils.isEmpty(key) || CheckUtils.isEmpty(value)) {
            // Skipped entries return null and leave any existing mapping under that key unchanged.
            return null;
        }
        return super.put(key, value);
    }
}
