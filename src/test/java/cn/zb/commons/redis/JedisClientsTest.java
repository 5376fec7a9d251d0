/*
 * Exercises the RedisClient implementations against live Redis servers from TestServers. They are
 * a pooled JedisClient, a ShardedJedisClient over two servers, a RedisCluster that routes keys by
 * hash range with nodes found through a sentinel, and RedisClientServiceImpl's master/slave
 * mappings. The valueOn and bytesOn helpers read straight from one server port to check where a
 * key really landed. Two shared checks cover pipelines and binary values;
 * pipelineKeepsItsConnection is public so other test classes can run it on their own clients.
 * Servers start once per class, and each test uses its own key prefix.
 */
package cn.zb.commons.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zb.commons.TestServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.ShardedJedisPool;

public class JedisClientsTest {

    private static final String HOST = TestServers.HOST;

    @BeforeClass
    public static void startServers() throws Exception {
        TestServers.start();
    }

    /**
     * Opens a separate connection to one server, bypassing the client under test, so null means
     * the key is not stored on that port.
     */
    private static String valueOn(int port, String key) {
        try (Jedis jedis = new Jedis(HOST, port)) {
            return jedis.get(key);
        }
    }

    /**
     * Builds the keys prefix0 through prefix(count-1); for example, ("sh:", 40) gives sh:0 to
     * sh:39.
     */
    private static List<String> keys(String prefix, int count) {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            keys.add(prefix + i);
        }
        return keys;
    }

    /**
     * Fixed byte array used as the value in the binary checks.
     */
    private static final byte[] BINARY = {(byte) 0xac, (byte) 0xed, 0, 5, (byte) 0xff};

    /**
     * Byte-level twin of valueOn, so raw stored bytes can be compared exactly.
     */
    private static byte[] bytesOn(int port, String key) {
        try (Jedis jedis = new Jedis(HOST, port)) {
            return jedis.get(key.getBytes());
        }
    }

    /** Until the pipeline is synced, no other command may use its connection and read its replies. */
    public static void pipelineKeepsItsConnection(RedisClient client, String key) {
        Pipeline pipeline = client.pipelined(key);
        pipeline.set(key, "p");
        // Before the sync the queued set has not run, so a plain get still returns null.
        assertNull(client.get(key));
        // syncAndReturnAll returns one reply per queued command, here just the set's "OK".
        assertEquals(Arrays.asList((Object) "OK"), pipeline.syncAndReturnAll());
        assertEquals("p", client.get(key));
        client.del(key);
    }

    /** Values that are not UTF-8 are stored byte for byte. */
    private static void binaryValuesKeepTheirBytes(RedisClient client, String key, int port) {
        assertTrue(client.set(key, BINARY));
        assertArrayEquals(BINARY, bytesOn(port, key));
        client.rpush(key + ":l", BINARY);
        client.lpush(key + ":l", new byte[] {(byte) 0xfe});
        assertTrue(client.lset(key + ":l", 0, BINARY));
        // The list goes from [BINARY] to [fe, BINARY] after lpush, then to [BINARY, BINARY] after
        // lset at index 0; lrem with count 0 removes every match, so 2.
        assertEquals(Long.valueOf(2), client.lrem(key + ":l", 0, BINARY));
        client.del(key, key + ":l");
    }

    @Test
    public void jedisClientOverAPool() {
        JedisPool pool = new JedisPool(HOST, TestServers.REDIS1);
        RedisClient client = new JedisClient(pool);
        assertTrue(client.set("jc:s", "v"));
        assertEquals("v", client.get("jc:s"));
        // The number is stored as text so incr can work on it: 10 becomes 11.
        assertTrue(client.set("jc:n", 10));
        assertEquals(Long.valueOf(11), client.incr("jc:n"));
        assertEquals(Long.valueOf(1), client.hset("jc:h", "f", "x"));
        // hmget keeps the order of the requested fields and gives null for a field that is not
        // set.
        assertEquals(Arrays.asList("x", null), client.hmget("jc:h", "f", "g"));
        assertTrue(client.hdel("jc:h", "f"));
        client.rpush("jc:l", Arrays.asList("a", "b"));
        client.lpush("jc:l", "z");
        // rpush appends a and b in order, then lpush puts z in front.
        assertEquals(Arrays.asList("z", "a", "b"), client.lrange("jc:l", 0, -1));
        client.zadd("jc:z", 2, "two");
        client.zadd("jc:z", 1, "one");
        // zrange orders by score, not by insertion: one (1) comes before two (2).
        assertEquals(new LinkedHashSet<String>(Arrays.asList("one", "two")), client.zrange("jc:z", 0, -1));
        // one had score 1, and incrementing by 2 gives 3.
        assertEquals(3.0, client.zincrby("jc:z", 2, "one"), 0);
        // Of the five keys named, jc:none does not exist, so 4 are deleted; jc:h is not in the
        // list.
        assertEquals(Long.valueOf(4), client.del("jc:s", "jc:n", "jc:l", "jc:z", "jc:none"));
        assertNull(client.get("jc:s"));
        pipelineKeepsItsConnection(client, "jc:p");
        // No connection stays borrowed after the pipeline check, so the pipelined connection went
        // back to the pool.
        assertEquals(0, pool.getNumActive());
        binaryValuesKeepTheirBytes(client, "jc:b", TestServers.REDIS1);
    }

    @Test
    public void shardedClientSpreadsKeysOverBothServers() {
        // Two shards, one on each test server.
        ShardedJedisPool pool = new ShardedJedisPool(new JedisPoolConfig(), Arrays.asList(
                new JedisShardInfo(HOST, TestServers.REDIS1), new JedisShardInfo(HOST, TestServers.REDIS2)));
        RedisClient client = new ShardedJedisClient(pool);
        int[] perServer = new int[2];
        for (String key : keys("sh:", 40)) {
            assertTrue(client.set(key, "v" + key));
            assertEquals("v" + key, client.get(key));
            // Each key is looked up directly on both servers to count where it was stored.
            perServer[0] += valueOn(TestServers.REDIS1, key) == null ? 0 : 1;
            perServer[1] += valueOn(TestServers.REDIS2, key) == null ? 0 : 1;
        }
        assertTrue(perServer[0] > 0 && perServer[1] > 0);
        // Both servers must hold some keys, and the counts over both servers add up to all 40.
        assertEquals(40, perServer[0] + perServer[1]);
        pipelineKeepsItsConnection(client, "sh:p");
        assertEquals(0, pool.getNumActive());
        client.set("sh:b", "x");
        // The binary check needs the port that holds the key, so sh:b is written first and then
        // located by looking on REDIS1.
        binaryValuesKeepTheirBytes(client, "sh:b", valueOn(TestServers.REDIS1, "sh:b") == null ? TestServers.REDIS2 : TestServers.REDIS1);
    }

    /**
     * Two master names each own a hash range, c1 for 0–512 and c2 for 512–1024, with nodes
     * resolved through the shared sentinel; initRedsiClient is called after all setters.
     */
    private static RedisCluster cluster(RedisCluster.HashAlgs hashAlgs) {
        RedisCluster cluster = new RedisCluster();
        cluster.setMasterNodes("c1_0-512,c2_512-1024");
        cluster.setSentienlClient(new SentienlClient(HOST + ":" + TestServers.SENTINEL));
        cluster.setHashAlgs(hashAlgs);
        cluster.initRedsiClient();
        return cluster;
    }

    @Test
    public void clusterFindsEachKeyOnTheNodeOfItsHash() {
        RedisCluster cluster = cluster(RedisCluster.HashAlgs.CRC32);
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            // Each key adds a non-ASCII character, stepped by 97 code points per index, before the
            // index itself, so hashing is tested on more than ASCII text.
            keys.add("cl:" + (char) ('一' + 97 * i) + i);
        }
        for (String key : keys) {
            assertTrue(cluster.set(key, "v" + key));
            // A hash below 512 falls in c1's range, which the test expects on REDIS1; any other
            // hash goes to REDIS2.
            int port = cluster.getHashNum(key) < 512 ? TestServers.REDIS1 : TestServers.REDIS2;
            assertEquals("v" + key, valueOn(port, key));
            assertEquals("v" + key, cluster.get(key));
        }
        String[] all = keys.toArray(new String[0]);
        // mget returns values in the order of the requested keys, even though they live on
        // different nodes.
        List<String> values = cluster.mget(all);
        for (int i = 0; i < all.length; i++) {
            assertEquals("v" + all[i], values.get(i));
        }
        // A single del call removes all 30 keys across both nodes.
        assertEquals(Long.valueOf(30), cluster.del(all));
        assertNull(cluster.get(all[0]));
    }

    @Test
    public void clusterSingleAndMultiKeyPathsAgreeWithoutHashing() {
        // With HashAlgs.NONE, the single-key and multi-key paths must still agree: a key written
        // with set is read back through both get and mget.
        RedisCluster cluster = cluster(RedisCluster.HashAlgs.NONE);
        for (String key : keys("none:", 10)) {
            cluster.set(key, "v");
            assertEquals("v", cluster.get(key));
            assertEquals(Arrays.asList("v"), cluster.mget(key));
        }
        cluster.rpush("none:list", "a");
        assertTrue(cluster.lset("none:list", 0, "b"));
        assertEquals("b", cluster.lindex("none:list", 0));
        cluster.set("none:b", "x");
        // As in the sharded test, the key is written first so that its server port can be found.
        binaryValuesKeepTheirBytes(cluster, "none:b", valueOn(TestServers.REDIS1, "none:b") == null ? TestServers.REDIS2 : TestServers.REDIS1);
        assertEquals(Long.valueOf(1), cluster.hset("none:h", "f", BINARY));
        // A binary hash field written through the String-keyed hset reads back byte for byte
        // through the byte[] hget.
        assertArrayEquals(BINARY, cluster.hget("none:h".getBytes(), "f".getBytes()));
        cluster.del("none:h");
    }

    @Test
    public void sentinelClientDropsAConnectionThatFailed() throws Exception {
        // Starts a separate sentinel on its own port so it can be stopped without touching the
        // shared one.
        Process sentinel = TestServers.startSentinel(26382, "");
        SentienlClient client = new SentienlClient(HOST + ":26382");
        // sentinelJedisPools is read directly; index 0 is the pool for the only sentinel address
        // given.
        JedisPool pool = client.sentinelJedisPools.get(0);
        assertTrue(client.sentinelMasters().isEmpty());
        // The fresh sentinel reports no masters, and the connection used for that query is back in
        // the pool as idle.
        assertEquals(1, pool.getNumIdle());
        sentinel.destroy();
        sentinel.waitFor();
        try {
            client.sentinelMasters();
            fail();
        } catch (RuntimeException e) {
            assertEquals("jedis sentine pool is unavailable!", e.getMessage());
        }
        // After the sentinel stops, the call throws with this message and the failed connection is
        // not returned, so the idle count drops to 0.
        assertEquals(0, pool.getNumIdle());
    }

    @Test
    public void masterSlaveServiceGroupsKeysAndFindsTheirPool() {
        List<RedisMasterSlaveMapping> mappings = new ArrayList<RedisMasterSlaveMapping>();
        // One mapping per server, named "node" plus the port, using the same pool as master and
        // slave.
        for (int port : new int[] {TestServers.REDIS1, TestServers.REDIS2}) {
            RedisMasterSlaveMapping mapping = new RedisMasterSlaveMapping();
            mapping.setNodeName("node" + port);
            mapping.setMasterPool(new JedisPool(HOST, port));
            mapping.setSlavePool(mapping.getMasterPool());
            mappings.add(mapping);
        }
        RedisClientServiceImpl service = new RedisClientServiceImpl(mappings);
        service.initJedisClient();

        List<String> keys = keys("ms:", 60);
        Map<String, List<String>> groups = service.gruopByKey(keys.toArray(new String[0]));
        // Sixty keys are expected to spread over both mappings.
        assertEquals(2, groups.size());
        List<String> grouped = new ArrayList<String>();
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            RedisMasterSlaveMapping mapping = service.getRedisMasterSlaveMapping(group.getKey());
            for (String key : group.getValue()) {
                JedisPool pool = service.getMasterJedisPoolByKey(key);
                assertSame(mapping.getMasterPool(), pool);
                assertSame(mapping.getSlavePool(), service.getSlaveJedisPoolByKey(key));
                try (Jedis jedis = pool.getResource()) {
                    jedis.set(key, "v");
                }
                // The group key is "node" plus the port, so substring(4) gives back the port, and
                // the value is checked directly on that server.
                assertEquals("v", valueOn(Integer.parseInt(group.getKey().substring(4)), key));
            }
            grouped.addAll(group.getValue());
        }
        // Every key appears in some group, and the groups add no other keys.
        assertEquals(new HashSet<String>(keys), new HashSet<String>(grouped));
    }
}
