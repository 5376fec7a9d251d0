/*
 * Resolves and caches the base http URLs for the API and internal API hosts, based on the
 * environment that DefaultConfigLoader reports, and holds fixed default request headers. Dev maps
 * to a local address, test maps to the test-environment host from DomainURLHandler, and any other
 * environment maps to the online host.
 */
package cn.zb.commons.domain;

import cn.zb.commons.config.ConfigLoader.Env;
import cn.zb.commons.config.DefaultConfigLoader;
import cn.zb.commons.domain.DomainURLConstants.PREFIX;

import java.util.HashMap;
import java.util.Map;

/**
 * Matrix 服务地址、环境相关定义
 *
 */
public class MatrixServerHost {
    /**
     * Cached after the first resolution; null means not resolved yet, and the check takes no lock.
     */
    private static String apiHost;
    private static String apiIntraHost;
    /**
     * getDefaultHeader returns this mutable map itself, so a caller's put changes the headers seen
     * by every later caller.
     */
    private static final Map<String, String> DEFAULT_HEADER = new HashMap<String, String>();
    static {
        DEFAULT_HEADER.put("X-Matrix-UID", "1000");
        DEFAULT_HEADER.put("X-WVersion", "2");
    }
    public static String getApiHost() {
        if(apiHost != null) {
            return apiHost;
        }
        if(DefaultConfigLoader.getInstance().getEnv().equals(Env.dev)) {
            apiHost =  "http://127.0.0.1:8080";
        }else if(DefaultConfigLoader.getInstance().getEnv().equals(Env.test)){
            apiHost = "http://" + DomainURLHandler.getTestENVURL(PREFIX.API);
        }else {
            apiHost = "http://" + DomainURLHandler.getURL(PREFIX.API);
        }
        return apiHost;
    }
    
    public static String getApiIntraHost() {
        if(apiIntraHost != null) {
            return apiIntraHost;
        }
        if(DefaultConfigLoader.getInstance().getEnv().equals(Env.dev)) {
            apiIntraHost =  "http://127.0.0.1:8080";
        }else if(DefaultConfigLoader.getInstance().getEnv().equals(Env.test)){
            apiIntraHost = "http://" + DomainURLHandler.getTestENVURL(PREFIX.API);
        }else {
            apiIntraHost = "http://" + DomainURLHandler.getURL(PREFIX.API_INTRA);
        }
        return apiIntraHost;
    }

    /**
     * @return the defaultHeader
     */
    public static Map<String, String> getDefaultHeader() {
        return DEFAULT_HEADER;
    }
}
