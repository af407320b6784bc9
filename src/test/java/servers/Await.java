/*
 * Polls the condition up to 100 times. Each time it sleeps 50 ms and runs the main looper's
 * pending tasks, so results posted to the main thread arrive. After about five seconds assertTrue
 * fails the test.
 */
package servers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Waits for what other threads and the stand-ins do, running the main looper meanwhile. */
public class Await {

  public static void until(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }
}
