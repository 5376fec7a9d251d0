/*
 * Exercises the library end to end in one run: it builds a nested JSON string, makes a date-based
 * id and reads its time and sequence back, flips a switcher so its listener prints, then writes,
 * reads and deletes one redis key.
 */
import cn.zb.commons.json.JsonBuilder;
import cn.zb.commons.redis.JedisClient;
import cn.zb.commons.switcher.LocalSwitcherManager;
import cn.zb.commons.switcher.Switcher;
import cn.zb.commons.util.UuidHelper;

import java.util.Date;

import redis.clients.jedis.JedisPool;

/**
 * Uses the library as a caller would; needs a redis-server on 127.0.0.1:6379 (or -Dredis.port).
 */
public class Example {

    public static void main(String[] args) {
        System.out.println("json:     " + new JsonBuilder("name", "commons").append("inner", new JsonBuilder("a", 1)).toJSON());

        long id = UuidHelper.getIdByDate(new Date());
        System.out.println("uuid:     " + id + " made at " + UuidHelper.getDateFromId(id) + ", sequence " + UuidHelper.getSeqFromId(id));

        LocalSwitcherManager switchers = new LocalSwitcherManager();
        // Registered with false, so the setSwitcher call below is a real change and the listener
        // prints once before the next line.
        Switcher switcher = switchers.registerSwitcher("new_feature",
                event -> System.out.println("switcher: " + event.getSource() + " (listener told " + event.getValue() + ")"), false);
        switchers.setSwitcher("new_feature", true);
        System.out.println("switcher: now " + switcher.getValue());

        JedisPool pool = new JedisPool("127.0.0.1", Integer.getInteger("redis.port", 6379));
        JedisClient redis = new JedisClient(pool);
        redis.set("example:greeting", "hello from cn.zb.commons");
        System.out.println("redis:    " + redis.get("example:greeting"));
        // Deletes the key so repeated runs start from the same state.
        redis.del("example:greeting");
        pool.close();
    }
}
