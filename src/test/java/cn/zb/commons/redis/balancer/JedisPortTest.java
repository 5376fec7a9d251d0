/*
 * Tests JedisPort, a single-server Redis client configured through RedisConfig and then init,
 * against a Redis server from TestServers. It covers strings, numbers and encoded objects, hashes
 * with batched reads, lists, sets, sorted sets, a hash range, read-only mode and behavior once its
 * server is gone. One port on REDIS1 is shared by the class and closed in close; tests that need
 * other settings open and close their own.
 */
package cn.zb.commons.redis.balancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zb.commons.TestServers;
import cn.zb.commons.redis.JedisClientsTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.exceptions.JedisConnectionException;

public class JedisPortTest {

    private static JedisPort port;

    /**
     * Only host and port are set; init is called before the port is returned.
     */
    private static JedisPort open(int redisPort) {
        RedisConfig config = new RedisConfig();
        config.setHost(TestServers.HOST);
        config.setPort(redisPort);
        JedisPort jedisPort = new JedisPort();
        jedisPort.setRedisConfig(config);
        jedisPort.init();
        return jedisPort;
    }

    @BeforeClass
    public static void startServers() throws Exception {
        TestServers.start();
        port = open(TestServers.REDIS1);
    }

    @AfterClass
    public static void close() {
        port.close();
    }

    @Test
    public void setAndGetStringsNumbersAndObjects() {
        assertTrue(port.isAlive());
        assertTrue(port.toString().contains(TestServers.HOST + ":" + TestServers.REDIS1));
        // A non-ASCII value comes back unchanged.
        assertTrue(port.set("jp:s", "值"));
        assertEquals("值", port.get("jp:s"));
        assertTrue(port.set("jp:n", 41));
        // The number is stored as text, so get returns "41" and incr gives 42.
        assertEquals("41", port.get("jp:n"));
        assertEquals(Long.valueOf(42), port.incr("jp:n"));
        HashMap<String, Integer> object = new HashMap<String, Integer>(Collections.singletonMap("a", 1));
        assertTrue(port.set("jp:o", object));
        // Objects go through CodecHandler: the key is encoded for the byte-level get, and the
        // returned bytes decode to an equal map.
        assertEquals(object, CodecHandler.decode(port.get(CodecHandler.encode("jp:o"))));
        assertEquals(Long.valueOf(3), port.del("jp:s", "jp:n", "jp:o"));
    }

    @Test
    public void hashesThroughPipelines() {
        port.hset("jp:u1", "name", "alice");
        port.hset("jp:u1", "age", 30);
        // hmget over (key, field) pairs gives null where jp:u2 has no hash.
        assertEquals(Arrays.asList("alice", null), port.hmget(Arrays.asList(
                Arrays.asList("jp:u1", "name"), Arrays.asList("jp:u2", "name"))));
        assertEquals(Arrays.asList("alice", "30"), port.hmget("jp:u1", Arrays.asList("name", "age")));
        assertEquals(Arrays.asList(true, false), port.hmexists("jp:u1", Arrays.asList("name", "x")));
        // hmdelete returns a count per field: 1 for name, which existed, and 0 for x, which was
        // never set.
        assertEquals(Arrays.asList(1L, 0L), port.hmdelete("jp:u1", Arrays.asList("name", "x")));
        assertNull(port.hget("jp:u1", "name"));
        assertEquals(Collections.singletonMap("age", "30"), port.hgetAll("jp:u1"));
        assertTrue(port.hdel("jp:u1", "age"));
        // The second hdel finds nothing to remove, so it returns false.
        assertFalse(port.hdel("jp:u1", "age"));
        // JedisPort is also a RedisClient, so the shared pipeline check runs on it.
        JedisClientsTest.pipelineKeepsItsConnection(port, "jp:p");
    }

    @Test
    public void listsSetsAndSortedSets() {
        port.rpush("jp:l", "b");
        port.lpush("jp:l", "a");
        port.rpush("jp:l", Arrays.asList("c", "d"));
        // rpush b gives [b], lpush a gives [a, b], and rpush c, d gives [a, b, c, d].
        assertEquals(Arrays.asList("a", "b", "c", "d"), port.lrange("jp:l", 0, -1));
        assertEquals("a", port.lpop("jp:l"));
        assertEquals(Long.valueOf(3), port.llen("jp:l"));

        port.sadd("jp:set", "x");
        port.sadd("jp:set", "y");
        assertTrue(port.sismember("jp:set", "x"));
        assertEquals(Long.valueOf(1), port.srem("jp:set", "x"));
        assertEquals(Collections.singleton("y"), port.smembers("jp:set"));

        Map<String, Double> scores = new HashMap<String, Double>();
        scores.put("one", 1d);
        scores.put("three", 3d);
        // The map form adds both members in one call and returns 2.
        assertEquals(Long.valueOf(2), port.zadd("jp:z", scores));
        port.zadd("jp:z", 2, "two");
        // two is added with score 2, so it falls between one (1) and three (3).
        assertEquals(new LinkedHashSet<String>(Arrays.asList("one", "two", "three")), port.zrange("jp:z", 0, -1));
        // one goes from 1 to 1 + 4 = 5, and zscore then reads the same 5.
        assertEquals(5.0, port.zincrby("jp:z", 4, "one"), 0);
        assertEquals(Double.valueOf(5), port.zscore("jp:z", "one"));
        port.del("jp:l", "jp:set", "jp:z");
    }

    @Test
    public void hashRangeAndReadOnly() {
        JedisPort ranged = new JedisPort(0, 512);
        assertTrue(ranged.contains(0) && ranged.contains(511));
        // The range 0–512 includes its start but not its end: 511 is in, 512 and -1 are out.
        assertFalse(ranged.contains(512) || ranged.contains(-1));
        // A port built without a range contains any value, even -5.
        assertTrue(new JedisPort().contains(-5));

        JedisPort readOnly = open(TestServers.REDIS1);
        readOnly.setReadOnly(true);
        assertFalse(readOnly.set("jp:ro", "v"));
        // In read-only mode a boolean write returns false, and a write that returns a number gives
        // readOnlyDefaultLongValue.
        assertEquals(JedisPort.readOnlyDefaultLongValue, readOnly.hset("jp:ro", "f", "v"));
        // Nothing reached the server, so the key is still absent.
        assertNull(readOnly.get("jp:ro"));
        readOnly.close();
    }

    @Test
    public void stoppedServerIsSeenAsAFailure() throws Exception {
        // Starts its own server on a spare port so it can be stopped without affecting REDIS1.
        Process server = TestServers.startRedis(16389);
        JedisPort doomed = open(16389);
        assertTrue(doomed.set("jp:d", "v"));
        server.destroy();
        server.waitFor();
        assertFalse(doomed.isAlive());
        assertNull(doomed.get("jp:d"));
        assertFalse(doomed.set("jp:d", "w"));
        // With the server gone, isAlive is false and calls report failure as null or false instead
        // of throwing.
        assertFalse(doomed.del("jp:d"));
        // Once throwJedisException is set, the connection error is thrown to the caller.
        doomed.setThrowJedisException(true);
        try {
            doomed.get("jp:d");
            fail();
        } catch (JedisConnectionException e) {
            // expected
        }
        doomed.close();
    }
}
