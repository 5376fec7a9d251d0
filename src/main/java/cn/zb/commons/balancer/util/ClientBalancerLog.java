/*
 * Holds two static loggers, the balancer one and one named "fire", plus fire(), which writes its
 * message to the fire logger at info level.
 */
package cn.zb.commons.balancer.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientBalancerLog is to can logging thrift client events.
 *
 */
public class ClientBalancerLog {

    public static long REDIS_FIRE_TIME = 5 * 60l;

    public static Logger log = LoggerFactory.getLogger("cn.zb.api.commons.balancer");

    public static Logger fireLog = LoggerFactory.getLogger("fire");

    public static void fire(String fail) {
        if (fireLog.isInfoEnabled()) {
            fireLog.info(fail);
        }
    }
}
