/*
 * Builds the memcached client from properties, and reports SpyCacheClient as the concrete class,
 * MemcacheClient as the interface and itself as the default creator.
 */
package cn.zb.commons.config;

import cn.zb.commons.memcached.MemcacheClient;
import cn.zb.commons.memcached.SpyCacheClient;

import java.io.IOException;
import java.util.Properties;

public class SpyMcInstanceCreater implements ConfigInstanceCreater<MemcacheClient> {

    @Override
    public MemcacheClient createInstance(Properties prop) {
        // getProperty returns null when the server-port key is absent, and that null is passed
        // straight to the SpyCacheClient constructor.
        String serverPort = prop.getProperty("server-port");
        try {
            return new SpyCacheClient(serverPort);
        } catch (IOException e) {
            // No client is handed out in place of one that could not be made.
            throw new IllegalStateException("can not create memcached client for " + serverPort, e);
        }
    }

    @Override
    public Class<? extends MemcacheClient> getInstanceClass() {
        return SpyCacheClient.class;
    }

    @Override
    public Class<MemcacheClient> getInstanceInterface() {
        return MemcacheClient.class;
    }

    @Override
    public boolean isDefault() {
        return true;
    }
}
