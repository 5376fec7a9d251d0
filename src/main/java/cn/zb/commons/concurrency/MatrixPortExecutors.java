package cn.zb.commons.concurrency;

import cn.zb.commons.util.StatLog;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class MatrixPortExecutors {

    private static Map<ExecutorType, ListeningExecutorService> executors =
            new HashMap<ExecutorType, ListeningExecutorService>();

    /**
     * Keeps one shared pool per type, created on first request. Synchronized so concurrent callers
     * never build two pools for the same type.
     */
    public static synchronized ListeningExecutorService getExecutor(ExecutorType type) {
        ListeningExecutorService executor = executors.get(type);
        if (executor == null) {
            ExecutorService pool = Executors.newFixedThreadPool(type.getThreadCount());
            executor = MoreExecutors.listeningDecorator(pool);
            executors.put(type, executor);
            // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. All
            // CommonExecutorType constants share one name, so the type itself is added to give
            // each pool a stat key of its own.
            StatLog.registerExecutor("executor_"+type.getName()+"_"+type,(ThreadPoolExecutor) pool);

        }
        return executor;
    }
}
