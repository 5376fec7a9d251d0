/*
 * Keeps a list of value-change listeners and leaves dispatch through onValueChange to subclasses.
 * Registration is synchronized and skips a listener that is already equal to one in the list.
 * getListeners returns a read-only view of the live list.
 */
package cn.zb.commons.events;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @param <V>
 * @param <L>
 */
public abstract class AbstractValueChangeEventMulticaster<V, L extends ValueChangeListener<V>> implements
        ValueChangeEventMulticaster<V, L> {
    protected List<L> listeners = new LinkedList<L>();

    @Override
    public synchronized void registerListener(L listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public List<L> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
