/*
 * Implements RedisClient on top of a JedisPool, wrapping each Redis command in an anonymous
 * RedisCommand whose execute makes exactly one Jedis call. RedisCommand.run borrows a connection
 * through getJedisWithRetry and runs execute. It gives the connection back in a finally block and
 * writes borrow and execute times to RedisLog.slowLog. A JedisConnectionException, whether raised
 * while borrowing or while running, sends the connection back as broken and repeats the whole
 * command, up to three attempts. Number overloads store the value's toString text, and several
 * generic Serializable overloads throw UnsupportedOperationException. pipelined works outside
 * RedisCommand, so it borrows a connection without command-level retry.
 */
package cn.zb.commons.redis;

import cn.zb.commons.util.ApiLogger;
import cn.zb.commons.util.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.SafeEncoder;

/**
 * Apart from the static retry count, its only state is the caller-supplied pool, which this class
 * never closes.
 */
public class JedisClient implements RedisClient {
	JedisPool jedisPool;
	/**
	 * Starting count for getJedisWithRetry, which allows this many retries after the first borrow,
	 * so four borrow attempts in all.
	 */
	private static int tryCount = 3;

	public JedisClient(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}

	@Override
	public boolean isAlive() {
		return false;
	}
	
	@Override
	public Boolean set(final String key, final byte[] value) {
		// The bytes are stored as they are, so values that are not UTF-8 read back unchanged.
		return new RedisCommand<Boolean>() {
			Boolean execute(Jedis jedis) {
				return "ok".equalsIgnoreCase(jedis.set(SafeEncoder.encode(key), value));
			}
		}.run(key);
	}

	@Override
	public Boolean set(final String key, final String value) {
		return new RedisCommand<Boolean>() {
			Boolean execute(Jedis jedis) {
				// The status reply is compared to "ok" ignoring case, so a normal "OK" gives true.
				return "ok".equalsIgnoreCase(jedis.set(key, value));
			}
		}.run(key);
	}
	
	@Override
	public Boolean setex(final String key, final int time, final String value) {
		return new RedisCommand<Boolean>() {
			Boolean execute(Jedis jedis) {
				// time is the expiry in seconds. Redis rejects a zero or negative time with an
				// error reply, which surfaces as a non-connection exception and is not retried.
				return "ok".equalsIgnoreCase(jedis.setex(key, time, value));
			}
		}.run(key);
	}

	/**
	 * Borrows one pooled connection and retries recursively while the borrow fails. With tryCount
	 * 3 the calls run 3, 2, 1, 0, and the call at 0 throws. Exceptions other than
	 * JedisConnectionException from getResource propagate at once.
	 */
	private Jedis getJedisWithRetry(int tryCount) {
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
		}
		
		// tryCount here is the parameter, which shadows the static field, so the decrement only
		// affects this chain of calls and the static value stays 3.
		if(jedis == null && tryCount > 0){
			tryCount--;
			return getJedisWithRetry(tryCount);
		}
		if(jedis == null){
			// runWithRetry's catch treats this like any other connection failure, so it uses up
			// one command attempt.
			throw new JedisConnectionException("redis connect exception : can not get available connect");
		}
		return jedis;
	}

	/**
	 * Each anonymous subclass captures its arguments as final locals and supplies execute. The
	 * outer class owns borrowing, releasing, retry and timing.
	 */
	abstract class RedisCommand<T> {
		/**
		 * Total attempts per command, not extra retries: runWithRetry throws as soon as the count
		 * reaches 0.
		 */
		private int retry = 3;

		abstract T execute(Jedis jedis);

		T run(String key) {
			return runWithRetry(key, retry);
		}

		/**
		 * Trace: called with 3, a connection failure recurses with 2, then 1. A third failure
		 * recurses with 0, which throws JedisConnectionException naming the configured count 3.
		 */
		T runWithRetry(String key, int retryCount) {
			if (retryCount <= 0) {
				throw new JedisConnectionException("service cannot use with retry count :" + retry);
			}
			Jedis client = null;
			long time1 = System.currentTimeMillis();
			long time2 = 0;
			long time3 = 0;
			try {
				// Borrowing sits inside the try, so a failed borrow also consumes a command
				// attempt. That allows up to 3 × 4 = 12 getResource calls before the command gives
				// up.
				client = getJedisWithRetry(tryCount);
				time2 = System.currentTimeMillis();
				// Only JedisConnectionException is retried. Any other exception from execute, such
				// as a server error reply, propagates after finally has returned the connection
				// with returnResource.
				T t = execute(client);
				time3 = System.currentTimeMillis();
				return t;
			} catch (JedisConnectionException e) {
				ApiLogger.error("redis with error :", e);
				if (client != null) {
					// The connection is given back as broken, not for reuse, because its socket
					// state is unknown after the failure.
					jedisPool.returnBrokenResource(client);
				}
				// Clearing the reference stops the finally block from also calling returnResource
				// on the connection just returned as broken.
				client = null;
				retryCount--;
				// This frame's finally runs only after the recursive attempt returns, so the
				// slow-log lines of the last attempt are printed before those of earlier ones.
				return runWithRetry(key, retryCount);
			} finally {
				if (client != null) {
					jedisPool.returnResource(client);
				}
				// The key only labels these log lines; it plays no part in which connection is
				// borrowed.
				RedisLog.slowLog("borrow redis client for key " + key, time2 - time1);
				RedisLog.slowLog("execute redis command for key " + key, time3 - time2);
			}
		}
		/**
		 * A byte key is decoded with SafeEncoder only to label the slow-log lines.
		 */
		T run(byte[] key){
			return runWithRetry(SafeEncoder.encode(key), retry);
		}
	}
	
	
	@Override
	public Boolean set(final String key, final Number value) {
		return new RedisCommand<Boolean>() {
			
			@Override
			Boolean execute(Jedis jedis) {
				// The number is stored as its toString text, so Integer 5 becomes "5" and Double
				// 3.0 becomes "3.0".
				return jedis.set(key, value.toString()).equalsIgnoreCase("ok")? true : false;
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Boolean set(final String key, T value) {
		return new RedisCommand<Boolean>() {
			@Override
			Boolean execute(Jedis jedis) {
				// The value's toString text is stored, not a serialized form. Unlike the other set
				// overloads, the reply is compared to "OK" case-sensitively.
				return StringUtils.equals("OK", jedis.set(key, value.toString()));
			}
		}.run(key);
	}

	@Override
	public String get(final String key) {
		return new RedisCommand<String>() {
			String execute(Jedis jedis) {
				return jedis.get(key);
			}
		}.run(key);
	}

	@Override
	public Boolean exists(final String key) {
		return new RedisCommand<Boolean>() {
			Boolean execute(Jedis jedis) {
				return jedis.exists(key);
			}
		}.run(key);
	}

	@Override
	public Long del(final String... keys) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				// The first key only labels the slow-log lines, so an empty keys array fails with
				// ArrayIndexOutOfBoundsException before Redis is contacted. The result is the
				// number of keys actually deleted.
				return jedis.del(keys);
			}
		}.run(keys[0]);
	}

	@Override
	public List<String> mget(final String... keys) {
		return new RedisCommand<List<String>>() {
			@Override
			List<String> execute(Jedis jedis) {
				// Values come back in key order, with null for each missing key. Empty varargs
				// fail on keys[0] as in del.
				return jedis.mget(keys);
			}
		}.run(keys[0]);
	}
	
	/**
	 * Pairs each key with the mget value at the same index, relying on mget returning one value
	 * per key in order. For keys ("a","b") with b absent the result is {a=value, b=null}. A key
	 * given twice becomes a single entry, and a null reply gives a null map.
	 */
	@Override
	public Map<String,String> mgetMap(final String... key){
		List<String> ret = this.mget(key);
		Map<String,String> map = null;
		if(null != ret){
			map = new HashMap<String,String>();
			for(int i=0;i<key.length;i++){
				map.put(key[i], ret.get(i));
			}
		}
		return map;
	}
	

	@Override
	public Boolean mset(Map<byte[], byte[]> keyValueMap) {
		// Redis refuses an MSET without pairs; there is nothing to set.
		if (keyValueMap.isEmpty()) {
			return true;
		}
		// The map is flattened to key1, value1, key2, value2, so two entries give an array of
		// length 4. The first key, at index 0, labels the slow log.
		final byte[][] bkeysvalues = new byte[keyValueMap.size() * 2][];
		int i = 0;
		for (Map.Entry<byte[], byte[]> e : keyValueMap.entrySet()) {
			bkeysvalues[i++] = e.getKey();
			bkeysvalues[i++] = e.getValue();
		}
		return new RedisCommand<Boolean>() {
			@Override
			Boolean execute(Jedis jedis) {
				return "OK".equalsIgnoreCase(jedis.mset(bkeysvalues));
			}
		}.run(bkeysvalues[0]);
	}

	@Override
	public Long decrBy(final String key, final long integer) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.decrBy(key, integer);
			}
		}.run(key);
	}

	@Override
	public Long decr(final String key) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.decr(key);
			}
		}.run(key);
	}

	@Override
	public Long incrBy(final String key, final long integer) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				// A value that is not an integer makes Redis answer with an error, which is not a
				// connection failure, so it is not retried.
				return jedis.incrBy(key, integer);
			}
		}.run(key);
	}

	@Override
	public Long incr(final String key) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.incr(key);
			}
		}.run(key);
	}
	
	
	@Override
	public Boolean hexists(final String key, final String field) {
		return new RedisCommand<Boolean>() {
			@Override
			Boolean execute(Jedis jedis) {
				return jedis.hexists(key, field);
			}
		}.run(key);
	}

	@Override
	public Boolean hdel(final String key, final String field) {
		return new RedisCommand<Boolean>() {

			@Override
			Boolean execute(Jedis jedis) {
				// HDEL replies with the number of fields removed, so true means the field existed
				// and was deleted.
				return jedis.hdel(key, field) > 0;
			}
		}.run(key);
	}

	@Override
	public Long hset(final String key, final String field, final String value) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				// Redis answers 1 when the field is new and 0 when an existing field was
				// overwritten.
				return jedis.hset(key, field, value);
			}
		}.run(key);
	}

	@Override
	public Long hset(String key, String field, Number value) {
		// toString yields a String, so the String overload is chosen here rather than the generic
		// Serializable one that throws.
		return hset(key, field, value.toString());
	}

	@Override
	public <T extends Serializable> Long hset(String key, String field, T value) {
		throw new UnsupportedOperationException("unsupport method, should use String value instead");
	}

	@Override
	public String hget(final String key, final String field) {
		return new RedisCommand<String>() {
			@Override
			String execute(Jedis jedis) {
				return jedis.hget(key, field);
			}
		}.run(key);
	}

	@Override
	public Boolean hmset(final String key, final Map<String, String> keyValueMap) {
		return new RedisCommand<Boolean>() {

			@Override
			Boolean execute(Jedis jedis) {
				// The status reply is compared to "ok" ignoring case, so a normal "OK" gives true.
				return jedis.hmset(key, keyValueMap).equalsIgnoreCase("ok") ? Boolean.TRUE : Boolean.FALSE;
			}
		}.run(key);
	}

	@Override
	public List<String> hmget(final String key, final String... fields) {
		return new RedisCommand<List<String>>() {
			@Override
			List<String> execute(Jedis jedis) {
				// Values follow the order of fields, with null for each field not in the hash.
				return jedis.hmget(key, fields);
			}
		}.run(key);
	}

	@Override
	public Long hincrBy(final String key, final String field, final long value) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				// A missing field counts as 0 before the increment, so hincrBy on an absent field
				// returns value itself.
				return jedis.hincrBy(key, field, value);
			}
		}.run(key);
	}

	@Override
	public Long hlen(final String key) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.hlen(key);
			}
		}.run(key);
	}

	@Override
	public Set<String> hkeys(final String key) {
		return new RedisCommand<Set<String>>() {
			@Override
			Set<String> execute(Jedis jedis) {
				return jedis.hkeys(key);
			}
		}.run(key);
	}
	
	@Override
	public List<String> hvals(final String key) {
		return new RedisCommand<List<String>>() {
			@Override
			List<String> execute(Jedis jedis) {
				return jedis.hvals(key);
			}
		}.run(key);
	}

	@Override
	public Map<String, String> hgetAll(final String key) {
		return new RedisCommand<Map<String, String>>() {
			@Override
			Map<String, String> execute(Jedis jedis) {
				return jedis.hgetAll(key);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final byte[] value) {
		// Stored byte for byte, as in set(String, byte[]).
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				return jedis.rpush(SafeEncoder.encode(key), value);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final String string) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.rpush(key, string);
			}
		}.run(key);
	}

	@Override
	public Long lpush(final String key, final String string) {
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				return jedis.lpush(key, string);
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Long rpush(String key, T value) {
		throw new UnsupportedOperationException("unsupport method, should use String value instead");
	}

	@Override
	public Long lpush(final String key, final byte[] value) {
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				// Like rpush(String, byte[]), the bytes go to Redis unchanged and only the key is
				// encoded.
				return jedis.lpush(SafeEncoder.encode(key), value);
			}
		}.run(key);
	}
	@Override
	public Long lpush(String key, Number value) {
		// Resolves to the String overload, not the throwing generic one, because the argument is a
		// String.
		return lpush(key, value.toString());
	}

	@Override
	public <T extends Serializable> Long lpush(final String key, final T value) {
		throw new UnsupportedOperationException("unsupport method, should use String value instead");
	}

	@Override
	public String lpop(final String key) {
		return new RedisCommand<String>() {
			String execute(Jedis jedis) {
				// Returns null when the list is empty or the key is absent.
				return jedis.lpop(key);
			}
		}.run(key);
	}

	@Override
	public String rpop(final String key) {
		return new RedisCommand<String>() {
			String execute(Jedis jedis) {
				return jedis.rpop(key);
			}
		}.run(key);
	}

	@Override
	public Long sadd(final String key, final String member) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.sadd(key, member);
			}
		}.run(key);
	}

	@Override
	public Long llen(final String key) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.llen(key);
			}
		}.run(key);
	}

	@Override
	public List<String> lrange(final String key, final int start, final int end) {
		return new RedisCommand<List<String>>() {
			@Override
			List<String> execute(Jedis jedis) {
				// Both bounds are inclusive and negative indexes count from the tail, so (0, -1)
				// returns the whole list.
				return jedis.lrange(key, start, end);
			}
		}.run(key);
	}

	@Override
	public String lindex(final String key, final int index) {
		return new RedisCommand<String>() {
			String execute(Jedis jedis) {
				return jedis.lindex(key, index);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final Number value) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.rpush(key, value.toString());
			}
		}.run(key);
	}

	@Override
	public Boolean ltrim(final String key, final int start, final int end) {
		return new RedisCommand<Boolean>() {

			@Override
			Boolean execute(Jedis jedis) {
				// Keeps only the elements from start to end inclusive, with the same index rules
				// as lrange.
				String result = jedis.ltrim(key, start, end);
				return result.equalsIgnoreCase("ok");
			}
		}.run(key);
	}

	@Override
	public Boolean lset(final String key, final int index, final byte[] value) {
		return new RedisCommand<Boolean>() {
			Boolean execute(Jedis jedis) {
				// An index outside the list gives an error reply, which is not a connection
				// failure and is not retried.
				return "ok".equalsIgnoreCase(jedis.lset(SafeEncoder.encode(key), index, value));
			}
		}.run(key);
	}
	
	@Override
	public Boolean lset(String key, int index, Number value) {
		return lset(key, index, value.toString());
	}

	@Override
	public <T extends Serializable> Boolean lset(String key, int index, T value) {
		throw new UnsupportedOperationException("unsupport method, should use String value instead");
	}

	@Override
	public Long lrem(final String key, final int count, final byte[] value) {
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				// count > 0 removes matches from the head, count < 0 from the tail, and 0 removes
				// all of them. For example, count 2 removes the first two matches.
				return jedis.lrem(SafeEncoder.encode(key), count, value);
			}
		}.run(key);
	}
	
	@Override
	public Long lrem(String key, int count, Number value) {
		return lrem(key, count, value.toString());
	}

	@Override
	public <T extends Serializable> Long lrem(String key, int count, T value) {
		throw new UnsupportedOperationException("unsupport method, should use String value instead");
	}


	@Override
	public Boolean lset(final String key, final int index, final String value) {
		return new RedisCommand<Boolean>() {
			@Override
			Boolean execute(Jedis jedis) {
				return jedis.lset(key, index, value).equalsIgnoreCase("ok") ? true : false;
			}
		}.run(key);
	}

	@Override
	public Long lrem(final String key, final int count, final String value) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.lrem(key, count, value);
			}
		}.run(key);
	}

	@Override
	public byte[] spop(final byte[] key) {
		return new RedisCommand<byte[]>() {
			byte[] execute(Jedis jedis) {
				// The byte key goes through run(byte[]), which decodes it only for the log label.
				return jedis.spop(key);
			}
		}.run(key);
	}

	@Override
	public Long scard(final byte[] key) {
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				return jedis.scard(key);
			}
		}.run(key);
	}

	@Override
	public String spop(final String key) {
		return new RedisCommand<String>() {
			String execute(Jedis jedis) {
				return jedis.spop(key);
			}
		}.run(key);
	}
	
	@Override
	public Long scard(final String key) {
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				return jedis.scard(key);
			}
		}.run(key);
	}

	@Override
	public Set<String> smembers(final String key) {
		return new RedisCommand<Set<String>>() {
			Set<String> execute(Jedis jedis) {
				return jedis.smembers(key);
			}
		}.run(key);
	}

	@Override
	public Long srem(final String key, final String member) {
		return new RedisCommand<Long>() {
			Long execute(Jedis jedis) {
				return jedis.srem(key, member);
			}
		}.run(key);
	}

	@Override
	public Boolean sismember(final String key, final String member) {
		return new RedisCommand<Boolean>() {
			
			@Override
			Boolean execute(Jedis jedis) {
				// Checks whether member is in the set stored at key.
				return jedis.sismember(key, member);
			}
		}.run(key);
	}
	
	@Override
	public Long zadd(final String key, final double score, final String member) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.zadd(key, score, member);
			}
		}.run(key);
	}

	@Override
	public Long zadd(final String key, final Map<String, Double> scoreMembers) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				// Each map entry is member to score. The result counts only members newly added,
				// not those whose score changed.
				return jedis.zadd(key, scoreMembers);
			}
		}.run(key);
	}

	@Override
	public Set<String> zrange(final String key, final int start, final int end) {
		return new RedisCommand<Set<String>>() {
			@Override
			Set<String> execute(Jedis jedis) {
				return jedis.zrange(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Long zrem(final String key, final String member) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.zrem(key, member);
			}
		}.run(key);
	}

	@Override
	public Long zrank(final String key, final String member) {
		return new RedisCommand<Long>() {
			
			@Override
			Long execute(Jedis jedis) {
				// Ranks start at 0 for the lowest score; an absent member gives null.
				return jedis.zrank(key, member);
			}
		}.run(key);
	}

	@Override
	public Long zremrangeByScore(final String key, final double start, final double end) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				// Both score bounds are inclusive, so (1, 3) also removes members scored exactly 1
				// or 3.
				return jedis.zremrangeByScore(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Long zcard(final String key) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.zcard(key);
			}
		}.run(key);
	}

	@Override
	public Long expire(final String key, final int seconds) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				// Redis answers 1 when the timeout was set and 0 when the key does not exist.
				return jedis.expire(key, seconds);
			}
		}.run(key);
	}

	@Override
	public Double zscore(final String key, final String member) {
		return new RedisCommand<Double>() {
			@Override
			Double execute(Jedis jedis) {
				return jedis.zscore(key, member);
			}
		}.run(key);
	}

	@Override
	public double zincrby(final String key, final double score, final String member) {
		return new RedisCommand<Double>() {
			@Override
			Double execute(Jedis jedis) {
				// The Double reply is unboxed into the primitive return type, which is the
				// member's new score.
				return jedis.zincrby(key, score, member);
			}
		}.run(key);
	}

	@Override
	public Long zrevrank(final String key, final String member) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.zrevrank(key, member);
			}
		}.run(key);
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(final String key, final int start, final int end) {
		return new RedisCommand<Set<Tuple>>() {

			@Override
			Set<Tuple> execute(Jedis jedis) {
				// Ordered from highest score to lowest, with rank 0 being the top member.
				return jedis.zrevrangeWithScores(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Set<Tuple> zrangeWithScores(final String key, final int start, final int end) {
		return new RedisCommand<Set<Tuple>>() {
			@Override
			Set<Tuple> execute(Jedis jedis) {
				return jedis.zrangeWithScores(key, start, end);
			}
		}.run(key);
	}
	
	@Override
	public Set<String> zrevrange(final String key, final int start, final int end){
		return new RedisCommand<Set<String>>() {
			
			@Override
			Set<String> execute(Jedis jedis) {
				return jedis.zrevrange(key, start,end);
			}
		}.run(key);
	}
	
	@Override
	public Long zcount(final String key, final double min, final double max){
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.zcount(key, min, max);
			}
		}.run(key);
	}
	
	@Override
	public Set<String> zrangeByScore(final String key,final double min,final double max){
		return new RedisCommand<Set<String>>() {

			@Override
			Set<String> execute(Jedis jedis) {
				return jedis.zrangeByScore(key, min, max);
			}
		}.run(key);
	}

	@Override
	public Long lpush(final String key, final Collection<String> values) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				// LPUSH inserts each value at the head in turn, so the collection [a, b, c] ends
				// up at the front of the list as c, b, a. An empty collection makes Redis answer
				// with an error.
				return jedis.lpush(key,values.toArray(new String[values.size()]));
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final Collection<String> values) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				// RPUSH appends in iteration order, so [a, b, c] ends the list as a, b, c.
				return jedis.rpush(key,values.toArray(new String[values.size()]));
			}
		}.run(key);
	}

	@Override
	public Long hset(final byte[] key, final byte[] field, final byte[] value) {
		return new RedisCommand<Long>() {
			@Override
			Long execute(Jedis jedis) {
				return jedis.hset(key, field , value);
			}}.run(key);
	}

	@Override
	public Long hset(String key, String field, byte[] value) {
		// Key and field are encoded as UTF-8 bytes, and the value bytes are passed on unchanged to
		// the byte overload.
		return hset(SafeEncoder.encode(key), SafeEncoder.encode(field), value);
	}

	@Override
	public byte[] hget(final byte[] key, final byte[] field) {
		return new RedisCommand<byte[]>() {
			@Override
			byte[] execute(Jedis jedis) {
				// The byte key goes through run(byte[]), which decodes it only for the log label.
				return jedis.hget(key, field);
			}}.run(key);
	}

	@Override
	public Boolean hmset(final byte[] key, final Map<byte[], byte[]> keyValueMap) {
		return new RedisCommand<Boolean>() {
			
			@Override
			Boolean execute(Jedis jedis) {
				return jedis.hmset(key, keyValueMap).equalsIgnoreCase("ok") ? true : false;
			}
		}.run(key);
	}

	@Override
	public Map<byte[], byte[]> hgetAll(final byte[] key) {
		return new RedisCommand<Map<byte[], byte[]>>() {
			
			@Override
			Map<byte[], byte[]> execute(Jedis jedis) {
				return jedis.hgetAll(key);
			}
		}.run(key);
	}

	@Override
	public List<byte[]> lrange(final byte[] key, final int start, final int end) {
		return new RedisCommand<List<byte[]>>(){
			@Override
			List<byte[]> execute(Jedis jedis) {
				return jedis.lrange(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Long sadd(final byte[] key, final byte[] member) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.sadd(key, member);
			}
		}.run(key);
	}

	@Override
	public Long srem(final byte[] key, final byte[] member) {
		return new RedisCommand<Long>() {

			@Override
			Long execute(Jedis jedis) {
				return jedis.srem(key, member);
			}
		}.run(key);
	}

	@Override
	public Pipeline pipelined(final String key) {
		// The connection stays borrowed until the pipeline is synced or closed; see PooledPipeline.
		final Jedis jedis = getJedisWithRetry(tryCount);
		return new PooledPipeline(jedis.getClient(), jedis::close);
	}

	@Override
	public boolean setnx(final String key, final String value) {
		return new RedisCommand<Boolean>() {
			
			@Override
			Boolean execute(Jedis jedis) {
				Long one = Long.valueOf(1);
				// SETNX answers 1 only when the key was absent and is now set, so false means an
				// existing value was left unchanged.
				return one.equals(jedis.setnx(key, value));
			}
		}.run(key);
	}

}
