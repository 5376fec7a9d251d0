/*
 * Callbacks for failures in MemCachedClient, one per kind of operation, each given the client and
 * the error; get, set and delete failures also receive the key or keys involved.
 */
package cn.zb.commons.memcached.driver;

public interface ErrorHandler {
    void handleErrorOnInit(MemCachedClient client, Throwable error);

    void handleErrorOnGet(MemCachedClient client, Throwable error, String key);

    void handleErrorOnGet(MemCachedClient client, Throwable error, String[] keys);

    void handleErrorOnSet(MemCachedClient client, Throwable error, String key);

    void handleErrorOnDelete(MemCachedClient client, Throwable error, String key);

    void handleErrorOnFlush(MemCachedClient client, Throwable error);

    void handleErrorOnStats(MemCachedClient client, Throwable error);
}
