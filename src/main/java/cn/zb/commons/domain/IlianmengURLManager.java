/*
 * Builds, once at class load, two tables that map every PREFIX value to a host under
 * beta-domain.example, and supplies them to AbstractURLManager. The online host is value plus
 * suffix, e.g. "img.intra.beta-domain.example". The test host puts the prefix's test label in
 * front when it has one, e.g. "test2.img.beta-domain.example", and otherwise repeats the online
 * host.
 */
package cn.zb.commons.domain;

import cn.zb.commons.domain.DomainURLConstants.PREFIX;

import java.util.HashMap;
import java.util.Map;

public class IlianmengURLManager extends AbstractURLManager{

    public static final String SUBFIX = "beta-domain.example";

    private static final Map<String, String> onlineEnvUrlMap = new HashMap<String, String>();

    private static final Map<String, String> testEnvUrlMap = new HashMap<String, String>();
    
    static {
        for (PREFIX prefix : PREFIX.values()) {
            String url = prefix.getValue() + "." + SUBFIX;
            onlineEnvUrlMap.put(prefix.getValue(), url);
            String testUrl = null;
            if(null != prefix.getTestEnvPrefix()) {
                testUrl = prefix.getTestEnvPrefix() + "." + url;
            }else {
                testUrl = url;
            }
            testEnvUrlMap.put(prefix.getValue(), testUrl);
        }
    }
    
    @Override
    public String getSubfix() {
        return SUBFIX;
    }

    @Override
    public Map<String, String> getOnlineEnvURLMap() {
        return onlineEnvUrlMap;
    }

    @Override
    public Map<String, String> getTestEnvURLMap() {
        return testEnvUrlMap;
    }
}
