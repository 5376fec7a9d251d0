/*
 * Adds a comparison between Number objects of any type on top of the commons-lang NumberUtils.
 */
package cn.zb.commons.util;

/**
 * 对常用的工具方法进行扩展，已便拓展使用，一般情况下应该使用org.apache.commmons.lang下的工具类
 */
public class NumberUtils extends org.apache.commons.lang.math.NumberUtils {

	/**
	 * 用于Long.compareTo,Short.compareTo等基于Number参数的比较.
	 */
	public static int compare(Number lhs, Number rhs) {

		// If either side is a Float or Double, both sides are compared as doubles. Otherwise both
		// are widened to long, so BigDecimal 1.9 and Integer 1 compare equal, because 1.9
		// truncates to 1.
		if ((lhs instanceof Float) || (lhs instanceof Double)
				|| (rhs instanceof Float) || (rhs instanceof Double)) {

			return NumberUtils.compare(lhs.doubleValue(), rhs.doubleValue());
		} else {
			long l1 = lhs.longValue();
			long l2 = rhs.longValue();

			return (l1 == l2) ? 0 : ((l1 < l2) ? -1 : 1);
		}

	}

	/**
	 * 基于compare判断两个数值是否相等.
	 */
	public static boolean equals(Number lhs, Number rhs) {
		return compare(lhs, rhs) == 0;
	}

}
