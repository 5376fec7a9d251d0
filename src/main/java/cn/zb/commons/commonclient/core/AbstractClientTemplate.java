package cn.zb.commons.commonclient.core;

/**
 * The AbstractClientTemplate is template for client invoke after generate the client.
 *
 */
public abstract class AbstractClientTemplate implements ClientTemplate {
}
