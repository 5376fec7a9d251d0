package cn.zb.commons.configservice;

/**
 * One entry of the config service; the source of the event a ConfigDataListener gets.
 */
public class Config {

	private final String key;

	private final String value;

	public Config(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
