/*
 * Simple key/value pair plus helpers that build string pair lists for numeric ranges and look keys
 * up by position.
 */
package com.telvelin.cecommon.utils;

import com.telvelin.cecommon.CEConfig;

import java.util.ArrayList;
import java.util.List;

public class KeyValuePair<K,V> {
    public K key;
    public V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Inclusive range: (1,3) gives 1/1, 2/2, 3/3; min one above max gives an empty list, and min
     * further above max makes the capacity negative, so ArrayList throws.
     */
    public static List<KeyValuePair<String,String>> makeSameKeyValueRange(int min, int max) {
        List<KeyValuePair<String,String>> p = new ArrayList<>(max-min+1);
        for (int i = min; i <= max; i++) {
            p.add(new KeyValuePair<>(Integer.toString(i), Integer.toString(i)));
        }
        return p;
    }

    public static List<KeyValuePair<String,String>> makeResourceStringRange(String prefix, int min, int max) {
        List<KeyValuePair<String,String>> p = new ArrayList<>(max-min+1);
        for (int i = min; i <= max; i++) {
            String key = StringUtil.getResourceFromName(prefix + i);
            // Key is the string StringUtil.getResourceFromName returns for prefix plus i; in
            // international builds the value is the bare number, otherwise it repeats the key.
            p.add(new KeyValuePair<>(key, CEConfig.c_IsInternational ? Integer.toString(i) : key));
        }
        return p;
    }

    public static <K,V> List<K> keyList(List<KeyValuePair<K,V>> p){
        List<K> l = new ArrayList<>(p.size());
        for (KeyValuePair<K,V> x : p) {
            l.add(x.key);
        }
        return l;
    }

    /**
     * Position of the first pair whose key equals the given one, or -1 when absent or when key is
     * null.
     */
    public static <K,V> int indexOfKey(List<KeyValuePair<K,V>> p, K key) {
        if (key != null) {
            int i = 0;
            for (KeyValuePair<K,V> x : p) {
                if (key.equals(x.key)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }
}
