/*
 * Hands out one LocalSwitcherManager, created with the factory, so every caller of a given factory
 * instance shares the same switchers.
 */
package cn.zb.commons.switcher;

/**
 * 本地开关管理器生产工厂
 */
public class LocalSwitcherManagerFactory implements SwitcherManagerFactory {
	
	private SwitcherManager switcherManager = new LocalSwitcherManager();

	@Override
	public SwitcherManager getSwitcherManager() {
		return switcherManager;
	}

}
