package cn.zb.commons.config;

import java.util.Properties;

/**
 * ConfigInstanceCreater is an interface for creating instances from properties.
 *
 * @param <T> create instance class
 */
public interface ConfigInstanceCreater<T> {

    public T createInstance(Properties prop);

    /**
     * The concrete class created, as opposed to the interface it is requested by.
     */
    public Class<? extends T> getInstanceClass();

    public Class<T> getInstanceInterface();

    public boolean isDefault();
}
