/*
 * A named boolean that notifies its SwitcherChangeListeners, held by the inherited multicaster,
 * only when the value really changes.
 */
package cn.zb.commons.switcher;

import cn.zb.commons.events.AbstractValueChangeEventMulticaster;
import cn.zb.commons.events.ValueChangeEvent;

/**
 * 开关：一个有名字的布尔值，值改变时通知监听
 */
public class Switcher extends AbstractValueChangeEventMulticaster<Boolean, SwitcherChangeListener> {

	private final String name;

	private volatile boolean value;

	public Switcher(String name, boolean value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public boolean getValue() {
		return value;
	}

	/**
	 * 修改开关值，值改变时以本开关为source通知所有监听
	 */
	public void setValue(boolean newValue) {
		// Compare and set under the lock, so two racing calls with the same new value notify once.
		synchronized (this) {
			if (value == newValue) {
				return;
			}
			value = newValue;
		}
		// Notifies outside the lock on the caller's thread, so listeners may call back into this
		// switcher.
		onValueChange(new ValueChangeEvent<Boolean>(this, newValue));
	}

	@Override
	public void onValueChange(ValueChangeEvent<Boolean> event) {
		for (SwitcherChangeListener listener : getListeners()) {
			listener.onValueChange(event);
		}
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
