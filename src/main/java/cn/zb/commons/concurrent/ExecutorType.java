package cn.zb.commons.concurrent;

/**
 * The ExecutorType is to group executor by type of thread. Valid types such
 * as cpu bound or io bound.
 *
 */
public interface ExecutorType {

    public String getName();

    /**
     * Thread count of the fixed pool ExecutorsManager creates for this type.
     */
    public int getPoolSize();
}
