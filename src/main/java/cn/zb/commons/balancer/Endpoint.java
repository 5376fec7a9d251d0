package cn.zb.commons.balancer;

/**
 * One connection to a server, with the address it goes to.
 *
 * @param <R> Endpoint Request Object, like HttpRequest or ThriftRequest
 */
public class Endpoint<R> {

    public R resourceClient;

    /**
     * "host:port"
     */
    public String ipAddress;

    public Endpoint(R resourceClient, String ipAddress) {
        this.resourceClient = resourceClient;
        this.ipAddress = ipAddress;
    }
}
