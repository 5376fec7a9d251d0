package cn.zb.commons.configservice;

import cn.zb.commons.events.ValueChangeListener;

/**
 * Told of a changed value; the event's source is the changed Config.
 */
public interface ConfigDataListener extends ValueChangeListener<String> {

}
