package cn.zb.commons.balancer.util;

import cn.zb.commons.util.StatLog;

/**
 * The balancer's stats, written by StatLog.
 */
public class ClientBalancerStatLog extends StatLog {
}
