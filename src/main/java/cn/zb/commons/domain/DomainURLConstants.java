/*
 * Lists the host-name prefixes that the URL managers join with a domain suffix, each with an
 * optional extra label for test-environment hosts. Only API and IMG carry a test label, so for
 * every other prefix the test host equals the online one.
 */
package cn.zb.commons.domain;

public class DomainURLConstants {

    public static enum PREFIX {
        API("api", "test2"), API_INTRA("api.intra", null),
        IMG("img", "test2"),IMG_INTRA("img.intra", null),
        CODE("code", null), SEARCH("search", null), SEARCH_INTRA("search.intra", null),
        AMQ("amq", null), AMQ_INTRA("amq.intra", null), PUSH_INTRA("push.intra", null), GW("gw", null),
        LIVE_INTRA("live.intra", null), SUB_INTRA("sub.intra", null), SCHEDULE("schedule", null),
        STORAGE_INTRA("storage.intra", null);

        private String value = null;
        private String testEnvPrefix = null;

        private PREFIX(String value, String testEnvPrefix) {
            this.value = value;
            this.testEnvPrefix = testEnvPrefix;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Linear search by value. It returns null for an unknown string, and also for null input
         * because equals(null) is false.
         */
        public static PREFIX parse(String data) {
            for (PREFIX prefix : PREFIX.values()) {
                if (prefix.getValue().equals(data)) {
                    return prefix;
                }
            }
            return null;
        }

        public String getTestEnvPrefix() {
            return testEnvPrefix;
        }
    }
}
