/*
 * Contract for registering value-change listeners, dispatching an event to them and listing them.
 */
package cn.zb.commons.events;

import java.util.List;

public interface ValueChangeEventMulticaster<V, L extends ValueChangeListener<V>> {

    void registerListener(L listener);

    void onValueChange(ValueChangeEvent<V> event);

    List<L> getListeners();
}
