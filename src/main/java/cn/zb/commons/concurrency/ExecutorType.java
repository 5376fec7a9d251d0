package cn.zb.commons.concurrency;

/**
 * The ExecutorType is to group executor by type of thread. Valid types such
 * as cpu bound or io bound.
 *
 */
public interface ExecutorType {

    public String getName();

    /**
     * Used as the size of the fixed pool created for this type.
     */
    public int getThreadCount();
}
