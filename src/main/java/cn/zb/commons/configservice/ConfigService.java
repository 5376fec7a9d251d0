package cn.zb.commons.configservice;

/**
 * Client of a config server, handed in by the library's caller. Values live under a domain and a
 * key.
 */
public interface ConfigService {

	/**
	 * Returns the value, and puts defaultValue there when the key has none.
	 */
	String getDataWithDefault(String domain, String key, String defaultValue);

	/**
	 * Returns the value and registers the listener for later changes of the key.
	 */
	String getData(String domain, String key, ConfigDataListener listener);

	/**
	 * Registers the listener for later changes of the key.
	 */
	void watch(String domain, String key, ConfigDataListener listener);
}
