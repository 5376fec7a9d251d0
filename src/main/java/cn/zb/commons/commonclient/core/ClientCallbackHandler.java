package cn.zb.commons.commonclient.core;

/**
 * The ClientCallbackHandler is to handle async requests callback.
 *
 */
public interface ClientCallbackHandler {
}
