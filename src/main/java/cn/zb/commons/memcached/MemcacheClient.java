/*
 * Cache operations keyed by string: blocking and asynchronous sets, conditional adds, single and
 * bulk gets, deletes, and counter increments and decrements, with optional Date expirations on
 * sets and adds.
 */
package cn.zb.commons.memcached;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Future;

public interface MemcacheClient {

    boolean set(String key, Object obj);

    boolean set(String key, Object obj, Date date);

    Future<Boolean> setAsync(String key, Object obj);

    Future<Boolean> setAsync(String key, Object obj, Date date);

    Object get(String key);

    boolean delete(String key);

    Map<String, Object> getMulti(String[] keys);

    boolean add(String key, Object value);

    boolean add(String key, Object value, Date expdate);

    long incr(String key);

    long incr(String key, long inc);

    long decr(String key);

    long decr(String key, int inc);
}
