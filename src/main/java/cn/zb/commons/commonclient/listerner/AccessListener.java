/*
 * Declares an empty class that implements the QueryListener interface.
 */
package cn.zb.commons.commonclient.listerner;

public class AccessListener implements QueryListener{
}
