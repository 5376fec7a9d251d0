/*
 * Adapts a spymemcached client to MemcacheClient and adds CAS reads and writes. Sets, deletes and
 * adds wait on the library's future through callFuture and report false on failure, while setAsync
 * hands the future back without waiting. get, getMulti, incr and decr return the library's result
 * directly. Expiration Dates become whole Unix seconds, and calls without one use DEFAULT_EXPIRE.
 */
package cn.zb.commons.memcached;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.spy.memcached.CASResponse;
import net.spy.memcached.CASValue;
import net.spy.memcached.MemcachedClient;

public class SpyCacheClient implements MemcacheClient {

    private MemcachedClient client;
    /**
     * Zero is memcached's value for no expiration.
     */
    public static final int DEFAULT_EXPIRE = 0;

    /**
     * Takes a comma-separated list such as host1:11211,host2:11211. An entry that does not split
     * into exactly two parts on the colon throws IllegalArgumentException, and a non-numeric port
     * throws NumberFormatException from parseInt.
     */
    public SpyCacheClient(String serverPorts) throws IOException {
        String[] servers = serverPorts.split(",");
        List<InetSocketAddress> addresses = new ArrayList<InetSocketAddress>(servers.length);
        for (String server : servers) {
            String[] serverPort = server.split(":");
            if (serverPort.length != 2) {
                throw new IllegalArgumentException("invalid mc address: " + server);
            }
            int port = Integer.parseInt(serverPort[1]);
            addresses.add(new InetSocketAddress(serverPort[0], port));
        }
        client = new MemcachedClient(addresses);
    }

    public SpyCacheClient(InetSocketAddress... addresses) throws IOException {
        client = new MemcachedClient(addresses);
    }

    public SpyCacheClient(List<InetSocketAddress> addrs) throws IOException {
        client = new MemcachedClient(addrs);
    }

    /**
     * Blocks with no timeout. Failure and interruption both yield defaultValue, so an error looks
     * like a refused write; an interrupt is kept on the thread for its caller to see.
     */
    private static <T> T callFuture(Future<T> future, T defaultValue) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return defaultValue;
        } catch (ExecutionException e) {
            return defaultValue;
        }
    }

    public boolean set(String key, Object value) {
        return callFuture(client.set(key, DEFAULT_EXPIRE, value), false);
    }


    public boolean cas(String key, long casId, Object value) {
        CASResponse response = client.cas(key, casId, value);
        // Only OK stored the value; a CAS on a key that has vanished (NOT_FOUND) returns false.
        return response == CASResponse.OK;
    }

    /**
     * Milliseconds become whole seconds and the remainder is dropped, so 1,700,000,000,999 ms
     * gives 1,700,000,000. Memcached reads expirations above thirty days of seconds as an absolute
     * Unix time, so these values name a point in time.
     */
    private static int dateToExpire(Date date) {
        return (int) (date.getTime() / 1000);
    }

    public boolean set(String key, Object value, Date date) {
        return callFuture(client.set(key, dateToExpire(date), value), false);
    }

    public Object get(String key) {
        return client.get(key);
    }

    /**
     * Returns the value together with its CAS id; passing that id to cas makes the update fail if
     * another write happened in between.
     */
    public CASValue<Object> gets(String key) {
        return client.gets(key);
    }

    public boolean delete(String key) {
        return callFuture(client.delete(key), false);
    }

    public Map<String, Object> getMulti(String[] keys) {
        return client.getBulk(keys);
    }

    public boolean add(String key, Object value) {
        return callFuture(client.add(key, DEFAULT_EXPIRE, value), false);
    }

    public boolean add(String key, Object value, Date expdate) {
        return callFuture(client.add(key, dateToExpire(expdate), value), false);
    }

    /**
     * Adds 1 through the library and returns the library's result unchanged.
     */
    public long incr(String key) {
        return client.incr(key, 1);
    }


    public long incr(String key, long inc) {
        return client.incr(key, inc);
    }

    public long decr(String key) {
        return client.decr(key, 1);
    }

    public long decr(String key, int inc) {
        return client.decr(key, inc);
    }

    /**
     * Returns without waiting, so the caller must read the future to learn the outcome.
     */
    public Future<Boolean> setAsync(String key, Object value) {
        return client.set(key, DEFAULT_EXPIRE, value);
    }


    public Future<Boolean> setAsync(String key, Object value, Date expdate) {
        return client.set(key, dateToExpire(expdate), value);
    }

    public String toString() {
        return client.toString();
    }
}
