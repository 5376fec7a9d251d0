/*
 * Wraps Callable so each exception from concreateCall is logged and then rethrown; call is final,
 * so subclasses cannot bypass the logging.
 */
package cn.zb.commons.concurrency;

import cn.zb.commons.util.ApiLogger;

import java.util.concurrent.Callable;

public abstract class MatrixCallable<V> implements Callable<V> {

    @Override
    public final V call() throws Exception {
        try {
            return concreateCall();
        } catch (Exception e) {
            ApiLogger.error("Warn: exception in matrix callable task", e);
            throw e;
        }
    }

    public abstract V concreateCall() throws Exception;
}
