/*
 * Maps the RedisClient operations onto a ShardedJedisPool, where ShardedJedis routes each key to
 * the shard it hashes to. Most operations wrap one ShardedJedis call in an anonymous RedisCommand.
 * Its run method borrows a connection through getJedisWithRetry, executes the call and hands the
 * connection back to the pool. Connection failures are retried at two levels: borrowing is retried
 * by recursion in getJedisWithRetry, and runWithRetry repeats the whole command, returning failed
 * connections as broken. String values go to Jedis unchanged, byte-array variants encode the key
 * with SafeEncoder, and Number values are sent through toString. pipelined borrows a connection
 * outside RedisCommand and leaves its release to the returned pipeline.
 */
package cn.zb.commons.redis;

import cn.zb.commons.redis.balancer.JedisPort;
import cn.zb.commons.util.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Pipeline;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.SafeEncoder;

public class ShardedJedisClient implements RedisClient {
    /**
     * Shared by all instances; each failed attempt in runWithRetry is logged here with its
     * exception before the retry.
     */
    private static Logger logger = LoggerFactory.getLogger(JedisPort.class);
    /**
     * The pool every command borrows from. A borrowed ShardedJedis goes back through
     * returnResource after a normal finish, or through returnBrokenResource after a connection
     * failure.
     */
    ShardedJedisPool jedisPool;
    /**
     * Number of extra borrow attempts getJedisWithRetry makes after the first. With 3, getResource
     * can be called up to four times before the call gives up.
     */
    private static int tryCount = 3;

    /**
     * The pool is stored unchecked, so a null pool only shows up as a NullPointerException from
     * getResource on the first command, which no catch here handles.
     */
    public ShardedJedisClient(ShardedJedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public Boolean set(final String key, final byte[] value) {
        // The bytes are stored as they are, so values that are not UTF-8 come back unchanged.
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis jedis) {
                // SafeEncoder turns the key into bytes so the binary set overload can take the raw
                // value. The reply is compared to ok ignoring case, so a null or any other reply
                // gives false instead of throwing.
                return "ok".equalsIgnoreCase(jedis.set(SafeEncoder.encode(key), value));
            }
        }.run(key);
    }

    @Override
    public Boolean set(final String key, final String value) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis jedis) {
                return "ok".equalsIgnoreCase(jedis
                        .set(key, value));
            }
        }.run(key);
    }

    @Override
    public Boolean setex(final String key, final int time, final String value) {
        return (new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis jedis) {
                // time is the expiry in seconds, as Redis SETEX takes it. Value and expiry are set
                // in one command, so the key never exists without its timeout.
                return "ok".equalsIgnoreCase(jedis
                        .setex(key, time, value));
            }
        }).run(key);
    }

    /**
     * The parameter shadows the static field, so the decrements below change only this call's
     * copy. Each failed borrow recurses with one less. Traced with 3: borrows at 3, 2, 1 and 0 all
     * fail, and the fourth failure throws.
     */
    private ShardedJedis getJedisWithRetry(int tryCount) {
        ShardedJedis jedis = null;
        try {
            jedis = jedisPool.getResource();
        } catch (JedisConnectionException e) {
            // 如果抛出异常，jedis应该是broken状态。通知回池，防止数量不够
            if (jedis != null) {
                jedisPool.returnBrokenResource(jedis);
                jedis = null;
            }
        }
        // Retry only while a count remains. With the count at zero and still no connection, the
        // else branch throws instead of recursing.
        if (jedis == null && tryCount > 0) {
            tryCount--;
            return getJedisWithRetry(tryCount);
        } else {
            if (jedis == null) {
                // This is itself a JedisConnectionException, so inside runWithRetry it is caught
                // and counts as one failed command attempt. Three attempts of four borrows each
                // allow up to twelve getResource calls before the caller sees an exception.
                throw new JedisConnectionException(
                        "redis connect exception : can not get available connect");
            }
            return jedis;
        }
    }


    /**
     * Template for one Redis call. Subclasses supply only execute, while run handles borrowing,
     * retrying and returning the connection. The class is inner rather than static so that it can
     * reach the enclosing client's pool.
     */
    abstract class RedisCommand<T> {
        /**
         * Number of command attempts. Each anonymous command gets its own copy, so one command's
         * failures never reduce another's budget.
         */
        private int retry = 3;

        abstract T execute(ShardedJedis sharededJedis);

        T run(String key) {
            // The String key is encoded with SafeEncoder so that both run overloads share the same
            // byte-array retry path.
            byte[] bytes = SafeEncoder.encode(key);
            return runWithRetry(bytes, retry);
        }

        /**
         * Recursive attempt loop. A call with retryCount 3 tries at 3, 2 and 1, and the call made
         * with 0 throws. The message reports the starting retry value, not the remaining count.
         */
        T runWithRetry(byte[] k, int retryCount){
            if (retryCount <= 0) {
                throw new JedisConnectionException("service cannot use with retry count :" + retry);
            }
            ShardedJedis client = null;
            try {
                // Uses the static tryCount, so every command attempt starts with the full borrow
                // budget.
                client = getJedisWithRetry(tryCount);
                // The finally block runs after execute has produced its value, so the connection
                // is back in the pool before the caller gets the result. Other exceptions, such as
                // a wrong-type reply error, are not caught and are not retried; the finally block
                // returns that connection normally.
                return execute(client);
            } catch (JedisConnectionException e) {
                logger.error("redis with error :", e);
                if (client != null) {
                    // A connection that failed is handed back as broken, so the pool can discard
                    // it instead of lending it out again.
                    jedisPool.returnBrokenResource(client);
                }
                // Clearing client keeps the finally block from also calling returnResource on the
                // connection that was just returned as broken.
                client = null;
                --retryCount;
                // The retry runs inside this catch block, so each attempt adds one stack frame;
                // depth is bounded by retry. The whole execute body is repeated, including any
                // work the failed attempt already did.
                return runWithRetry(k, retryCount);
            } finally {
                // Reached after success and after uncaught non-connection exceptions alike. Either
                // way the healthy connection returns to the pool exactly once.
                if (client != null) {
                    jedisPool.returnResource(client);
                }
            }

        }

        /**
         * Entry point for the byte-array key overloads, which already hold encoded bytes.
         */
        T run(byte[] k) {
            return runWithRetry(k, retry);
        }
    }

    @Override
    public Boolean set(final String key, final Number value) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                // The number is stored as its toString text. For example, a Double 2.0 is stored
                // as 2.0, so a later INCR on that key fails on the server because the value is not
                // an integer.
                return sharededJedis
                        .set(key, value.toString()).equalsIgnoreCase("ok");

            }
        }.run(key);
    }

    @Override
    public <T extends Serializable> Boolean set(final String key, final T value) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                // Stores value.toString(), not a serialized form. The reply is checked through the
                // project's StringUtils.equals against OK.
                return StringUtils.equals("OK", sharededJedis
                        .set(key, value.toString()));
            }
        }.run(key);
    }


    @Override
    public String get(final String key) {
        return new RedisCommand<String>() {
            String execute(ShardedJedis sharededJedis) {
                // Jedis returns null for a missing key, and that null passes straight through to
                // the caller.
                return sharededJedis.get(key);
            }
        }.run(key);
    }


    @Override
    public Boolean exists(final String key) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                return sharededJedis.exists(key);
            }
        }.run(key);
    }


    @Override
    public Long del(final String... keys) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // Sends one DEL per key, and ShardedJedis routes each one to its own shard. The
                // sum counts only keys that existed; for keys a, b, c where only b exists, the
                // result is 0 + 1 + 0 = 1. After a connection failure the whole loop reruns, and
                // keys already removed then count 0.
                long num = 0;
                for (String key : keys) {
                    num = num + sharededJedis.del(key);
                }
                return num;
            }
        }.run(keys[0]);
    }

    @Override
    public List<String> mget(String... keys) {
        return null;
    }

    @Override
    public Map<String, String> mgetMap(String... key) {
        return null;
    }

    @Override
    public Boolean mset(Map<byte[], byte[]> keyValueMap) {
        return null;
    }


    @Override
    public Long decrBy(final String key, final long integer) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // Redis treats a missing key as 0 before applying the delta, so decrBy 5 on an
                // absent key returns -5.
                return sharededJedis.decrBy(key, integer);
            }
        }.run(key);
    }


    @Override
    public Long decr(final String key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.decr(key);
            }
        }.run(key);
    }


    @Override
    public Long incrBy(final String key, final long integer) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.incrBy(key, integer);
            }
        }.run(key);
    }


    @Override
    public Long incr(final String key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.incr(key);
            }
        }.run(key);
    }


    @Override
    public Boolean hexists(final String key, final String field) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                return sharededJedis.hexists(key, field);
            }
        }.run(key);

    }

    @Override
    public Boolean hdel(final String key, final String field) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                // HDEL returns the number of fields removed, so a missing field gives 0 and
                // therefore false.
                return sharededJedis.hdel(key, field) > 0;
            }
        }.run(key);
    }


    @Override
    public Long hset(final String key, final String field, final String value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.hset(key, field, value);
            }
        }.run(key);
    }


    @Override
    public Long hset(String key, String field, Number value) {
        // Converts the number to text and reuses the String overload, which takes the same retry
        // path.
        return hset(key, field, value.toString());
    }

    @Override
    public <T extends Serializable> Long hset(String key, String field, T value) {
        return null;
    }

    @Override
    public String hget(final String key, final String field) {
        return new RedisCommand<String>() {
            String execute(ShardedJedis sharededJedis) {
                return sharededJedis.hget(key, field);
            }
        }.run(key);
    }


    @Override
    public Boolean hmset(final String key, final Map<String, String> keyValueMap) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                // The reply is compared to ok ignoring case, matching the single-value set
                // methods.
                return sharededJedis.hmset(key, keyValueMap)
                        .equalsIgnoreCase("ok");
            }
        }.run(key);
    }


    @Override
    public List<String> hmget(final String key, final String... fields) {
        return new RedisCommand<List<String>>() {
            List<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.hmget(key, fields);
            }
        }.run(key);
    }


    @Override
    public Long hincrBy(final String key, final String field, final long value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.hincrBy(key, field, value);
            }
        }.run(key);
    }


    @Override
    public Long hlen(final String key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.hlen(key);
            }
        }.run(key);
    }


    @Override
    public Set<String> hkeys(final String key) {
        return new RedisCommand<Set<String>>() {
            Set<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.hkeys(key);
            }
        }.run(key);
    }


    @Override
    public List<String> hvals(final String key) {
        return new RedisCommand<List<String>>() {
            List<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.hvals(key);
            }
        }.run(key);
    }


    @Override
    public Map<String, String> hgetAll(final String key) {
        return new RedisCommand<Map<String, String>>() {
            Map<String, String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.hgetAll(key);
            }
        }.run(key);
    }


    @Override
    public Long rpush(final String key, final byte[] value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // Binary variant: the key is encoded here while the value bytes are pushed
                // unchanged.
                return sharededJedis.rpush(SafeEncoder.encode(key), value);
            }
        }.run(key);
    }


    @Override
    public Long rpush(final String key, final String string) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.rpush(key, string);
            }
        }.run(key);
    }


    @Override
    public Long lpush(final String key, final String string) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.lpush(key, string);
            }
        }.run(key);
    }


    @Override
    public <T extends Serializable> Long rpush(final String key, final T value) {
        return null;
    }


    @Override
    public Long lpush(final String key, final byte[] value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.lpush(SafeEncoder.encode(key), value);
            }
        }.run(key);
    }


    @Override
    public Long lpush(String key, Number value) {
        // Delegates to lpush(String, String) with the number's toString text.
        return lpush(key, value.toString());
    }


    @Override
    public <T extends Serializable> Long lpush(String key, T value) {
        return null;
    }


    @Override
    public String lpop(final String key) {
        return new RedisCommand<String>() {
            String execute(ShardedJedis sharededJedis) {
                return sharededJedis.lpop(key);
            }
        }.run(key);
    }


    @Override
    public String rpop(final String key) {
        return new RedisCommand<String>() {
            String execute(ShardedJedis sharededJedis) {
                return sharededJedis.rpop(key);
            }
        }.run(key);
    }


    @Override
    public Long sadd(final String key, final String member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.sadd(key, member);
            }
        }.run(key);
    }


    @Override
    public Long llen(final String key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.llen(key);
            }
        }.run(key);
    }


    @Override
    public List<String> lrange(final String key, final int start, final int end) {
        return new RedisCommand<List<String>>() {
            List<String> execute(ShardedJedis sharededJedis) {
                // start and end are inclusive, and negative indexes count from the tail, so 0 and
                // -1 return the whole list.
                return sharededJedis.lrange(key, start, end);
            }
        }.run(key);
    }


    @Override
    public String lindex(final String key, final int index) {
        return new RedisCommand<String>() {
            String execute(ShardedJedis sharededJedis) {
                return sharededJedis.lindex(key, index);
            }
        }.run(key);
    }


    @Override
    public Long rpush(final String key, final Number value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.rpush(key, value.toString());
            }
        }.run(key);
    }


    @Override
    public Boolean ltrim(final String key, final int start, final int end) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                String result = sharededJedis.ltrim(key, start, end);
                // LTRIM keeps only the inclusive range start..end and removes the rest of the
                // list.
                return result.equalsIgnoreCase("ok");
            }
        }.run(key);
    }


    @Override
    public Boolean lset(final String key, final int index, final byte[] value) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                return "ok".equalsIgnoreCase(sharededJedis.lset(SafeEncoder.encode(key), index, value));
            }
        }.run(key);
    }


    @Override
    public Boolean lset(String key, int index, Number value) {
        // The toString text selects the lset(String, int, String) overload below.
        return lset(key, index, value.toString());
    }


    @Override
    public <T extends Serializable> Boolean lset(String key, int index,
                                                 T value) {
        return null;
    }


    @Override
    public Long lrem(final String key, final int count, final byte[] value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.lrem(SafeEncoder.encode(key), count, value);
            }
        }.run(key);
    }


    @Override
    public Long lrem(String key, int count, Number value) {
        // The toString text selects the lrem(String, int, String) overload. A positive count
        // removes matches from the head, a negative count removes them from the tail, and 0
        // removes all of them.
        return lrem(key, count, value.toString());
    }


    @Override
    public <T extends Serializable> Long lrem(String key, int count, T value) {
        return null;
    }


    @Override
    public Boolean lset(final String key, final int index, final String value) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                return sharededJedis.lset(key, index, value)
                        .equalsIgnoreCase("ok");
            }
        }.run(key);
    }


    @Override
    public Long lrem(final String key, final int count, final String value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.lrem(key, count, value);
            }
        }.run(key);
    }


    @Override
    public byte[] spop(final byte[] key) {
        return new RedisCommand<byte[]>() {
            byte[] execute(ShardedJedis sharededJedis) {
                // The key is already bytes, so run(byte[]) is used and no encoding happens here.
                return sharededJedis.spop(key);
            }
        }.run(key);
    }


    @Override
    public Long scard(final byte[] key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.scard(key);
            }
        }.run(key);
    }


    @Override
    public String spop(final String key) {
        return new RedisCommand<String>() {
            String execute(ShardedJedis sharededJedis) {
                return sharededJedis.spop(key);
            }
        }.run(key);
    }


    @Override
    public Long scard(final String key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.scard(key);
            }
        }.run(key);
    }


    @Override
    public Set<String> smembers(final String key) {
        return new RedisCommand<Set<String>>() {
            Set<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.smembers(key);
            }
        }.run(key);
    }


    @Override
    public Long srem(final String key, final String member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.srem(key, member);
            }
        }.run(key);
    }


    @Override
    public Boolean sismember(final String key, final String member) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                return sharededJedis.sismember(key, member);
            }
        }.run(key);
    }


    @Override
    public Long zadd(final String key, final double scores, final String member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zadd(key, scores, member);
            }
        }.run(key);
    }


    @Override
    public Long zadd(final String key, final Map<String, Double> scoreMembers) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // Returns how many members were newly added. Members that already exist only get
                // their score updated and are not counted.
                return sharededJedis.zadd(key, scoreMembers);
            }
        }.run(key);
    }


    @Override
    public Set<String> zrange(final String key, final int start, final int end) {
        return new RedisCommand<Set<String>>() {
            Set<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrange(key, start, end);
            }
        }.run(key);
    }


    @Override
    public Long zrem(final String key, final String member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrem(key, member);
            }
        }.run(key);
    }


    @Override
    public Long zrank(final String key, final String member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrank(key, member);
            }
        }.run(key);
    }


    @Override
    public Long zremrangeByScore(final String key, final double start, final double end) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zremrangeByScore(key, start, end);
            }
        }.run(key);
    }


    @Override
    public Long zcard(final String key) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zcard(key);
            }
        }.run(key);
    }


    @Override
    public Long expire(final String key, final int seconds) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.expire(key, seconds);
            }
        }.run(key);
    }


    @Override
    public Double zscore(final String key, final String member) {
        return new RedisCommand<Double>() {
            Double execute(ShardedJedis sharededJedis) {
                return sharededJedis.zscore(key, member);
            }
        }.run(key);
    }


    @Override
    public double zincrby(final String key, final double score, final String member) {
        return new RedisCommand<Double>() {
            Double execute(ShardedJedis sharededJedis) {
                // run returns a boxed Double, which the outer method unboxes into its primitive
                // double result.
                return sharededJedis.zincrby(key, score, member);
            }
        }.run(key);
    }


    @Override
    public Long zrevrank(final String key, final String member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrevrank(key, member);
            }
        }.run(key);
    }


    @Override
    public Set<Tuple> zrevrangeWithScores(final String key, final int start, final int end) {
        return new RedisCommand<Set<Tuple>>() {
            Set<Tuple> execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrevrangeWithScores(key, start, end);
            }
        }.run(key);
    }


    @Override
    public Set<Tuple> zrangeWithScores(final String key, final int start, final int end) {
        return new RedisCommand<Set<Tuple>>() {
            Set<Tuple> execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrangeWithScores(key, start, end);
            }
        }.run(key);
    }


    @Override
    public Set<String> zrevrange(final String key, final int start, final int end) {
        return new RedisCommand<Set<String>>() {
            Set<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrevrange(key, start, end);
            }
        }.run(key);
    }


    @Override
    public Long zcount(final String key, final double min, final double max) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.zcount(key, min, max);
            }
        }.run(key);
    }


    @Override
    public Set<String> zrangeByScore(final String key, final double min, final double max) {
        return new RedisCommand<Set<String>>() {
            Set<String> execute(ShardedJedis sharededJedis) {
                return sharededJedis.zrangeByScore(key, min, max);
            }
        }.run(key);
    }


    @Override
    public boolean setnx(final String key, final String value) {
        // SETNX replies 1 when it set the key and 0 when the key already existed, so the
        // comparison with 0 turns that reply into true or false.
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                return sharededJedis.setnx(key, value);
            }
        }.run(key)>0 ? true : false;
    }

    @Override
    public Long lpush(final String key, final Collection<String> values) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // All values go in one LPUSH command, and each one is pushed onto the head in
                // turn. Values a, b, c therefore end up in the list as c, b, a.
                return sharededJedis.lpush(key, values.toArray(new String[values.size()]));
            }
        }.run(key);
    }


    @Override
    public Long rpush(final String key, final Collection<String> values) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // RPUSH appends each value to the tail, so the collection's iteration order is
                // kept in the list.
                return sharededJedis.rpush(key, values.toArray(new String[values.size()]));
            }
        }.run(key);
    }


    @Override
    public Long hset(final byte[] key, final byte[] field, final byte[] value) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // Byte-array key, field and value go through run(byte[]) without any encoding.
                return sharededJedis.hset(key, field, value);
            }
        }.run(key);
    }


    @Override
    public Long hset(String key, String field, byte[] value) {
        return null;
    }


    @Override
    public byte[] hget(final byte[] key, final byte[] field) {
        return new RedisCommand<byte[]>() {
            byte[] execute(ShardedJedis sharededJedis) {
                return sharededJedis.hget(key, field);
            }
        }.run(key);
    }


    @Override
    public Boolean hmset(final byte[] key,
                         final Map<byte[], byte[]> keyValueMap) {
        return new RedisCommand<Boolean>() {
            Boolean execute(ShardedJedis sharededJedis) {
                return sharededJedis.hmset(key, keyValueMap)
                        .equalsIgnoreCase("ok");
            }
        }.run(key);
    }


    @Override
    public Map<byte[], byte[]> hgetAll(final byte[] key) {
        return new RedisCommand<Map<byte[], byte[]>>() {
            Map<byte[], byte[]> execute(ShardedJedis sharededJedis) {
                return sharededJedis.hgetAll(key);
            }
        }.run(key);
    }


    @Override
    public List<byte[]> lrange(final byte[] key, final int start,
                               final int end) {
        return new RedisCommand<List<byte[]>>() {
            List<byte[]> execute(ShardedJedis sharededJedis) {
                return sharededJedis.lrange(key, start, end);
            }
        }.run(key);
    }


    @Override
    public Long sadd(final byte[] key, final byte[] member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // The single member is wrapped in a one-element array to match the varargs binary
                // sadd.
                return sharededJedis.sadd(key, new byte[][]{member});
            }
        }.run(key);
    }


    @Override
    public Long srem(final byte[] key, final byte[] member) {
        return new RedisCommand<Long>() {
            Long execute(ShardedJedis sharededJedis) {
                // Same wrapping as sadd; the reply is the number of members actually removed.
                return sharededJedis.srem(key, new byte[][]{member});
            }
        }.run(key);
    }

    @Override
    public Pipeline pipelined(final String key) {
        // The pipeline belongs to the single shard that holds key. Only keys that hash to that
        // same shard should be sent through it. The connection stays borrowed until the pipeline
        // is synced or closed; see PooledPipeline.
        final ShardedJedis sharededJedis = getJedisWithRetry(tryCount);
        // The connection is borrowed with getJedisWithRetry directly, outside RedisCommand, so
        // only borrow retries apply. A connection failure later on the pipeline is not retried
        // here. getShard(key) picks the shard's Jedis client, and close is handed over as the
        // release callback.
        return new PooledPipeline(sharededJedis.getShard(key).getClient(), sharededJedis::close);
    }
}
