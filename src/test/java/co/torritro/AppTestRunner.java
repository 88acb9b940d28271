package co.torritro;

import android.app.Application;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import co.torritro.async_http_util.APPAsyncHttpClient;

/**
 * Robolectric, plus one rule for the whole suite: the app's HTTP client outlives a test (it is a
 * static), so after each test its requests are let finish while the test's looper still takes
 * their answers, which Robolectric then drops with it, and no late answer lands in the next test;
 * and its cookie store forgets the test's server session, as Robolectric resets the preferences.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            Application app = RuntimeEnvironment.getApplication();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) APPAsyncHttpClient.getInstance(app).getThreadPool();
            try {
                for (int i = 0; i < 750 && pool.getActiveCount() > 0; i++) { // the client retries a lost connection for some seconds
                    Thread.sleep(20);
                }
                Thread.sleep(100); // the JSON parsing threads that post the answers
                APPAsyncHttpClient.myCookieStore.clear(); // its session, as the test's preferences go
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            super.afterTest(method);
        }
    }
}
