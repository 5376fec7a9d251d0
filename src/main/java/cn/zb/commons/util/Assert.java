/*
 * Argument checks that throw IllegalArgumentException; notNull rejects null and accepts anything
 * else.
 */
package cn.zb.commons.util;

/**
 * 参数校验，校验失败时抛出IllegalArgumentException
 */
public class Assert {

	public static void notNull(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("[Assertion failed] - this argument is required; it must not be null");
		}
	}
}
