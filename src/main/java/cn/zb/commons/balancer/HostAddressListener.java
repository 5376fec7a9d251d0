package cn.zb.commons.balancer;

import java.util.Set;

/**
 * HostAddressListener is to listen hostname and address changes.
 *
 */
public interface HostAddressListener {

    /**
     * Trigger when host address changed
     *
     * @param hostname
     * @param addresses
     */
    public void onHostAddressChanged(String hostname, Set<String> addresses);
}
