package cn.zb.commons.balancer;

import cn.zb.commons.balancer.impl.EndpointBalancerConfig;

/**
 * Central manager for manage endpoint and endpoint pool. EndpointManager may draw endpoint from endpoint pool.
 *
 * @param <R> Endpoint Request Object, like HttpRequest or ThriftRequest
 */
public interface EndpointManager<R> {

    /**
     * Binds the manager to the pool it draws endpoints from and to its balancer settings.
     */
    public void init(EndpointPool<R> pool, EndpointBalancerConfig balancerConfig);

    public EndpointBalancerConfig getConfig();
}
