package cn.zb.commons.config;

/**
 * The ConfigLoader of the JVM: the Env is the one named by the system property "env" (prod, dev,
 * test, staging), and prod when it is unset.
 */
public class DefaultConfigLoader implements ConfigLoader {

    public static final String ENV_PROPERTY = "env";

    private static final DefaultConfigLoader instance = new DefaultConfigLoader();

    private DefaultConfigLoader() { }

    public static DefaultConfigLoader getInstance() {
        return instance;
    }

    @Override
    public Env getEnv() {
        String env = System.getProperty(ENV_PROPERTY);
        return env == null ? Env.prod : Env.valueOf(env);
    }

    public boolean isProdEnv() {
        return getEnv() == Env.prod;
    }

    @Override
    public boolean isTestEnv() {
        return getEnv() == Env.test;
    }
}
