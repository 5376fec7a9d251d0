/*
 * Runs SpyCacheClient against a memcached server started by TestServers, covering set/get/add,
 * counters, multi-get, delete and compare-and-set. The client is built once in startServers from
 * Properties holding "server-port" as host:port. Both tests share it and use distinct keys.
 */
package cn.zb.commons.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zb.commons.TestServers;
import cn.zb.commons.config.SpyMcInstanceCreater;

import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpyCacheClientTest {

    private static SpyCacheClient client;

    @BeforeClass
    public static void startServers() throws Exception {
        TestServers.start();
        Properties prop = new Properties();
        prop.setProperty("server-port", TestServers.HOST + ":" + TestServers.MEMCACHED);
        client = (SpyCacheClient) new SpyMcInstanceCreater().createInstance(prop);
    }

    @Test
    public void setGetAddCountersAndDelete() {
        assertTrue(client.set("mc:a", "1"));
        assertEquals("1", client.get("mc:a"));
        // add stores only when the key is absent, so it fails on the existing mc:a.
        assertFalse(client.add("mc:a", "2"));
        assertTrue(client.add("mc:b", "10"));
        // The counter starts from the text "10"; incr with no amount adds 1 to give 11, then decr
        // by 5 gives 6.
        assertEquals(11, client.incr("mc:b"));
        assertEquals(6, client.decr("mc:b", 5));
        // A missing key gives -1, and no counter is created.
        assertEquals(-1, client.incr("mc:none"));
        Map<String, Object> values = client.getMulti(new String[] {"mc:a", "mc:none"});
        // Missing keys are left out of the result map rather than mapped to null.
        assertEquals(1, values.size());
        assertEquals("1", values.get("mc:a"));
        assertTrue(client.delete("mc:a"));
        assertNull(client.get("mc:a"));
    }

    @Test
    public void casStoresOnlyOverTheSeenVersion() {
        client.set("mc:c", "v1");
        // gets returns the value with its cas id, the version the following cas calls compare
        // against.
        long casId = client.gets("mc:c").getCas();
        assertTrue(client.cas("mc:c", casId, "v2"));
        assertEquals("v2", client.get("mc:c"));
        // The successful v2 write made casId stale, so v3 is refused; after delete, v4 is refused
        // as well and the key is not created.
        assertFalse(client.cas("mc:c", casId, "v3"));
        client.delete("mc:c");
        assertFalse(client.cas("mc:c", casId, "v4"));
        assertNull(client.get("mc:c"));
    }
}
