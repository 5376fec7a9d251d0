package cn.zb.commons.commonclient.core;

/**
 * The AbstractClientFactory is base class for ClientFactory.
 *
 */
public abstract class AbstractClientFactory implements ClientFactory{



}
