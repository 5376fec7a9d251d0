package cn.zb.commons.switcher;

import cn.zb.commons.events.ValueChangeListener;

/**
 * 开关通知
 */
public interface SwitcherChangeListener extends ValueChangeListener<Boolean> {

}
