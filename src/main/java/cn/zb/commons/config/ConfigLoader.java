/*
 * Declares how callers learn the current environment and whether it is a test one; the nested Env
 * enum pairs each environment with an API host and an image host.
 */
package cn.zb.commons.config;

import cn.zb.commons.domain.DomainURLConstants;
import cn.zb.commons.domain.DomainURLHandler;

/**
 * The {@code} ConfigLoader is to get config from global.
 * 
 * 
 */
public interface ConfigLoader {

	public static enum Env {
		/**
		 * Only prod uses getURL; dev, test and staging all call getTestENVURL with the same
		 * prefixes, so those three share hosts. All hosts are resolved once, when Env loads.
		 */
		prod(DomainURLHandler.getURL(DomainURLConstants.PREFIX.API),
                DomainURLHandler.getURL(DomainURLConstants.PREFIX.IMG)),
		dev(DomainURLHandler.getTestENVURL(DomainURLConstants.PREFIX.API),
                DomainURLHandler.getTestENVURL(DomainURLConstants.PREFIX.IMG)),
		test(DomainURLHandler.getTestENVURL(DomainURLConstants.PREFIX.API),
                DomainURLHandler.getTestENVURL(DomainURLConstants.PREFIX.IMG)),
		staging(DomainURLHandler.getTestENVURL(DomainURLConstants.PREFIX.API),
                DomainURLHandler.getTestENVURL(DomainURLConstants.PREFIX.IMG));

        private String apiHost;

        private String imgHost;

		Env(String apiHost, String imgHost) {
            this.apiHost = apiHost;
            this.imgHost = imgHost;
		}

        public String getApiHost() {
            return apiHost;
        }
        /**
         * This getter has no "get" prefix, unlike getApiHost.
         */
        public String imgHost() { return imgHost; }
	}

	public Env getEnv();

    public boolean isTestEnv();
}
