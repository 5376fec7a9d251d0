/*
 * Talks to a set of Redis sentinels given as "host:port" pairs, each reached through its own
 * JedisPool. Each query runs on a randomly picked pool. If it throws a JedisException, that pool
 * moves to a broken list and the query retries on another pool. A daemon checker thread wakes
 * every 100 seconds, probes the broken pools and puts back any that answer. The active list is
 * guarded by the instance lock, and the broken list by its own lock.
 */
package cn.zb.commons.redis;

import cn.zb.commons.util.ApiLogger;
import cn.zb.commons.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;

public class SentienlClient {

	/**
	 * The pools queries may pick from; changed only while holding this instance's lock.
	 */
	List<JedisPool> sentinelJedisPools;
	
	Random random = new Random();
	
	/**
	 * Pools that failed a query; the checker thread retries them and moves them back once they
	 * answer.
	 */
	private List<JedisPool> brokenList = new ArrayList<JedisPool>();
	
	/**
	 * Expects comma-separated "host:port" entries. An entry without a colon throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
	 */
	public SentienlClient(String ipAndPorts) {
		ApiLogger.info("init sentinel client. ipAndPorts : " + ipAndPorts);
		
		if(StringUtils.isBlank(ipAndPorts)) {
			throw new RuntimeException("sentinel config has error");
		}
		
		String[] hostPortArr = ipAndPorts.split(",");
		List<JedisPool> jedisPools = new ArrayList<JedisPool>();
		for (String hostAndPort : hostPortArr) {
			// For "hostA:26379" this gives host "hostA" and port 26379; anything after a second
			// colon is ignored.
			String host = hostAndPort.split(":")[0];
			int port = Integer.valueOf(hostAndPort.split(":")[1]);

			JedisPool jedisPool = new JedisPool(host, port);

			jedisPools.add(jedisPool);
		}
		sentinelJedisPools = jedisPools;
		// The checker thread is started once per instance; it is a daemon and ends when
		// interrupted, so it does not keep the JVM alive.
		Thread check = new Thread(new Check());
		check.setDaemon(true);
		check.start();
	}

	public List<Map<String, String>> sentinelMasters() {
		return new SentinelExecute<List<Map<String, String>>>() {
			@Override
			List<Map<String, String>> execute(Jedis jedis) {
				return jedis.sentinelMasters();
			}
		}.run();
	}

	public List<String> sentinelGetMasterAddrByName(final String masterName) {
		return new SentinelExecute<List<String>>() {
			@Override
			List<String> execute(Jedis jedis) {
				return jedis.sentinelGetMasterAddrByName(masterName);
			}
		}.run();
	}

	public List<Map<String, String>> sentinelSlaves(final String masterName) {
		return new SentinelExecute<List<Map<String, String>>>() {
			@Override
			List<Map<String, String>> execute(Jedis jedis) {
				return jedis.sentinelSlaves(masterName);
			}
		}.run();
	}
	
	
	/**
	 * Each query subclasses this and supplies execute; run handles picking a pool, returning the
	 * connection and failing over.
	 */
	abstract class SentinelExecute<T> {
		abstract T execute(Jedis jedis);

		T run() {
			JedisPool jedisPool = null;
			Jedis jedis = null;
			try {
				jedisPool = getJedisPool();
				if(jedisPool == null) {
					// This RuntimeException is not a JedisException, so it is not caught below and
					// ends the retries once every pool has been moved to the broken list.
					throw new RuntimeException("jedis sentine pool is unavailable!");
				}
				jedis = jedisPool.getResource();
				try {
					return execute(jedis);
				} finally {
					if (jedis != null) {
						// close hands a connection that failed back as broken, so the pool drops it.
						jedis.close();
					}
				}
			} catch(JedisException e) {
				// Any JedisException marks the pool broken, including one raised by execute itself
				// and not only a connection failure.
				moveBrokenJedisPool(jedisPool);
				// Each retry picks from a list one pool shorter, unless the checker has put a pool
				// back in the meantime.
				return run();
			}
		}
	}

	/**
	 * Returns -1 for an empty list, otherwise an index in [0, size); called under the instance
	 * lock from getJedisPool.
	 */
	private int getRandom() {
		int rand = -1;
		if (sentinelJedisPools.size() > 0) {
			rand = random.nextInt(sentinelJedisPools.size());
		}

		return rand;
	}

	private synchronized JedisPool getJedisPool() {
		int random = getRandom();
		if (random < 0) {
			return null;
		}

		JedisPool jedisPool = sentinelJedisPools.get(random);
		ApiLogger.info("get sentinel pool. random : " + random + "; pool size : " + sentinelJedisPools.size());
		return jedisPool;
	}
	
	/**
	 * A pool is listed as broken at most once; it leaves the active list under the instance lock.
	 */
	private void moveBrokenJedisPool(JedisPool jedisPool) {
		synchronized(brokenList) {
			if (!brokenList.contains(jedisPool)) {
				brokenList.add(jedisPool);
			}
		}
		// The same lock as getJedisPool, so a pick never sees the list shrink under it.
		synchronized(this) {
			sentinelJedisPools.remove(jedisPool);
		}
	}
	
	private class Check implements Runnable {
		@Override
		public void run() {
			checkAvailableJedisPools();
		}	
	}
	
	/**
	 * Copies the broken list under its lock, so the network probes run without holding that lock.
	 */
	private void checkAvailableJedisPools() {
		//noinspection InfiniteLoopStatement
		for(;;) {
			if (brokenList.size() > 0) {
				List<JedisPool> tmp = new ArrayList<JedisPool>();
				synchronized(brokenList) {
					tmp.addAll(brokenList);
				}

				for(JedisPool jedisPool: tmp) {
					if(checkJedisPool(jedisPool)) {
						synchronized (this) {
							sentinelJedisPools.add(jedisPool);
						}
						synchronized(brokenList) {
							brokenList.remove(jedisPool);
						}
					}
				}
			}
			
			// Waits 100000 ms, that is 100 seconds, between passes; an interrupt ends the thread.
			try { Thread.sleep(100000); } catch (InterruptedException e) { return; }
		}
	}
	
	/**
	 * Counts a pool as healthy only if a sentinelMasters call through it succeeds; the connection
	 * is always closed afterwards.
	 */
	private boolean checkJedisPool(JedisPool jedisPool) {
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			jedis.sentinelMasters();
			return true;
		} catch (JedisException e) {
			ApiLogger.error("this jedispool is still unavailable");
			return false;
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}
}
