package lt.talrevio.tab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import lt.talrevio.data.mine.DataStore;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the real App under Robolectric, its servers answered by the news-portal
 * stand-in, which starts once per JVM; the app's singletons start fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        startPortal();
    }

    static boolean portalUp() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static synchronized void startPortal() {
        if (portalUp()) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process p = new ProcessBuilder(java, "stubs/portal/NewsPortal.java").redirectErrorStream(true)
                    .redirectOutput(new File("target", "portal.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            long end = System.currentTimeMillis() + 120000;
            while (!portalUp()) {
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("news-portal stand-in did not start");
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void freshSingletons() throws Exception {
        ParseReset.reset();
        for (Class<?> c : new Class<?>[] {DataStore.class, AppSettings.class}) {
            Field f = c.getDeclaredField("singletonObject");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Waits until the app's loading threads have ended, then runs what they posted. */
    public static void waitForLoads() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MagentoBackground")));
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
