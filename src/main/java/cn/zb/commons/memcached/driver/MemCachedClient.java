package cn.zb.commons.memcached.driver;

/**
 * The driver client that ErrorHandler's callbacks receive.
 */
public class MemCachedClient {
}
