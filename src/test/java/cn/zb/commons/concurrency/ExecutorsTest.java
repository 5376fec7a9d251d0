/*
 * Checks the executor holders and StatLog: each executor type maps to one shared pool, exceptions
 * thrown inside CallableTask and MatrixCallable reach Future.get as the cause, and StatLog's
 * report names the pools and resets its counters. The writeStat helper captures that report by
 * attaching a message-only appender to the "stat" logger around one StatLog.writeStat call.
 */
package cn.zb.commons.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zb.commons.concurrent.CallableTask;
import cn.zb.commons.concurrent.ExecutorsManager;
import cn.zb.commons.util.StatLog;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ExecutorsTest {

    private static String writeStat() {
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), out);
        Logger.getLogger("stat").addAppender(appender);
        // Also clears StatLog's counters, so each call here reports only what was counted since
        // the last one.
        StatLog.writeStat();
        // Removed again so later calls do not keep writing into an old writer.
        Logger.getLogger("stat").removeAppender(appender);
        return out.toString();
    }

    @Test
    public void matrixPortExecutorsKeepOnePoolPerTypeEachReported() throws Exception {
        assertSame(MatrixPortExecutors.getExecutor(CommonExecutorType.cpu_bound),
                MatrixPortExecutors.getExecutor(CommonExecutorType.cpu_bound));
        assertNotSame(MatrixPortExecutors.getExecutor(CommonExecutorType.cpu_bound),
                MatrixPortExecutors.getExecutor(CommonExecutorType.io_bound));
        // The pool runs the task, so get returns the value concreateCall gave.
        assertEquals("done", MatrixPortExecutors.getExecutor(CommonExecutorType.io_bound).submit(new MatrixCallable<String>() {
            @Override
            public String concreateCall() {
                return "done";
            }
        }).get());
        String stat = writeStat();
        assertTrue(stat, stat.contains("executor_common_type_cpu_bound size:"));
        assertTrue(stat, stat.contains("executor_common_type_io_bound size:"));
    }

    @Test
    public void matrixCallableAndCallableTaskRethrow() throws Exception {
        ExecutorService executor = ExecutorsManager.getExecutor(TestType.small);
        assertSame(executor, ExecutorsManager.getExecutor(TestType.small));
        List<Callable<String>> tasks = Arrays.asList(new CallableTask<String>() {
            @Override
            public String concreteCall() {
                throw new IllegalStateException("boom");
            }
        }, new MatrixCallable<String>() {
            @Override
            public String concreateCall() {
                throw new IllegalStateException("boom");
            }
        });
        for (Callable<String> task : tasks) {
            try {
                // get wraps the task's exception in ExecutionException; checking the cause shows
                // both task types let an IllegalStateException through.
                executor.submit(task).get();
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof IllegalStateException);
            }
        }
        // One thread has run the tasks, so the pool of size 1 reports size 1.
        assertTrue(writeStat().contains("pool_small size:1"));
    }

    @Test
    public void statCountsAreWrittenThenStartOver() {
        StatLog.incProcessTime("test.call", 2, 30);
        StatLog.inc("test.call");
        // Counts add up to 2 + 1 = 3 and time to 30 + 0 = 30, so the average is 30 / 3 = 10.
        assertTrue(writeStat().contains("test.call count:3, total:30, avg:10"));
        // The first write removed the counter, so the second has no line for it.
        assertFalse(writeStat().contains("test.call"));
    }

    /**
     * A minimal ExecutorType: pool size 1, named after the enum constant.
     */
    enum TestType implements cn.zb.commons.concurrent.ExecutorType {
        small;

        @Override
        public int getPoolSize() {
            return 1;
        }

        @Override
        public String getName() {
            return name();
        }
    }
}
