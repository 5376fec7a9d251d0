/*
 * Keeps switchers in the inherited local registry and backs each one with an entry in the config
 * service under the "switchers" domain. Registering creates the local switcher first, asks the
 * config service for the entry with the default as text, then reads the current value while
 * subscribing this object, so the stored value replaces the default. Later changes arrive in
 * onValueChange and are applied locally through setSwitcher.
 */
package cn.zb.commons.switcher;

import cn.zb.commons.configservice.Config;
import cn.zb.commons.configservice.ConfigDataListener;
import cn.zb.commons.configservice.ConfigService;
import cn.zb.commons.events.ValueChangeEvent;

/**
 * 分布式开关通过配置服务实现
 */
public class ConfigServerSwitcherManager extends LocalSwitcherManager implements ConfigDataListener {

	private ConfigService configService;

	public final static String SWITCHER_DOMAIN = "switchers";

	public ConfigServerSwitcherManager(ConfigService configService) {
		this.configService = configService;
	}

	@Override
	public Switcher registerSwitcher(String switcherName, SwitcherChangeListener switcherChangeListener,
			boolean defaultValue) {
		Switcher switcher = super.registerSwitcher(switcherName, switcherChangeListener, defaultValue);
		// The default is sent as the text "true" or "false", and the returned value is not used.
		configService.getDataWithDefault(SWITCHER_DOMAIN, switcherName, Boolean.toString(defaultValue));
		String value = configService.getData(SWITCHER_DOMAIN, switcherName, this);
		// Boolean.valueOf gives false for null or for any text other than "true" in any case, so
		// if getData returns null the switcher ends up false whatever defaultValue was.
		switcher.setValue(Boolean.valueOf(value));
		return switcher;
	}

	@Override
	public Switcher registerSwitcher(String switcherName, boolean defaultValue) {
		return registerSwitcher(switcherName, null, defaultValue);
	}

	@Override
	public boolean watch(String switcherName, SwitcherChangeListener switcherChangeListener) {
		boolean result = super.watch(switcherName, switcherChangeListener);
		configService.watch(SWITCHER_DOMAIN, switcherName, this);
		return result;
	}

	@Override
	public Switcher setSwitcher(String switcherName, boolean newValue) {
		return super.setSwitcher(switcherName, newValue);
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		// The event source must be a Config, and its key is used directly as the switcher name.
		Config config = (Config) event.getSource();
		String key = config.getKey();
		String value = config.getValue();
		setSwitcher(key, Boolean.valueOf(value));
	}

}
