package cn.zb.commons.switcher;

/**
 * 开关管理器生产工厂
 */
public interface SwitcherManagerFactory {
	
	/**
	 * 获取开关管理器
	 * @return 开关管理器
	 */
	public SwitcherManager getSwitcherManager();
}
