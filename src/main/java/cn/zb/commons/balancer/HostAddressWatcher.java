package cn.zb.commons.balancer;

import java.util.Set;

/**
 * HostAddressWatcher is to watch hostname address changed.
 *
 */
public interface HostAddressWatcher {

    /**
     * Register a hostname to watch.
     *
     * @param hostname to register
     * @param listener to notify
     * @return host address after register
     */
    public Set<String> register(String hostname, HostAddressListener listener);

    /**
     * Try watch host address now, used to force watch hostname ip changed immediately.
     *
     * @param hostname
     */
    public void tryWatchHostAddressImmediately(String hostname);

}
