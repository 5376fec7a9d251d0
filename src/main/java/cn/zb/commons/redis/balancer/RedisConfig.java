/*
 * Plain mutable host and port of one redis server; JedisEndpointFactory connects to them and names
 * endpoints host:port.
 */
package cn.zb.commons.redis.balancer;

/**
 * 连接一个redis服务所需的配置
 */
public class RedisConfig {

    private String host;

    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
