/*
 * Declares the Redis operations the rest of the program calls: plain string and counter commands,
 * plus hash, list, sorted-set and set commands, key expiry and pipelining. Most writes come in
 * overloads for byte[], String, Number and any Serializable value, so callers can pass values
 * without converting them first. Sets, deletes and counters take String keys, and some hash, list
 * and set commands also have raw byte[] forms. The sorted-set range calls return Jedis Tuple
 * values, which carry each member together with its score.
 */
package cn.zb.commons.redis;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Tuple;

/**
 * Results are wrapped types except for isAlive, setnx and zincrby, which return primitives, so
 * only those three can never hand back null.
 */
public interface RedisClient  {
	
	public boolean isAlive();
	
	/**
	 * Java overload resolution sends String, Number and byte[] arguments to their own overloads at
	 * compile time; the generic Serializable overload only receives other Serializable types.
	 */
	public Boolean set(String key, byte[] value);

	public Boolean set(String key, String value);
	
	public Boolean set(String key, Number value);
	
	public <T extends Serializable> Boolean set(String key, T value);
	
	public Boolean setex(String key, int seconds, String value);

	public boolean setnx(String key, String value);

	public String get(String key);
	
	public Boolean exists(String key);

	public Long del(String... keys);

	public List<String> mget(String... keys);

	/**
	 * Returns a map instead of a list, so callers can look values up by key rather than by
	 * position in the key array.
	 */
	public Map<String, String> mgetMap(String... keys);
	
	/**
	 * Keys are byte[], which use identity equals and hashCode, so two arrays with equal contents
	 * count as two different entries in this map.
	 */
	public Boolean mset(Map<byte[], byte[]> map);

	public Long decrBy(String key, long decrement);

	public Long decr(String key);

	public Long incrBy(String key, long increment);

	public Long incr(String key);

	
	public Boolean hexists(final String key, final String field);
	
	public Long hset(final byte[] key, final byte[] field, final byte[] value);
	
	public Long hset(final String key, final String field, final byte[] value);
	
	public Long hset(final String key, final String field, final String value);

	public Long hset(final String key, final String field, final Number value);
	
	public <T extends Serializable> Long hset(final String key, final String field, final T value);

	public byte[] hget(final byte[] key, final byte[] field);

	public String hget(final String key, final String field);
	
	public Boolean hmset(byte[] key,Map<byte[], byte[]> hash);

	public Boolean hmset(String key, Map<String, String> hash);

	public List<String> hmget(String key, String... fields);
	
	public Long hincrBy(String key,String field,long value);
	
	public Boolean hdel(final String key, final String field);

	public Long hlen(String key);

	public Set<String> hkeys(String key);

	public List<String> hvals(String key);
	
	/**
	 * The returned map has byte[] keys, so looking a field up with a newly built array will not
	 * find it; callers have to iterate the entries.
	 */
	public Map<byte[], byte[]> hgetAll(final byte[] key);
	
	public Map<String, String> hgetAll(final String key);
	
	public Long rpush(String key, byte[] value);
	
	public Long rpush(String key, String value);
	
	public Long rpush(String key, Number value);

	public <T extends Serializable> Long rpush(String key, T value);
	
	public Long lpush(String key, byte[] value);
	
	public Long lpush(String key, String value);
	
	/**
	 * Pushes a whole collection in one call, in contrast to the single-value overloads around it.
	 */
	public Long lpush(String key, Collection<String> values);

	public Long rpush(String key, Collection<String> values);
	
	public Long lpush(String key, Number value);

	public <T extends Serializable> Long lpush(String key, T value);

	public String lpop(String key);
	
	public String rpop(String key);
	
	public Long llen(String key);
	
	public List<byte[]> lrange(final byte[] key, final int start, final int end);
	
	public List<String> lrange(final String key, final int start, final int end);
	
	public Boolean ltrim(String key, int start, int end);

	public String lindex(String key, int index);
	
	public Boolean lset(String key, int index , byte[] value);

	public Boolean lset(String key, int index , String value);
	
	public Boolean lset(String key, int index , Number value);
	
	public<T extends Serializable> Boolean lset(String key, int index , T value);

	public Long lrem(String key, int count,byte[] value);
	
	public Long lrem(String key, int count,String value) ;
	
	public Long lrem(String key, int count,Number value);

	public<T extends Serializable> Long lrem(String key, int count,T value);

	public Long zadd(String key,double score,String member) ;

	public Long zadd(String key,Map<String, Double> scoreMembers);

	public Long zrem(String key,String member);

	public Long zrank(String key,String member) ;

	public Long zremrangeByScore(String key, double min, double max);

	public double zincrby(String key, double increment, String member) ;

	public Set<String> zrange(String key,int start,int end);

	public Double zscore(String key,String member);
	
	public Set<String> zrangeByScore(final String key, final double min,final double max);
	
	public Long zrevrank(String key,String member);

	public Set<String> zrevrange(final String key, final int start, final int end);

	/**
	 * Each Tuple pairs a member with its score, so callers get the ordering and the scores from a
	 * single call.
	 */
	public Set<Tuple> zrangeWithScores(String key, int start, int end) ;
	
	public Set<Tuple> zrevrangeWithScores(String key, int start, int end) ;
	
	public Long zcount(String key, double min, double max);
	
	public Long sadd(final byte[] key, final byte[] member);

	public Long sadd(final String key, final String member);

	public Long srem(final byte[] key, final byte[] member);

	public Long srem(final String key, final String member) ;
	
	public byte[] spop(final byte[] key);

	public String spop(final String key);
	
	public Long scard(final byte[] key);

	public Long scard(final String key);
	
	public Set<String> smembers(String key);
	
	public Boolean sismember(String key, String member);
	
	public Long zcard(final String key);
	
	/**
	 * Takes the expiry in seconds as an int, like setex.
	 */
	public Long expire(String key,int exp);
	/**
	 * Returns a Jedis Pipeline, on which commands are queued and then sent together.
	 */
	public Pipeline pipelined (String key);
}
