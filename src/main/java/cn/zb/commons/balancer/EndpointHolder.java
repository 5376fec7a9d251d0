package cn.zb.commons.balancer;

import java.util.Map;
import java.util.Set;

/**
 * EndpointHolder is to manage all endpoints, working with EndpointManager. This holder can get endpoint by category.
 *
 * @param <R> Endpoint Request Object, like HttpRequest or ThriftRequest
 */
public interface EndpointHolder<R> {

    public Map<String, Integer> getEndpointCounter();

    public void addEndpoint(Endpoint<R> endpoint);

    public void removeEndpoint(Endpoint<R> endpoint);

    public String getHostname();

    public int getPort();

    /**
     * Returns the endpoints filed under this category; the holder itself reports a single hostname
     * and port.
     */
    public Set<Endpoint<R>> getEndpoints(String category);
}
