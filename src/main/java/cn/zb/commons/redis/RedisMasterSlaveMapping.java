/*
 * Holds one Redis node's master and slave JedisPools under a node name, set through setters.
 * RedisClientServiceImpl uses the node name both to group keys and to look mappings up.
 */
package cn.zb.commons.redis;

import redis.clients.jedis.JedisPool;

/**
 * 主备jedis资源池
 */
public class RedisMasterSlaveMapping {

	/**
	 * jedis master资源池
	 */
	private JedisPool masterPool;
	/**
	 * jedis slave资源池
	 */
	private JedisPool slavePool;
	/**
	 * 主从模式节点名称
	 */
	private String nodeName;

	public JedisPool getMasterPool() {
		return masterPool;
	}

	public void setMasterPool(JedisPool masterPool) {
		this.masterPool = masterPool;
	}

	public JedisPool getSlavePool() {
		return slavePool;
	}

	public void setSlavePool(JedisPool slavePool) {
		this.slavePool = slavePool;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

}
