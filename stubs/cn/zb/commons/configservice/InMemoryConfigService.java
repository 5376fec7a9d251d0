/*
 * STAND-IN: a small in-memory replacement for the config server's client, built with the tests
 * only. A real config server cannot be had here; the library's caller hands the real client in.
 */
package cn.zb.commons.configservice;

import cn.zb.commons.events.ValueChangeEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Values and listeners per "domain/key", kept in memory; setData changes a value and tells that
 * key's listeners.
 */
public class InMemoryConfigService implements ConfigService {

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	private final Map<String, List<ConfigDataListener>> listeners = new ConcurrentHashMap<String, List<ConfigDataListener>>();

	@Override
	public String getDataWithDefault(String domain, String key, String defaultValue) {
		String value = values.putIfAbsent(domain + "/" + key, defaultValue);
		return value == null ? defaultValue : value;
	}

	@Override
	public String getData(String domain, String key, ConfigDataListener listener) {
		watch(domain, key, listener);
		return values.get(domain + "/" + key);
	}

	@Override
	public void watch(String domain, String key, ConfigDataListener listener) {
		List<ConfigDataListener> keyListeners = listeners.computeIfAbsent(domain + "/" + key,
				k -> new CopyOnWriteArrayList<ConfigDataListener>());
		if (!keyListeners.contains(listener)) {
			keyListeners.add(listener);
		}
	}

	/**
	 * What a change on the config server does: stores the value and notifies the key's listeners.
	 */
	public void setData(String domain, String key, String value) {
		values.put(domain + "/" + key, value);
		Config config = new Config(key, value);
		for (ConfigDataListener listener : listeners.getOrDefault(domain + "/" + key, List.of())) {
			listener.onValueChange(new ValueChangeEvent<String>(config, value));
		}
	}
}
