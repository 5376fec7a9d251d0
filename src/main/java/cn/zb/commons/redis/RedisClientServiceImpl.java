/*
 * Routes Redis keys to master/slave pool pairs. After construction, initJedisClient builds the
 * Shard from the mapping list and indexes each mapping by node name. The keyed lookups ask the
 * Shard which mapping owns a key, then return that mapping's master or slave pool, or group
 * several keys by node name. Failures are logged together with the offending key and then
 * rethrown.
 */
package cn.zb.commons.redis;

import cn.zb.commons.util.ApiLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPool;

public class RedisClientServiceImpl implements RedisClientService {

	private List<RedisMasterSlaveMapping> redisMappings = null;

	private Shard<RedisMasterSlaveMapping> shard = null;

	/**
	 * Node name to mapping. A duplicate node name keeps only the mapping put last.
	 */
	private final ConcurrentHashMap<String, RedisMasterSlaveMapping> jedisClients = new ConcurrentHashMap<String, RedisMasterSlaveMapping>();

	public RedisClientServiceImpl(List<RedisMasterSlaveMapping> redisMappingList) {
		redisMappings = redisMappingList;
	}

	/**
	 * Must run before any keyed lookup: shard stays null until here, and every keyed method
	 * dereferences it.
	 */
	public void initJedisClient() {
		shard = new Shard<RedisMasterSlaveMapping>(redisMappings);
		for (RedisMasterSlaveMapping mapping : redisMappings) {
			jedisClients.put(mapping.getNodeName(), mapping);
		}
	}

	@Override
	public Map<String, List<String>> gruopByKey(String... keys) {
		// Counts the keys handled so far, so the error log can name the key that failed.
		int index = 0;
		try {
			Map<String, List<String>> map = new HashMap<String, List<String>>();
			for (String key : keys) {
				RedisMasterSlaveMapping redisMapping = shard.getShardInfo(key);
				String unique = redisMapping.getNodeName();
				if (map.containsKey(unique)) {
					map.get(unique).add(key);
				} else {
					List<String> groupIds = new LinkedList<String>();
					groupIds.add(key);
					map.put(unique, groupIds);
				}
				index++;
			}
			return map;
		} catch (Exception e) {
			ApiLogger.error(String.format("RedisClientUtil class  gruopByKey method exception args key :%s", keys[index]), e);
			throw e;
		}
	}

	@Override
	public JedisPool getMasterJedisPoolByKey(String key) {
		try {
			RedisMasterSlaveMapping redisMapping = shard.getShardInfo(key);
			return redisMapping.getMasterPool();
		} catch (Exception e) {
			ApiLogger.error(String.format("RedisClientUtil class  getMasterJedisPoolByKey method exception args key :%s", key), e);
			throw e;
		}
	}

	@Override
	public JedisPool getSlaveJedisPoolByKey(String key) {
		try {
			RedisMasterSlaveMapping redisMapping = shard.getShardInfo(key);
			return redisMapping.getSlavePool();
		} catch (Exception e) {
			ApiLogger.error(String.format("RedisClientUtil class  getSlaveJedisPoolByKey method exception args key :%s", key), e);
			throw e;
		}
	}

	@Override
	public RedisMasterSlaveMapping getRedisMasterSlaveMapping(String node_name) {
		return jedisClients.get(node_name);
	}

}
