/*
 * Keeps switchers in a concurrent map from name to Switcher, in memory only. Registering creates
 * each name once, while watching, getting and setting need a registered name; setting goes through
 * the Switcher, which notifies its listeners.
 */
package cn.zb.commons.switcher;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 本地开关管理器，开关只保存在内存中
 */
public class LocalSwitcherManager implements SwitcherManager {

	private final ConcurrentMap<String, Switcher> switchers = new ConcurrentHashMap<String, Switcher>();

	/**
	 * 已注册的同名开关直接返回，不改变它的值
	 */
	@Override
	public Switcher registerSwitcher(String switcherName, SwitcherChangeListener switcherChangeListener,
			boolean default_) {
		// computeIfAbsent makes creation atomic, so concurrent registrations share one switcher; a
		// repeated call still adds its listener again.
		Switcher switcher = switchers.computeIfAbsent(switcherName, name -> new Switcher(name, default_));
		if (switcherChangeListener != null) {
			switcher.registerListener(switcherChangeListener);
		}
		return switcher;
	}

	@Override
	public Switcher registerSwitcher(String switcherName, boolean default_) {
		return registerSwitcher(switcherName, null, default_);
	}

	@Override
	public boolean watch(String switcherName, SwitcherChangeListener switcherChangeListener) {
		Switcher switcher = switchers.get(switcherName);
		// An unknown name gives false here, while getSwitcher and setSwitcher throw
		// SwitcherNotFindException.
		if (switcher == null) {
			return false;
		}
		switcher.registerListener(switcherChangeListener);
		return true;
	}

	@Override
	public Switcher getSwitcher(String switcherName) {
		Switcher switcher = switchers.get(switcherName);
		if (switcher == null) {
			throw new SwitcherNotFindException("switcher not found: " + switcherName);
		}
		return switcher;
	}

	@Override
	public Switcher setSwitcher(String switcherName, boolean newValue) {
		Switcher switcher = getSwitcher(switcherName);
		switcher.setValue(newValue);
		return switcher;
	}

	@Override
	public Collection<Switcher> listSwitchers() {
		// A live view: it reflects later registrations and clearAll.
		return switchers.values();
	}

	@Override
	public void clearAll() {
		switchers.clear();
	}
}
