package cn.zb.commons.redis;

import cn.zb.commons.util.ApiLogger;

import org.apache.log4j.Logger;

/**
 * Slow redis calls, written to the logger "redisSlow".
 */
public class RedisLog {

	private static final Logger SLOW = Logger.getLogger("redisSlow");

	/**
	 * Writes name and cost (ms) when the cost reaches ApiLogger.REDIS_FIRE_TIME.
	 */
	public static void slowLog(String name, long cost) {
		if (cost >= ApiLogger.REDIS_FIRE_TIME) {
			SLOW.warn(name + " cost " + cost + " ms");
		}
	}
}
