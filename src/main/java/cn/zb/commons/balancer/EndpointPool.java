package cn.zb.commons.balancer;

/**
 * A pool of endpoints to one server. A failure to connect surfaces as the client library's own
 * runtime exception.
 *
 * @param <R> Endpoint Request Object, like HttpRequest or ThriftRequest
 */
public interface EndpointPool<R> {

    public Endpoint<R> borrowEndpoint();

    /**
     * Does nothing for null.
     */
    public void returnEndpoint(Endpoint<R> endpoint);

    /**
     * Does nothing for null.
     */
    public void invalidateEndpoint(Endpoint<R> endpoint);

    public void close();

    /**
     * True while the pool is open and its server answers.
     */
    public boolean isAlive();
}
