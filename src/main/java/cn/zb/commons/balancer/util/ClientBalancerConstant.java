/*
 * Holds one static default, 60 * 1000 = 60000; not final, so it can be reassigned.
 */
package cn.zb.commons.balancer.util;

public class ClientBalancerConstant {

    public static int DEFAULT_HOST_ADDRESS_WATCH_INTERVAL = 60 * 1000;
}
