/*
 * Spreads Redis commands over several separately addressed Redis masters. Each key is hashed into
 * one of consistNum buckets, and the command goes to the node whose bucket range contains that
 * bucket. initRedsiClient turns each comma-separated node name into a ClusterNode: it asks the
 * sentinel client for that name's current master address, reads the bucket range from the name's
 * suffix, and opens one Jedis pool per node. Single-key commands run through RedisCluseterCommand,
 * which retries up to three times and re-resolves every node through the sentinel after each
 * failed attempt, swapping in a new pool where the master moved. Multi-key commands group their
 * keys by node with MultiKeyCommand, make one call per node and merge the replies. masterNodes and
 * sentienlClient must be set, and initRedsiClient called, before any command, or routing finds no
 * client and throws.
 */
package cn.zb.commons.redis;

import cn.zb.commons.util.ApiLogger;
import cn.zb.commons.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.util.SafeEncoder;

public class RedisCluster implements RedisClient {

	/**
	 * Comma-separated node names; each name is passed to the sentinel as the master name and ends
	 * in '_min-max', the bucket range that node serves.
	 */
	String masterNodes;
	/**
	 * Optional pool settings; when null, each node's JedisPool is built with the library defaults.
	 */
	JedisPoolConfig redisConfig;
	/**
	 * Number of buckets keys are folded into; node ranges are written in bucket numbers, so with
	 * 1024 a key whose bucket in 0..1023 lies in no node's range cannot be routed.
	 */
	private int consistNum = 1024;
	/**
	 * Routing hash; CRC32 yields values in 0..2^32-1 and NONE the absolute value of the String
	 * hashCode, so both are non-negative.
	 */
	HashAlgs hashAlgs = HashAlgs.CRC32;

	/**
	 * Routing table from node to its client, written by initRedsiClient and destroyAndReplace.
	 * ClusterNode keeps Object's identity hashCode, so lookups and replacements go through the
	 * stored key objects themselves.
	 */
	Map<ClusterNode,RedisClient> clientMap = new HashMap<RedisCluster.ClusterNode,RedisClient>();
	/**
	 * Resolves a node name to its current master host and port; consulted at start and again after
	 * every failed command attempt.
	 */
	SentienlClient sentienlClient;

	/**
	 * Calling this again skips names already in clientMap and retries only names that failed to
	 * resolve before, since checkNodes revisits known nodes but never adds new ones.
	 */
	public void initRedsiClient() {
		ApiLogger.info("start init redis cluster :" + masterNodes);
		String[] masterNodes = this.masterNodes.split(",");
		for (String node : masterNodes) {
			// Node names are compared exactly, case included, so a duplicate name in masterNodes
			// is opened only once.
			if(checkNodeExist(node)){
				continue;
			}
			HostAndPort hostAndPort = getHostAndPort(node);
			// A node the sentinel cannot resolve is left out, and keys hashing into its range then
			// fail with 'can not find client' until a later call adds it.
			if(hostAndPort == null){
				continue;
			}
			// For a name such as cache_512-1024 the node serves buckets 512 up to but not
			// including 1024.
			HashRange hashRange = getHashRangeFromNode(node);
			ClusterNode clusterNode = new ClusterNode(hashRange,node,hostAndPort);
			RedisClient redisClient = getRedisClient(hostAndPort);
			clientMap.put(clusterNode,redisClient);
		}
	}
	/**
	 * Opens a new pool on every call; the returned client owns it, and destroyAndReplace destroys
	 * the previous pool when a node moves.
	 */
	private RedisClient getRedisClient(HostAndPort hostAndPort) {
		ApiLogger.info("init redis clinet. hostAndPort : " +hostAndPort);
		JedisPool jedisPool;
		if(redisConfig == null){
			jedisPool = new JedisPool(hostAndPort.getHost(),hostAndPort.getPort());
		}else{
			jedisPool = new JedisPool(redisConfig, hostAndPort.getHost(),hostAndPort.getPort());
		}
		return new JedisClient(jedisPool);
	}
	/**
	 * Returns null instead of throwing when the sentinel call fails or gives no address, so
	 * callers skip the node or keep its current client. A non-empty reply is read as host at index
	 * 0 and port text at index 1; a non-numeric port throws NumberFormatException out of this
	 * method.
	 */
	private HostAndPort getHostAndPort(String masterNode) {
		List<String> ipAndPort = null;
		try {
			ipAndPort = sentienlClient.sentinelGetMasterAddrByName(masterNode);
		} catch (RuntimeException e) { //只要redis-sentienl没有，就算集群没有故障，也不可用
			ApiLogger.error("init redis cluster error ",e);//会导致一段时间内连不上redis
		}
		if(ipAndPort != null && ipAndPort.size() > 0){
			return new HostAndPort(ipAndPort.get(0), Integer.valueOf(ipAndPort.get(1)));
		}
		return null;
	}

	private boolean checkNodeExist(String masterNode) {
		for(Entry<ClusterNode, RedisClient> entry:clientMap.entrySet()){
			if(entry.getKey().getNodeName().equals(masterNode)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the last '_'-separated piece of the name as the range text, so 'cache_0-512' gives
	 * '0-512'. fromRange throws IllegalArgumentException, or its NumberFormatException subtype,
	 * when that piece is not two numbers joined by '-' or '~'.
	 */
	private HashRange getHashRangeFromNode(String node) {
		String[] items = StringUtils.split(node, "_");
		String range = items[items.length-1];
		return HashRange.fromRange(range);
	}

	/**
	 * Re-resolves one node through the sentinel and returns true only when a new client was
	 * swapped in. An unreachable sentinel, or the same host and port as before, leaves the node
	 * untouched.
	 */
	private boolean checkHostAndPortChange(ClusterNode clusterNode) {
		ApiLogger.info("redis have error check nodeInfo"+clusterNode.toString());
		HostAndPort hostAndPort = getHostAndPort(clusterNode.getNodeName());
		if(hostAndPort == null){
			return false;
		}
		if(clusterNode.getHostAndPort().equals(hostAndPort)){
			return false;
		}
		return destroyAndReplace(clusterNode,hostAndPort);
	}
	/**
	 * Checks every known node, not only the failing one, because a failed command does not say
	 * which master moved. Replacing the value of an existing key is not a structural change to a
	 * HashMap, so swaps made inside this loop do not break the iteration.
	 */
	private void checkNodes() {
		for(Entry<ClusterNode, RedisClient> entry:clientMap.entrySet()){
			checkHostAndPortChange(entry.getKey());
		}
	}
	/**
	 * Synchronized on the cluster so concurrent failures cannot both build a pool for the same
	 * move. The node is changed in place and put again under the same key object, so put returns
	 * the client it replaces. The new client is stored before the old pool is destroyed, so any
	 * routing after the put reaches the new master.
	 */
	private synchronized boolean destroyAndReplace(ClusterNode clusterNode, HostAndPort hostAndPort) {
		HostAndPort oldHost = clusterNode.getHostAndPort();
		// Another thread that saw the same failover may have swapped the client already.
		if (oldHost.equals(hostAndPort)) {
			return false;
		}
		clusterNode.setHostAndPort(hostAndPort);
		RedisClient newRedisClient = getRedisClient(hostAndPort);
		RedisClient oldRedisClient;
		synchronized (clientMap) {
			oldRedisClient = clientMap.put(clusterNode, newRedisClient);
		}
		// Every client here comes from getRedisClient; the old master's pool is closed.
		((JedisClient) oldRedisClient).jedisPool.destroy();
		ApiLogger.info("node change: from "+oldHost.toString()+" to "+hostAndPort.toString());
		return true;
	}


	public String getMasterNodes() {
		return masterNodes;
	}


	public void setMasterNodes(String masterNodes) {
		this.masterNodes = masterNodes;
	}


	public JedisPoolConfig getRedisConfig() {
		return redisConfig;
	}


	public void setRedisConfig(JedisPoolConfig redisConfig) {
		this.redisConfig = redisConfig;
	}


	public int getConsistNum() {
		return consistNum;
	}


	public void setConsistNum(int consistNum) {
		this.consistNum = consistNum;
	}


	public HashAlgs getHashAlgs() {
		return hashAlgs;
	}


	public void setHashAlgs(HashAlgs hashAlgs) {
		this.hashAlgs = hashAlgs;
	}


	public SentienlClient getSentienlClient() {
		return sentienlClient;
	}


	public void setSentienlClient(SentienlClient sentienlClient) {
		this.sentienlClient = sentienlClient;
	}


	/**
	 * One configured master. Its bucket range and name come from the node name at start, while
	 * hostAndPort is overwritten in place when the sentinel reports a new master.
	 */
	private class ClusterNode{
		private HashRange hashRange;
		private String nodeName;
		private HostAndPort hostAndPort;
		private ClusterNode(HashRange hashRange, String nodeName,HostAndPort hostAndPort) {
			this.hashRange = hashRange;
			this.nodeName = nodeName;
			this.hostAndPort = hostAndPort;
		}
		
		public HashRange getHashRange() {
			return hashRange;
		}
		public void setHashRange(HashRange hashRange) {
			this.hashRange = hashRange;
		}
		public String getNodeName() {
			return nodeName;
		}
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
		public HostAndPort getHostAndPort() {
			return hostAndPort;
		}
		public void setHostAndPort(HostAndPort hostAndPort) {
			this.hostAndPort = hostAndPort;
		}
		/**
		 * Two nodes are equal only when they hold the very same HashRange and HostAndPort objects
		 * and their names match ignoring case.
		 */
		@Override
		public boolean equals(Object obj) {
			if(this == obj){
				return true;
			}else if(obj == null){
				return false;
			}else if(getClass() != obj.getClass()){
				return false;
			}
			ClusterNode node = (ClusterNode) obj;
			if(node.getHashRange() !=  getHashRange()){
				return false;
			}
			if(!node.getNodeName().equalsIgnoreCase(this.getNodeName())){
				return false;
			}
			if(node.getHostAndPort() !=  this.getHostAndPort()){
				return false;
			}
			return true;
		}
		@Override
		public String toString() {
			return hashRange.toString()+"; nodeName : "+nodeName+"; hostAndPort : "+hostAndPort.toString();
		}
	}

	/**
	 * Half-open bucket interval [hashMin, hashMax); a negative bound leaves that side open, which
	 * is also the meaning of the -1 defaults.
	 */
	private static class HashRange{
		private long hashMin = -1, hashMax = -1;

		public HashRange(long hashMin, long hashMax) {
			this.hashMin = hashMin;
			this.hashMax = hashMax;
		}

		/**
		 * Bounds parsed from text must fit in an int; non-numeric text throws
		 * NumberFormatException.
		 */
		public HashRange(String hashMin, String hashMax) {
			this.hashMin = Integer.valueOf(hashMin);
			this.hashMax = Integer.valueOf(hashMax);
		}
		
		/**
		 * With bounds 512 and 1024: 511 fails the lower check, 512 and 1023 pass, and 1024 fails
		 * the upper check, so adjacent ranges such as 0-512 and 512-1024 never share a bucket.
		 */
		public boolean contains(long id) {
			if (hashMin >= 0 && id < hashMin)
				return false;
			if (hashMax >= 0 && id >= hashMax)
				return false;
			return true;
		}

		/**
		 * '~' is tried only when '-' does not give exactly two parts; spaces around each bound are
		 * trimmed before parsing.
		 */
		public static HashRange fromRange(String hashRange) {
			String[] parts = hashRange.split("-");
			if (parts.length != 2)
				parts = hashRange.split("~");
			if (parts.length != 2)
				throw new IllegalArgumentException("invalid hashRange config:"
						+ hashRange);
			return new HashRange(parts[0].trim(), parts[1].trim());
		}

		/**
		 * Hash and equality both depend only on the two bounds, so equal ranges hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (hashMax ^ (hashMax >>> 32));
			result = prime * result + (int) (hashMin ^ (hashMin >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			HashRange other = (HashRange) obj;
			if (hashMax != other.hashMax)
				return false;
			if (hashMin != other.hashMin)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "HashRange{" + "hashMin=" + hashMin + ", hashMax=" + hashMax
					+ '}';
		}
	}

	/**
	 * The base methods throw; both constants override both of them, so the throw is reached only
	 * by a constant added without its own bodies.
	 */
	public static enum HashAlgs {
		NONE {
			public long getHash(String key) {
				// Widened first: Math.abs of Integer.MIN_VALUE as an int stays negative.
				return Math.abs((long) key.hashCode());
			}

			// Decodes the bytes back to a String before hashing, so a byte key and its String form
			// route alike whenever decoding restores the same text.
			public long getHash(byte[] key) {
				return getHash(SafeEncoder.encode(key));
			}
		},
		CRC32 {
			public long getHash(String key) {
				// Reuses this thread's CRC32. reset clears the state left by the previous key;
				// without it the checksum would cover both keys.
				java.util.zip.CRC32 crc32 = crc32Local.get();
				crc32.reset();
				crc32.update(SafeEncoder.encode(key));
				return crc32.getValue();
			}
			public long getHash(byte[] key) {
				java.util.zip.CRC32 crc32 = crc32Local.get();
				crc32.reset();
				crc32.update(key);
				return crc32.getValue();
			}
		};

		/**
		 * One CRC32 per thread, because a CRC32 keeps running state and cannot serve concurrent
		 * calls. The field is read only when a hash is computed, never while the constants are
		 * built, so its place after them in enum initialisation does not matter.
		 */
		private final static ThreadLocal<java.util.zip.CRC32> crc32Local = new ThreadLocal<java.util.zip.CRC32>() {
			protected synchronized java.util.zip.CRC32 initialValue() {
				return new java.util.zip.CRC32();
			}
		};

		public long getHash(String key) {
			throw new IllegalArgumentException("hash alg not supported: " + this);
		}

		public long getHash(byte[] key) {
			throw new IllegalArgumentException("hash alg not supported: " + this);
		}
	}

	/**
	 * Both hashes are non-negative, so the remainder lies in 0..consistNum-1 and the int cast
	 * keeps it whole. For example, a hash of 5000 with 1024 buckets gives 5000 - 4*1024 = 904. A
	 * consistNum of 0 makes the modulo throw ArithmeticException.
	 */
	public int getHashNum(String key) {
		long mod = hashAlgs.getHash(key) % consistNum;
		return (int) mod;
	}
	/**
	 * Under CRC32 this equals the String overload whenever the bytes are that String's encoding,
	 * since that overload hashes the same encoded bytes.
	 */
	public int getHashNum(byte[] key) {
		long mod = hashAlgs.getHash(key) % consistNum;
		return (int) mod;
	}
	private RedisClient getClient(String key) {
		int num = getHashNum(key);
		return getClientByHash(num);
	}
	private RedisClient getClient(byte[] key) {
		int num = getHashNum(key);
		return getClientByHash(num);
	}
	/**
	 * Scans nodes in HashMap order and returns the first range containing the bucket, so with
	 * overlapping ranges the winner depends on that order. An uncovered bucket throws a plain
	 * RuntimeException, which the retry loop does not catch.
	 */
	private RedisClient getClientByHash(long hash) {
		for (Entry<ClusterNode, RedisClient> client : clientMap.entrySet()) {
			if (client.getKey().getHashRange().contains(hash)) {
				return client.getValue();
			}
		}
		throw new RuntimeException("can not find client by hash:" + hash);
	}

	/**
	 * Probes a node by writing the key test.test; the node counts as healthy only when that set
	 * returns true. Any exception counts as unusable, including a null client or unboxing a null
	 * reply.
	 */
	private boolean checkClientCanUse(RedisClient redisClient) {
		try {
			if(!redisClient.set("test.test", "test.test")){
				return false;
			}
			return true;
		} catch (Exception e) {
			ApiLogger.error("test redis client can user . error : ",e);
			return false;
		}
	}

	@Override
	public boolean isAlive() {
		return false;
	}

	@Override
	public Boolean set(final String key, final byte[] value) {
		// Each single-key method builds an anonymous command like this one, whose execute forwards
		// to the routed node's client, so routing, retries and failover checks all come from run.
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.set(key, value);
			}
		}.run(key);
	}


	@Override
	public Boolean set(final String key, final String value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.set(key , value);
			}
		}.run(key);
	}


	/**
	 * Runs one call against the node that owns a key and retries after node failures. It is an
	 * inner class so it can reach getClient and checkNodes of the enclosing cluster.
	 */
	abstract class RedisCluseterCommand<T>{
		/**
		 * Total attempts per call; runWithRetry counts down a copy passed as its argument, so this
		 * field is only read.
		 */
		private int retry = 3;
		abstract T execute(RedisClient redisClient);

		/**
		 * Routes by the key's encoded bytes, so the String and byte[] overloads of a command reach
		 * the same node under CRC32.
		 */
		T run(String key) {
			byte[] bytes = SafeEncoder.encode(key);
			return runWithRetry(bytes, retry);
		}

		/**
		 * With retry 3, the call is tried at counts 3, 2 and 1, with checkNodes after each
		 * failure; the fourth entry, at 0, throws JedisConnectionException. Any other exception,
		 * such as a routing failure, propagates at once without a retry.
		 */
		T runWithRetry(byte[] key, int retryCount) {
			if (retryCount <= 0) {
				throw new JedisConnectionException("service cannot use with retry count :" + retry);
			}
			RedisClient client = null;
			try {
				client = getClient(key);
				return execute(client);
			} catch (JedisConnectionException e) {
				ApiLogger.error("redis with error :",e);
			} catch (JedisDataException e) {
				// A data error on a node that still accepts the probe write is a real command
				// error and reaches the caller unchanged. Only a failed probe turns it into a node
				// failure that is retried.
				if (checkClientCanUse(client)) {
					throw e;
				}
				ApiLogger.error(e);
			}
			//如果连接失败或者FailOver，重新检查所有节点
			checkNodes();
			retryCount--;
			// Recursion depth is bounded by retry, so the stack grows by at most that many frames.
			return runWithRetry(key, retryCount);
		}

		/**
		 * byte[] keys are hashed exactly as given, with no encoding step.
		 */
		T run(byte[] key) {
			return runWithRetry(key, retry);
		}
	}

	/**
	 * 按节点对key分组，在每个节点上分别执行命令并合并结果
	 * @param <T>
	 */
	private abstract class MultiKeyCommand<T>{
		/**
		 * Receives the keys that route to one node and returns a map keyed by those keys; run
		 * merges the maps of all nodes with putAll.
		 */
		abstract Map<String, T> execute(RedisClient redisClient, List<String> keys);

		/**
		 * Has no retry or failover check: a connection error from any node propagates, and results
		 * already gathered from other nodes are dropped.
		 */
		Map<String, T> run(String ... keys) {
			// This local map shadows the field. Keys that route to one node share a group because
			// getClientByHash returns the single stored client for that node, and a key passed
			// twice is added twice to its group.
			Map<RedisClient, List<String>> clientMap = new HashMap<RedisClient, List<String>>();
			for (String key : keys) {
				RedisClient client = getClient(key);
				List<String> keysGroup = clientMap.get(client);
				if (keysGroup == null) {
					keysGroup = new ArrayList<String>();
					clientMap.put(client, keysGroup);
				}
				keysGroup.add(key);
			}
			Map<String, T> result = new HashMap<String, T>();
			for (Entry<RedisClient, List<String>> entry : clientMap
					.entrySet()) {
				// execute is called once per node, in HashMap order, so node calls run one after
				// another.
				result.putAll(execute(entry.getKey(), entry.getValue()));
			}
			return result;
		}
	}

	@Override
	public Boolean set(final String key, final Number value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.set(key , value);
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Boolean set(final String key,final T value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.set(key ,  value);
			}
		}.run(key);
	}

	@Override
	public Boolean setex(final String key, final int expireTime, final String value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.setex(key , expireTime,  value);
			}
		}.run(key);
	}

	@Override
	public String get(final String key) {
		return new RedisCluseterCommand<String>() {
			@Override
			String execute(RedisClient redisClient) {
				return redisClient.get(key);
			}
		}.run(key);
	}

	@Override
	public Boolean exists(final String key) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.exists(key);
			}
		}.run(key);
	}

	@Override
	public Long decrBy(final String key, final long integer) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.decrBy(key, integer);
			}
		}.run(key);
	}

	@Override
	public Long decr(final String key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.decr(key);
			}
		}.run(key);
	}

	@Override
	public Long incrBy(final String key, final long integer) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.incrBy(key, integer);
			}
		}.run(key);
	}

	@Override
	public Long incr(final String key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.incr(key);
			}
		}.run(key);
	}

	@Override
	public Boolean hexists(final String key, final String field) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.hexists(key , field);
			}
		}.run(key);
	}

	@Override
	public Boolean hdel(final String key, final String field) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.hdel(key , field);
			}
		}.run(key);
	}

	@Override
	public Long hset(final String key, final String field, final String value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hset(key , field,  value);
			}
		}.run(key);
	}

	@Override
	public Long hset(final String key, final String field, final Number value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hset(key , field,  value);
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Long hset(final String key, final String field, final T value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hset(key , field, value);
			}
		}.run(key);
	}

	@Override
	public String hget(final String key, final String field) {
		return new RedisCluseterCommand<String>() {
			@Override
			String execute(RedisClient redisClient) {
				return redisClient.hget(key , field);
			}
		}.run(key);
	}

	@Override
	public Boolean hmset(final String key, final Map<String, String> keyValueMap) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.hmset(key , keyValueMap);
			}
		}.run(key);
	}

	/**
	 * fields are passed through unchanged; only key picks the node, so every field of one hash is
	 * served by the same node in a single call.
	 */
	@Override
	public List<String> hmget(final String key, final String... fields) {
		return new RedisCluseterCommand<List<String>>() {
			@Override
			List<String> execute(RedisClient redisClient) {
				return redisClient.hmget(key , fields);
			}
		}.run(key);
	}

	@Override
	public Long hincrBy(final String key, final String field, final long value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hincrBy(key , field, value);
			}
		}.run(key);
	}

	@Override
	public Long hlen(final String key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hlen(key);
			}
		}.run(key);
	}

	@Override
	public Set<String> hkeys(final String key) {
		return new RedisCluseterCommand<Set<String>>() {
			@Override
			Set<String> execute(RedisClient redisClient) {
				return redisClient.hkeys(key);
			}
		}.run(key);
	}

	@Override
	public List<String> hvals(final String key) {
		return new RedisCluseterCommand<List<String>>() {
			@Override
			List<String> execute(RedisClient redisClient) {
				return redisClient.hvals(key);
			}
		}.run(key);
	}

	@Override
	public Map<String, String> hgetAll(final String key) {
		return new RedisCluseterCommand<Map<String, String>>() {
			@Override
			Map<String, String> execute(RedisClient redisClient) {
				return redisClient.hgetAll(key);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final byte[] value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.rpush(key, value);
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Long rpush(final String key,final T string) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.rpush(key , string);
			}
		}.run(key);
	}

	@Override
	public Long lpush(final String key, final byte[] value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lpush(key, value);
			}
		}.run(key);
	}


	@Override
	public <T extends Serializable> Long lpush(final String key,final T string) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lpush(key , string);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final String value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.rpush(key , value);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final Number value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.rpush(key , value);
			}
		}.run(key);
	}

	@Override
	public Long lpush(final String key, final String value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lpush(key , value);
			}
		}.run(key);
	}


	/**
	 * The whole collection goes in one call to the single node that owns key.
	 */
	@Override
	public Long lpush(final String key, final Collection<String> values) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lpush(key , values);
			}
		}.run(key);
	}

	@Override
	public Long rpush(final String key, final Collection<String> values) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.rpush(key , values);
			}
		}.run(key);
	}

	@Override
	public Long lpush(final String key, final Number value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lpush(key , value);
			}
		}.run(key);
	}

	@Override
	public String lpop(final String key) {
		return new RedisCluseterCommand<String>() {
			@Override
			String execute(RedisClient redisClient) {
				return redisClient.lpop(key);
			}
		}.run(key);
	}

	@Override
	public String rpop(final String key) {
		return new RedisCluseterCommand<String>() {
			@Override
			String execute(RedisClient redisClient) {
				return redisClient.rpop(key);
			}
		}.run(key);
	}

	@Override
	public Long sadd(final String key, final String member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.sadd(key , member);
			}
		}.run(key);
	}

	@Override
	public Long llen(final String key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.llen(key);
			}
		}.run(key);
	}

	@Override
	public List<String> lrange(final String key, final int start, final int end) {
		return new RedisCluseterCommand<List<String>>() {
			@Override
			List<String> execute(RedisClient redisClient) {
				return redisClient.lrange(key , start, end);
			}
		}.run(key);
	}

	@Override
	public String lindex(final String key, final int index) {
		return new RedisCluseterCommand<String>() {
			@Override
			String execute(RedisClient redisClient) {
				return redisClient.lindex(key , index);
			}
		}.run(key);
	}

	@Override
	public Boolean lset(final String key, final int index, final byte[] value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.lset(key, index, value);
			}
		}.run(key);
	}

	/**
	 * The cast selects the long-index overload below, which casts back to int and routes normally;
	 * without the cast this call would resolve to this method again.
	 */
	@Override
	public Boolean lset(String key, int index, String value) {
		return lset(key, (long) index, value);
	}

	@Override
	public Boolean lset(final String key, final int index, final Number value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.lset(key, index, value);
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Boolean lset(final String key, final int index, final T value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.lset(key, index, value);
			}
		}.run(key);
	}

	@Override
	public Long lrem(final String key, final int count, final byte[] value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lrem(key, count, value);
			}
		}.run(key);
	}

	@Override
	public Boolean ltrim(final String key, final int start, final int end) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.ltrim(key  , start, end);
			}
		}.run(key);
	}

	/**
	 * Public overload outside the interface; an index outside the int range wraps when it is cast.
	 */
	public Boolean lset(final String key, final long index, final String value) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.lset(key  , (int)index,  value);
			}
		}.run(key);
	}

	@Override
	public Long lrem(final String key, final int count, final String value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lrem(key  , count,  value);
			}
		}.run(key);
	}

	@Override
	public Long lrem(final String key, final int count, final Number value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lrem(key  , count,  value);
			}
		}.run(key);
	}

	@Override
	public <T extends Serializable> Long lrem(final String key, final int count, final T value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.lrem(key  , count, value);
			}
		}.run(key);
	}

	@Override
	public byte[] spop(final byte[] key) {
		// byte[] keys go through run(byte[]), so they are hashed without re-encoding.
		return new RedisCluseterCommand<byte[]>() {
			@Override
			byte[] execute(RedisClient redisClient) {
				return redisClient.spop(key);
			}
		}.run(key);
	}

	@Override
	public Long scard(final byte[] key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.scard(key);
			}
		}.run(key);
	}

	@Override
	public String spop(final String key) {
		return new RedisCluseterCommand<String>() {
			@Override
			String execute(RedisClient redisClient) {
				return redisClient.spop(key);
			}
		}.run(key);
	}

	@Override
	public Long scard(final String key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.scard(key);
			}
		}.run(key);
	}

	@Override
	public Set<String> smembers(final String key) {
		return new RedisCluseterCommand<Set<String>>() {
			@Override
			Set<String> execute(RedisClient redisClient) {
				return redisClient.smembers(key);
			}
		}.run(key);
	}

	@Override
	public Long srem(final String key,final String member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.srem(key, member);
			}
		}.run(key);
	}

	@Override
	public Boolean sismember(final String key, final String member) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.sismember(key, member);
			}
		}.run(key);
	}

	@Override
	public Long zadd(final String key, final double score, final String member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zadd(key, score, member);
			}
		}.run(key);
	}

	/**
	 * All members are added to the one node owning key, in a single call.
	 */
	@Override
	public Long zadd(final String key, final Map<String, Double> scoreMembers) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zadd(key, scoreMembers);
			}
		}.run(key);
	}


	@Override
	public Set<String> zrange(final String key, final int start, final int end) {
		return new RedisCluseterCommand<Set<String>>() {
			@Override
			Set<String> execute(RedisClient redisClient) {
				return redisClient.zrange(key, start , end);
			}
		}.run(key);
	}

	@Override
	public Long zrem(final String key, final String member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zrem(key, member);
			}
		}.run(key);
	}

	@Override
	public Long zrank(final String key, final String member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zrank(key, member);
			}
		}.run(key);
	}

	@Override
	public Long zcard(final String key) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zcard(key);
			}
		}.run(key);
	}

	@Override
	public Long expire(final String key, final int seconds) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.expire(key,  seconds);
			}
		}.run(key);
	}

	@Override
	public Double zscore(final String key, final String member) {
		return new RedisCluseterCommand<Double>() {
			@Override
			Double execute(RedisClient redisClient) {
				return redisClient.zscore(key, member);
			}
		}.run(key);
	}

	@Override
	public double zincrby(final String key, final double score, final String member) {
		// The Double reply is unboxed to fit the primitive return type.
		return new RedisCluseterCommand<Double>() {
			@Override
			Double execute(RedisClient redisClient) {
				return redisClient.zincrby(key, score, member);
			}
		}.run(key);
	}

	@Override
	public Long zrevrank(final String key, final String member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zrevrank(key, member);
			}
		}.run(key);
	}

	@Override
	public Set<String> zrevrange(final String key, final int start, final int end) {
		return new RedisCluseterCommand<Set<String>>() {
			@Override
			Set<String> execute(RedisClient redisClient) {
				return redisClient.zrevrange(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(final String key, final int start, final int end) {
		return new RedisCluseterCommand<Set<Tuple>>() {
			@Override
			Set<Tuple> execute(RedisClient redisClient) {
				return redisClient.zrevrangeWithScores(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Set<Tuple> zrangeWithScores(final String key, final int start, final int end) {
		return new RedisCluseterCommand<Set<Tuple>>() {
			@Override
			Set<Tuple> execute(RedisClient redisClient) {
				return redisClient.zrangeWithScores(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Long zcount(final String key, final double min, final double max) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zcount(key, min, max);
			}
		}.run(key);
	}

	@Override
	public Set<String> zrangeByScore(final String key, final double min, final double max) {
		return new RedisCluseterCommand<Set<String>>() {
			@Override
			Set<String> execute(RedisClient redisClient) {
				return redisClient.zrangeByScore(key, min, max);
			}
		}.run(key);
	}

	@Override
	public Long zremrangeByScore(final String key, final double start, final double end) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.zremrangeByScore(key, start, end);
			}
		}.run(key);
	}

	@Override
	public Long del(final String... key) {
		// Each node reports its delete count under the first key of its group, so the merged map
		// holds one count per node. For example, keys a and b on one node deleting 2 and key c on
		// another deleting 0 give {a=2, c=0} and a total of 2. Null counts add nothing.
		Map<String, Long> result = new MultiKeyCommand<Long>() {
			@Override
			Map<String, Long> execute(RedisClient r, List<String> keys) {
				Long count = r.del(keys.toArray(new String[keys.size()]));
				Map<String, Long> result = new HashMap<String, Long>(1);
				result.put(keys.get(0), count);
				return result;
			}
		}.run(key);
		long num = 0;
		for(Long count:result.values()){
			num += count == null?0:count;
		}
		return num;
	}

	@Override
	public List<String> mget(String... keys) {
		// Rebuilds the reply in argument order from the per-key map; a repeated key gets the same
		// value each time, and a key missing from the map gives null.
		Map<String, String> resultMap = mgetMap(keys);
		List<String> resultList = new ArrayList<String>(keys.length);
		for(String key :keys){
			resultList.add(resultMap.get(key));
		}
		return resultList;
	}

	@Override
	public Map<String, String> mgetMap(String... keys) {
		return new MultiKeyCommand<String>() {
			@Override
			Map<String, String> execute(RedisClient r, List<String> keys) {
				// Pairs each group key with the reply at the same position, so it relies on the
				// node returning exactly one entry per key, in request order.
				List<String> list = r.mget(keys.toArray(new String[keys.size()]));
				Map<String, String> map = new HashMap<String, String>();
				for(int i=0;i<keys.size();i++){
					map.put(keys.get(i), list.get(i));
				}
				return map;
			}
		}.run(keys);
	}

	@Override
	public Boolean mset(Map<byte[], byte[]> keyValueMap) {
		// Byte keys become Strings so MultiKeyCommand can group them, and each group converts them
		// back before one mset per node. The input map holds byte keys by identity, so two arrays
		// with equal content become one String key here and keep only one value.
		final Map<String, byte[]> tempMap = new HashMap<>(keyValueMap.size());
		for(Entry<byte[], byte[]> entry:keyValueMap.entrySet()){
			tempMap.put(SafeEncoder.encode(entry.getKey()), entry.getValue());
		}
		String[] keys = tempMap.keySet().toArray(new String[tempMap.size()]);
		Map<String, Boolean> m = new MultiKeyCommand<Boolean>() {
			@Override
			Map<String, Boolean> execute(RedisClient r, List<String> keys) {
				Map<byte[], byte[]> map = new HashMap<>(keys.size());
				for(String key:keys){
					map.put(SafeEncoder.encode(key), tempMap.get(key));
				}
				Boolean result = r.mset(map);
				Map<String, Boolean> temp = new HashMap<>();
				for(String key:keys){
					// Every key of a group gets that node's single result.
					temp.put(key, result);
				}
				return temp;
			}
		}.run(keys);
		// Returns true only when every node's mset returned true; an empty input forms no groups
		// and returns true.
		for(Boolean item:m.values()){
			if(!item){
				return false;
			}
		}
		return true;
	}

	@Override
	public Long hset(final byte[] key, final byte[] field, final byte[] value) {
		// Routes by the raw key bytes; under CRC32 this reaches the same node as the String hset
		// for the encoded key.
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hset(key , field, value);
			}
		}.run(key);
	}

	@Override
	public Long hset(final String key, final String field, final byte[] value) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.hset(key, field, value);
			}
		}.run(key);
	}


	@Override
	public byte[] hget(final byte[] key, final byte[] field) {
		return new RedisCluseterCommand<byte[]>() {
			@Override
			byte[] execute(RedisClient redisClient) {
				return redisClient.hget(key , field);
			}
		}.run(key);
	}

	@Override
	public Boolean hmset(final byte[] key, final Map<byte[], byte[]> keyValueMap) {
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.hmset(key , keyValueMap);
			}
		}.run(key);
	}

	@Override
	public Map<byte[], byte[]> hgetAll(final byte[] key) {
		return new RedisCluseterCommand<Map<byte[], byte[]>>() {
			@Override
			Map<byte[], byte[]> execute(RedisClient redisClient) {
				return redisClient.hgetAll(key);
			}
		}.run(key);
	}

	@Override
	public List<byte[]> lrange(final byte[] key, final int start, final int end) {
		return new RedisCluseterCommand<List<byte[]>>() {
			@Override
			List<byte[]> execute(RedisClient redisClient) {
				return redisClient.lrange(key, start , end);
			}
		}.run(key);
	}

	@Override
	public Long sadd(final byte[] key,final byte[] member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.sadd(key, member);
			}
		}.run(key);
	}

	@Override
	public Long srem(final byte[] key,final byte[] member) {
		return new RedisCluseterCommand<Long>() {
			@Override
			Long execute(RedisClient redisClient) {
				return redisClient.srem(key, member);
			}
		}.run(key);
	}

	@Override
	public Pipeline pipelined(String key) {
		// Only obtaining the pipeline is retried; commands later queued on the pipeline do not go
		// through this class.
		return new RedisCluseterCommand<Pipeline>() {
			@Override
			Pipeline execute(RedisClient redisClient) {
				return redisClient.pipelined(key);
			}
		}.run(key);
	}
	


	@Override
	public boolean setnx(final String key, final String value) {
		// Routed by key like the other single-key commands; the Boolean reply is unboxed to fit
		// the primitive return type.
		return new RedisCluseterCommand<Boolean>() {
			@Override
			Boolean execute(RedisClient redisClient) {
				return redisClient.setnx(key , value);
			}
		}.run(key);
	}
}
