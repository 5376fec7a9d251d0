package cn.zb.commons.switcher;

import java.util.Collection;

/**
 * 开关管理器
 */
public interface SwitcherManager {

    /**
     * 注册开关
     * @param switcherName        开关名
     * @param switcherChangeListener   监听
     * @param default_             开关默认值
     */
    Switcher registerSwitcher(String switcherName, SwitcherChangeListener switcherChangeListener, boolean default_);

    /**
     * 注册开关
     * @param switcherName        开关名
     * @param default_             开关默认值
     */
    Switcher registerSwitcher(String switcherName, boolean default_);

    /**
     * 监听开关
     * @param switcherName        开关名
     * @param switcherChangeListener   监听
     */
    boolean watch(String switcherName, SwitcherChangeListener switcherChangeListener);

    /**
     * 获取开关值
     */
	Switcher getSwitcher(String switcherName);

	/**
     * 修改开关值
     */
	Switcher setSwitcher(String switcherName, boolean newValue);

	/**
     * 列出开关
     */
	Collection<Switcher> listSwitchers();

	/**
     * 清除所有开关
     */
	void clearAll();
    
}
