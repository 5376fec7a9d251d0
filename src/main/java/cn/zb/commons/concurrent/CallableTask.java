package cn.zb.commons.concurrent;

import cn.zb.commons.util.ApiLogger;

import java.util.concurrent.Callable;

public abstract class CallableTask<V> implements Callable<V> {

    @Override
    public V call() throws Exception {

        try {
            return concreteCall();
        } catch (Exception e) {
            ApiLogger.error("Error: when run apiTask", e);
        }

        return null;
    }

    public abstract V concreteCall();
}
