/*
 * Callback that receives each value-change event for values of type V.
 */
package cn.zb.commons.events;

public interface ValueChangeListener<V> {

    void onValueChange(ValueChangeEvent<V> event);
}
