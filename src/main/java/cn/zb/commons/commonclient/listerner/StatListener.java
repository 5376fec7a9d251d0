package cn.zb.commons.commonclient.listerner;

/**
 * Holds no state or methods and does not implement QueryListener.
 */
public class StatListener {

}
