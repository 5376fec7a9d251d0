package cn.zb.commons.commonclient.core;

/**
 * The ClientFactory is to generate client Bean.
 *
 */
public interface ClientFactory {
}
