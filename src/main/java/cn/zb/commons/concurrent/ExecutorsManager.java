/*
 * Lazily creates one fixed-size thread pool per ExecutorType, caches it in a static map for reuse
 * and registers it with StatLog.
 */
package cn.zb.commons.concurrent;

import cn.zb.commons.util.StatLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorsManager {

    private static Map<ExecutorType, ThreadPoolExecutor> executors =
            new ConcurrentHashMap<ExecutorType, ThreadPoolExecutor>();

    private ExecutorsManager() { }

    public static ExecutorService getExecutor(ExecutorType type) {

        ThreadPoolExecutor executor = executors.get(type);

        if (null != executor) return executor;

        else {
            //double-checked
            synchronized (executors) {
                // Re-read under the lock, because another thread may have added the pool since the
                // first check; without it, one type could get two pools.
                executor = executors.get(type);
                if (executor != null) return executor;

                // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
                executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(type.getPoolSize());

                executors.put(type, executor);

                StatLog.registerExecutor("pool_"+type, executor);

            }
        }

        return executor;
    }



}
