/*
 * Builds cache keys by appending a suffix to raw keys, optionally joining a prefix and a middle
 * part with ".", and recovers the raw key by cutting at the first ".". It also finds which
 * requested keys or ids are absent from a collection of found ones. For example getKey(42, ".u")
 * gives "42.u", and getRawKey("42.u") gives back "42"; for "7.3.x" it gives "7".
 */
package cn.zb.commons.util.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class McClientUtil {
    private static final String KEY_SEPERATOR = ".";

    /**
     * Null or empty input gives null, not an empty array; a null element becomes "null" plus the
     * suffix through string concatenation.
     */
    public static String[] getKeys(Object[] rawKeys, String keySuffix) {
        if (rawKeys == null || rawKeys.length == 0) {
            return null;
        }

        String[] keys = new String[rawKeys.length];
        for (int i = 0; i < rawKeys.length; i++) {
            keys[i] = rawKeys[i] + keySuffix;
        }
        return keys;

    }

    public static String getKey(Object rawKey, String keySuffix) {
        return rawKey + keySuffix;
    }

    public static String getKey(Object prefixRawKey, Object middleRawKey, String keySuffix) {
        // The raw key must itself contain no "." or getRawKey will cut inside it.
        return prefixRawKey + KEY_SEPERATOR + middleRawKey + keySuffix;
    }

    public static String getRawKey(String key) {
        if (key.contains(KEY_SEPERATOR)) {
            return key.substring(0, key.indexOf(KEY_SEPERATOR));
        }
        return key;
    }

    public static Long getRawKeyLong(String key) {
        // Throws NumberFormatException when the part before the first "." (or the whole key) is
        // not a plain long.
        if (key.contains(KEY_SEPERATOR)) {
            return Long.parseLong(key.substring(0, key.indexOf(KEY_SEPERATOR)));
        }
        return Long.parseLong(key);
    }

    public static String[] getRawKeys(String[] cacheKeys) {
        if (cacheKeys == null){
            return null;
        }
        String[] rawKeys = new String[cacheKeys.length];
        for (int i = 0; i < cacheKeys.length; i++) {
            rawKeys[i] = getRawKey(cacheKeys[i]);
        }
        return rawKeys;
    }

    public static Long[] getRawKeysLong(String[] cacheKeys) {
        if (cacheKeys == null){
            return null;
        }
        Long[] rawKeys = new Long[cacheKeys.length];
        for (int i = 0; i < cacheKeys.length; i++) {
            rawKeys[i] = getRawKeyLong(cacheKeys[i]);
        }
        return rawKeys;
    }

    public static String[] getMissingValueKeys(String[] keys, Collection<String> keysWithValues) {
        // Equal counts are taken to mean nothing is missing and give null, not an empty array;
        // only when counts differ is each key checked.
        if (keys.length == keysWithValues.size()) {
            return null;
        } else {
            // Collected as found, so repeated keys or values for other keys cannot misfit the array.
            List<String> rs = new ArrayList<String>();
            for (String key : keys) {
                if (!keysWithValues.contains(key)) {
                    rs.add(key);
                }
            }
            return rs.toArray(new String[rs.size()]);
        }
    }

    public static Long[] getDiffIds(Long[] allIds, Collection<Long> subIds) {
        if(allIds.length==subIds.size()){
            return null;
        }else{
            List<Long> diffIds = new ArrayList<Long>();
            // Each element is unboxed, so a null element throws NullPointerException, and it is
            // boxed again for contains.
            for(long id:allIds){
                if(!subIds.contains(id)){
                    diffIds.add(id);
                }
            }
            return diffIds.toArray(new Long[diffIds.size()]);
        }
    }

    public static<T> List<T> getDiffIds(T[] allIds, Collection<T> subIds) {
        if(allIds.length==subIds.size()){
            return null;
        }else{
            List<T> diffIds = new ArrayList<T>();
            for(T id:allIds){
                // Null ids are skipped, and this variant returns a list rather than an array.
                if(id!=null && !subIds.contains(id)){
                    diffIds.add(id);
                }
            }
            return diffIds;
        }
    }
}
