package cn.zb.commons.redis.balancer;

import cn.zb.commons.balancer.Endpoint;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

import redis.clients.jedis.Jedis;

/**
 * Makes, checks (ping) and destroys the Jedis endpoints of one redis server.
 */
public class JedisEndpointFactory extends BasePooledObjectFactory<Endpoint<Jedis>> {

    private final RedisConfig redisConfig;

    public JedisEndpointFactory(RedisConfig redisConfig) {
        this.redisConfig = redisConfig;
    }

    @Override
    public Endpoint<Jedis> create() {
        Jedis jedis = new Jedis(redisConfig.getHost(), redisConfig.getPort());
        // connects now, so a server that is down fails the borrow with JedisConnectionException
        jedis.connect();
        return new Endpoint<Jedis>(jedis, toString());
    }

    @Override
    public PooledObject<Endpoint<Jedis>> wrap(Endpoint<Jedis> endpoint) {
        return new DefaultPooledObject<Endpoint<Jedis>>(endpoint);
    }

    @Override
    public boolean validateObject(PooledObject<Endpoint<Jedis>> p) {
        try {
            return "PONG".equals(p.getObject().resourceClient.ping());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void destroyObject(PooledObject<Endpoint<Jedis>> p) {
        Jedis jedis = p.getObject().resourceClient;
        try {
            jedis.quit();
        } catch (Exception e) {
            // the connection is already gone
        }
        try {
            jedis.disconnect();
        } catch (Exception e) {
            // the socket is already closed
        }
    }

    @Override
    public String toString() {
        return redisConfig.getHost() + ":" + redisConfig.getPort();
    }
}
