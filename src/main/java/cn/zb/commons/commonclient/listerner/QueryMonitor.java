/*
 * Declares an empty interface with no methods.
 */
package cn.zb.commons.commonclient.listerner;

public interface QueryMonitor {
}
