/*
 * Looks up the host for a PREFIX by its value in the online or test-environment map that a
 * subclass supplies. A value missing from the map yields null.
 */
package cn.zb.commons.domain;

import cn.zb.commons.domain.DomainURLConstants.PREFIX;

import java.util.Map;

public abstract class AbstractURLManager{

    public String getURL(PREFIX prefix) {
        return this.getOnlineEnvURLMap().get(prefix.getValue());
    }
    
    public abstract String getSubfix();
    public abstract Map<String, String> getOnlineEnvURLMap();
    
    public abstract Map<String, String> getTestEnvURLMap();
    
    public String getTestENVURL(PREFIX prefix) {
        return this.getTestEnvURLMap().get(prefix.getValue());
    }
}
