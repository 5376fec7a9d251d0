package cn.zb.commons.commonclient.listerner;

/**
 * The QueryListener is to listen client query execute status.
 *
 */
public interface QueryListener {
}
