/*
 * Declares an empty public class with no fields or methods.
 */
package cn.zb.commons.util.storage;

public class StorageUtil {
}
