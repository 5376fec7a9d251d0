/*
 * Declares an empty interface that AbstractClientTemplate implements.
 */
package cn.zb.commons.commonclient.core;

public interface ClientTemplate {
}
