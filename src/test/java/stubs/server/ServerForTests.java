package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in once for the test run, on 127.0.0.1 and a free port, and points the
 * settings torritro.server and torritro.avatars at it before any test loads KMHttpLib (Robolectric
 * keeps loaded classes from one test class to the next). Registered with surefire in pom.xml.
 */
public class ServerForTests extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        String url = new Server("stubs/server/data.json").start("127.0.0.1", 0).url();
        System.setProperty("torritro.server", url);
        System.setProperty("torritro.avatars", url);
    }
}
