package cn.zb.commons.util;

/**
 * 对常用的工具方法进行扩展，已便拓展使用，一般情况下应该使用org.apache.commmons.lang下的工具类
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

}
