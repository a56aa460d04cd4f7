/*
 * Runs the example host app under Robolectric with the engine stand-in: starts the stand-in
 * backend on 127.0.0.1, starts ExampleActivity pointed at it and idles the main looper until the
 * example is done. Run it with the README's "Example" command; in the normal test run it stays
 * quiet and checks that every step succeeded.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncherTest {
    @Test
    public void runExample() throws Exception {
        ExampleActivity.LINES.clear();
        BackendServer server = BackendServer.start();
        ExampleActivity.say("stand-in server started at " + server.baseUrl());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("fqs_host", server.baseUrl());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            for (int i = 0; i < 3000 && !activity.done; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            if (!activity.done) {
                activity.fail("example", -1, "timed out");
            }
            assertEquals("uninitSDK onSuccess", ExampleActivity.LINES.get(ExampleActivity.LINES.size() - 1));
            assertTrue(ExampleActivity.LINES.stream().noneMatch(line -> line.startsWith("FAIL")));
        } finally {
            server.stop();
        }
    }
}
