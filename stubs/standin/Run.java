package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN host loop, not part of the app: runs the main looper together with the app's
 * background threads, for the start and the tests. The host draws
 * frames only as the clock moves on (see HostWiring), and a view waiting for its frame holds the
 * messages behind it, so each step moves the clock on by one frame.
 */
public final class Run {

    private Run() {
    }

    private static final Duration FRAME = Duration.ofMillis(17);

    /** Runs the main looper until the condition holds; fails after 10 s of real time. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            pause();
        }
    }

    /** Runs the main looper until the app's threads have had time to finish their work. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            pause();
        }
    }

    /** Moves the clock on frame by frame, running what falls due on the way. */
    public static void after(long millis) {
        settle();
        for (long passed = 0; passed < millis; passed += FRAME.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
        settle();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
