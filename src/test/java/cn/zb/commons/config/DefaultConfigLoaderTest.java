/*
 * Checks that the environment follows the "env" system property on each call, that domain URLs and
 * hosts differ per environment, and that ApiLogger writes debug lines outside prod only. Tests set
 * the property as they go, and the @After hook clears it.
 */
package cn.zb.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zb.commons.config.ConfigLoader.Env;
import cn.zb.commons.domain.DomainURLConstants.PREFIX;
import cn.zb.commons.domain.DomainURLHandler;
import cn.zb.commons.domain.MatrixServerHost;
import cn.zb.commons.util.ApiLogger;

import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

public class DefaultConfigLoaderTest {

    @After
    public void clearEnv() {
        // Clearing it restores the unset state, which getEnv reads as prod, so the next test
        // starts from prod.
        System.clearProperty("env");
    }

    @Test
    public void envFollowsTheSystemProperty() {
        DefaultConfigLoader loader = DefaultConfigLoader.getInstance();
        // Relies on the property being unset here.
        assertEquals(Env.prod, loader.getEnv());
        assertTrue(loader.isProdEnv());
        System.setProperty("env", "test");
        assertTrue(loader.isTestEnv());
        assertFalse(loader.isProdEnv());
        System.setProperty("env", "staging");
        assertEquals(Env.staging, loader.getEnv());
        assertFalse(loader.isTestEnv());
    }

    @Test
    public void domainUrlsPerEnv() {
        assertEquals("api.alpha-domain.example", DomainURLHandler.getURL(PREFIX.API));
        assertEquals("test2.img.alpha-domain.example", DomainURLHandler.getTestENVURL(PREFIX.IMG));
        assertEquals("code.alpha-domain.example", DomainURLHandler.getTestENVURL(PREFIX.CODE));
        assertEquals("api.alpha-domain.example", Env.prod.getApiHost());
        assertEquals("test2.api.alpha-domain.example", Env.dev.getApiHost());
    }

    /**
     * MatrixServerHost keeps the host of the first call, so each env gets classes loaded anew.
     */
    private static String[] hosts(String env) throws Exception {
        System.setProperty("env", env);
        // The location the compiled classes were loaded from, such as a classes directory or jar.
        URL classes = MatrixServerHost.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, MatrixServerHost and the classes it uses load again
        // from that location, so its static state starts fresh and reads the env just set.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Class<?> host = loader.loadClass(MatrixServerHost.class.getName());
            // Reflection is needed because the reloaded class is a different type from the
            // imported one; invoke(null) calls the static getters.
            return new String[] {(String) host.getMethod("getApiHost").invoke(null),
                    (String) host.getMethod("getApiIntraHost").invoke(null)};
        }
    }

    @Test
    public void matrixServerHostPerEnv() throws Exception {
        assertEquals("http://127.0.0.1:8080", hosts("dev")[0]);
        assertEquals("http://test2.api.alpha-domain.example", hosts("test")[1]);
        String[] prod = hosts("prod");
        assertEquals("http://api.alpha-domain.example", prod[0]);
        assertEquals("http://api.intra.alpha-domain.example", prod[1]);
    }

    @Test
    public void debugIsWrittenOutsideProdOnly() {
        StringWriter out = new StringWriter();
        Logger.getLogger("debug").addAppender(new WriterAppender(new SimpleLayout(), out));
        System.setProperty("env", "dev");
        // Each debug call is made under the env set just before it, so the assertions below test
        // the env check per call.
        ApiLogger.debug("seen in dev");
        System.setProperty("env", "prod");
        ApiLogger.debug("hidden in prod");
        assertTrue(out.toString().contains("seen in dev"));
        assertFalse(out.toString().contains("hidden in prod"));
    }
}
