package cn.zb.commons.balancer.impl;

/**
 * The balancer settings an EndpointManager is bound to.
 */
public class EndpointBalancerConfig {
}
