package cn.zb.commons.commonclient.config;

/**
 * The ClientConfig is config for generate client instance.
 *
 */
public class ClientConfig {
}
