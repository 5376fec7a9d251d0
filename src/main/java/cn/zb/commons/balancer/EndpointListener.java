package cn.zb.commons.balancer;

/**
 * Simple endpoint listener, listener endpointManager to notify after a endpoint be created or disabled.
 */
public interface EndpointListener<R> {

    /**
     * Called after an endpoint is created; paired with onEndpointDestroy.
     */
    public void onEndpointCreate(Endpoint<R> endpoint);

    public void onEndpointDestroy(Endpoint<R> endpoint);
}
