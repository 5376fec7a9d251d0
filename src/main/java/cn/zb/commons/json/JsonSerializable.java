/*
 * Objects that render themselves as JSON per view number; the no-argument form uses DEFAULT_VIEW.
 */
package cn.zb.commons.json;

public interface JsonSerializable {
    int DEFAULT_VIEW = 1;

    String toJsonString(int view);

    default String toJsonString() {
        return toJsonString(DEFAULT_VIEW);
    }
}
