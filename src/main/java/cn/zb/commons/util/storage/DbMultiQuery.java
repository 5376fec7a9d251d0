/*
 * Declares one generic lookup mapping an array of raw keys to values.
 */
package cn.zb.commons.util.storage;

import java.util.Map;

public interface DbMultiQuery {

     <K,V>   Map<K,V> doMultiQuery(String[] rawKeys);
    
}
