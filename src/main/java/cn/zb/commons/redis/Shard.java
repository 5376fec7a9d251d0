package cn.zb.commons.redis;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import redis.clients.util.Hashing;

/**
 * Consistent hashing over a list of shards: each shard stands at several points on a ring, and a
 * key goes to the first point at or after its own hash.
 */
public class Shard<T> {

	private static final int POINTS_PER_SHARD = 160;

	private final TreeMap<Long, T> ring = new TreeMap<Long, T>();

	public Shard(List<T> shards) {
		for (int i = 0; i < shards.size(); i++) {
			for (int n = 0; n < POINTS_PER_SHARD; n++) {
				ring.put(Hashing.MURMUR_HASH.hash("SHARD-" + i + "-NODE-" + n), shards.get(i));
			}
		}
	}

	public T getShardInfo(String key) {
		SortedMap<Long, T> tail = ring.tailMap(Hashing.MURMUR_HASH.hash(key));
		return tail.isEmpty() ? ring.firstEntry().getValue() : tail.get(tail.firstKey());
	}
}
