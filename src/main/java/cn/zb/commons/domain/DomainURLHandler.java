/*
 * Chooses one URL manager per JVM from the domainInstance system property and offers its online
 * and test-environment host lookups as static methods. The choice is made in the static
 * initializer: "ilianmeng" selects the beta-domain manager, and any other value or an absent
 * property selects the alpha-domain one. getURL and getTestENVURL pass both the prefix and the
 * looked-up host through Assert.notNull before returning.
 */
package cn.zb.commons.domain;

import cn.zb.commons.domain.DomainURLConstants.PREFIX;
import cn.zb.commons.util.Assert;

public class DomainURLHandler {

    /**
     * Both managers are built eagerly; instance holds whichever one is in use.
     */
    private static ShihuiURLManager shihuiURLManager             = new ShihuiURLManager();
    private static IlianmengURLManager ilianmengURLManager  = new IlianmengURLManager();
    private static AbstractURLManager  instance                  = null;

    static {
        initURLManager();
    }

    private static void initURLManager() {
        try {
            String domainInstance = System.getProperty("domainInstance");
            if (null != domainInstance && domainInstance.equals("ilianmeng")) {
                instance = ilianmengURLManager;
            } else {
                instance = shihuiURLManager;
            }
            if (null == instance) {
                instance = shihuiURLManager;
            }
        } catch (Exception e) {
            // If reading the property throws, the message is stored under the DomainURLHandler
            // system property and the alpha-domain manager is used.
            System.setProperty("DomainURLHandler", e.getLocalizedMessage());
            instance = shihuiURLManager;
        }
    }

    /**
     * The static block normally sets instance already, so the locked re-check only runs while it
     * is still null.
     */
    public static AbstractURLManager getURLManager() {
        if (null == instance) {
            synchronized (AbstractURLManager.class) {
                if (null == instance) {
                    initURLManager();
                }
            }
        }
        return instance;
    }

    public static String getURL(PREFIX prefix) {
        Assert.notNull(prefix);
        String url = getURLManager().getURL(prefix);
        Assert.notNull(url);
        return url;
    }
    
    public static String getTestENVURL(PREFIX prefix) {
        Assert.notNull(prefix);
        String url = getURLManager().getTestENVURL(prefix);
        Assert.notNull(url);
        return url;
    }

}
