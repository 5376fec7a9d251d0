package cn.zb.commons.concurrent;

import cn.zb.commons.util.ApiLogger;

import java.util.concurrent.Callable;

public abstract class CallableTask<V> implements Callable<V> {

    @Override
    public V call() throws Exception {

        try {
            return concreteCall();
        } catch (Exception e) {
            // Rethrown, so the future fails instead of succeeding with null.
            ApiLogger.error("Error: when run apiTask", e);
            throw e;
        }
    }

    public abstract V concreteCall();
}
