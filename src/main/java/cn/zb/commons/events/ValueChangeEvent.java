package cn.zb.commons.events;

import java.util.EventObject;

/**
 * A value change: the source is what changed, and the event carries the new value.
 */
public class ValueChangeEvent<V> extends EventObject {

    private static final long serialVersionUID = 4185094564914232101L;

    private final V value;

    public ValueChangeEvent(Object source, V value) {
        super(source);
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}
