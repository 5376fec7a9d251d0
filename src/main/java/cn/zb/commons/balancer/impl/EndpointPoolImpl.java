/*
 * Adapts a commons-pool2 GenericObjectPool to EndpointPool, and keeps the factory too so isAlive
 * can validate one borrowed endpoint directly. Checked exceptions from the pool become
 * IllegalStateException carrying the pool's address text, while runtime ones pass unchanged.
 */
package cn.zb.commons.balancer.impl;

import cn.zb.commons.balancer.Endpoint;
import cn.zb.commons.balancer.EndpointPool;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * EndpointPool over a commons-pool2 GenericObjectPool. Its toString is the factory's, which names
 * the endpoint address.
 *
 * @param <R> Endpoint Request Object, like HttpRequest or ThriftRequest
 */
public class EndpointPoolImpl<R> implements EndpointPool<R> {

    private final PooledObjectFactory<Endpoint<R>> factory;

    private final GenericObjectPool<Endpoint<R>> pool;

    public EndpointPoolImpl(PooledObjectFactory<Endpoint<R>> factory) {
        this.factory = factory;
        this.pool = new GenericObjectPool<Endpoint<R>>(factory);
    }

    @Override
    public Endpoint<R> borrowEndpoint() {
        try {
            return pool.borrowObject();
        } catch (RuntimeException e) {
            // Runtime exceptions, such as the client library's connection failure raised in the
            // factory's create, reach the caller as they are, as the interface promises.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(this + " borrow endpoint fail", e);
        }
    }

    @Override
    public void returnEndpoint(Endpoint<R> endpoint) {
        if (endpoint != null) {
            pool.returnObject(endpoint);
        }
    }

    @Override
    public void invalidateEndpoint(Endpoint<R> endpoint) {
        if (endpoint == null) {
            return;
        }
        try {
            // Removes the endpoint from the pool and lets the factory destroy it, instead of
            // handing it out again.
            pool.invalidateObject(endpoint);
        } catch (Exception e) {
            throw new IllegalStateException(this + " invalidate endpoint fail", e);
        }
    }

    @Override
    public void close() {
        pool.close();
    }

    @Override
    public boolean isAlive() {
        if (pool.isClosed()) {
            return false;
        }
        Endpoint<R> endpoint = null;
        try {
            endpoint = pool.borrowObject();
            // Validates through the factory on a new wrapper, so the check runs whatever the
            // pool's test-on-borrow settings are.
            if (factory.validateObject(new DefaultPooledObject<Endpoint<R>>(endpoint))) {
                pool.returnObject(endpoint);
                return true;
            }
        } catch (Exception e) {
            // the server does not answer
        }
        // Reached when validation failed or when borrowing or validating threw; a failed borrow
        // leaves endpoint null, which invalidateEndpoint ignores.
        invalidateEndpoint(endpoint);
        return false;
    }

    @Override
    public String toString() {
        return factory.toString();
    }
}
