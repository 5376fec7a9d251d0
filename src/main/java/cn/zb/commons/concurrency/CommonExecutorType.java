/*
 * Defines three ExecutorType constants whose thread counts come from the processor count when the
 * enum loads; all three report the same name.
 */
package cn.zb.commons.concurrency;

public enum CommonExecutorType implements ExecutorType {

    /**
     * With 4 processors: cpu_bound gets 4 + 1 = 5 threads, io_bound 4 * 4 = 16 and mix_bound 4 * 2
     * = 8.
     */
    cpu_bound(Runtime.getRuntime().availableProcessors() + 1),

    io_bound(Runtime.getRuntime().availableProcessors() * 4),

    mix_bound(Runtime.getRuntime().availableProcessors() * 2);

    private int threadCount;

    private String name = "common_type";

    CommonExecutorType(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getThreadCount() {
        return threadCount;
    }
}
