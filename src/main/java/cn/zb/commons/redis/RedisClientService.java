/*
 * Routes Redis keys to master/slave node pools: groups keys by node, gives a key's master or slave
 * pool, or finds a node by name.
 */
package cn.zb.commons.redis;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisPool;

public interface RedisClientService {

	public Map<String, List<String>> gruopByKey(String... keys);

	public JedisPool getMasterJedisPoolByKey(String key);

	public JedisPool getSlaveJedisPoolByKey(String key);

	public RedisMasterSlaveMapping getRedisMasterSlaveMapping(String node_name);
}
