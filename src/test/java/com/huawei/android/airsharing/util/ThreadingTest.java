/*
 * Tests the timed polling loops in HwConditionLock, the shared looper thread that
 * ThreadCommonHandler instances use, and ExcuteCommand, a thread that feeds commands to sh. Timing
 * in the condition tests is read from SystemClock.uptimeMillis, and the asserts expect exact
 * millisecond totals. The handler test clears the static looper and handler list first, because
 * that state is shared across instances and across tests. The command tests watch this JVM's child
 * processes to see when the shell starts and ends.
 */
package com.huawei.android.airsharing.util;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** HwConditionLock, ThreadCommonHandler and ThreadLooperCreator, ExcuteCommand. */
@RunWith(RobolectricTestRunner.class)
public class ThreadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Holds from the given check on. */
    private static class Condition extends HwConditionLock {
        private final int from;
        /**
         * Counts how many times the lock has called checkCondition, so a test can assert how many
         * checks were made.
         */
        int checks;

        Condition(int from) {
            this.from = from;
        }

        @Override
        public boolean checkCondition() {
            // The counter is incremented before the comparison, so Condition(3) fails twice and
            // holds on the third check.
            return ++checks >= from;
        }
    }

    @Test
    public void conditionLockWaitsUntilTrue() {
        long start = SystemClock.uptimeMillis();
        assertTrue(new Condition(3).waitContidion(1000));
        // The expected 100 ms matches two failed checks followed by a 50 ms wait after each.
        assertEquals(100, SystemClock.uptimeMillis() - start);
        assertTrue(new Condition(3).waitContidionWithInterval(1000, 10));
    }

    @Test
    public void conditionLockTimeouts() {
        long start = SystemClock.uptimeMillis();
        Condition never = new Condition(Integer.MAX_VALUE);
        assertFalse(never.waitContidion(100));
        // With a 100 ms timeout the check runs three times, the last one after the time has run
        // out.
        assertEquals(3, never.checks);
        assertFalse(new Condition(Integer.MAX_VALUE).waitContidion(0));
        assertFalse(new Condition(Integer.MAX_VALUE).waitContidionWithInterval(100, 30));
        // A zero timeout still spends one 50 ms wait. With an interval of 30 there are four waits,
        // 120 ms, because the wait that ends at 90 ms is still under the 100 ms timeout.
        assertEquals(100 + 50 + 120, SystemClock.uptimeMillis() - start);
        // an interval of 0 never runs the timeout down
        assertTrue(new Condition(5).waitContidionWithInterval(1, 0));
    }

    private static boolean runs(Handler handler) throws InterruptedException {
        // Posts a countdown and waits up to 2 s, so the result is true only if the handler's
        // looper thread is still running.
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        return done.await(2, TimeUnit.SECONDS);
    }

    @Test
    public void handlersShareOneLooperThreadUntilTheLastIsDestroyed() throws Exception {
        // Clears the static looper and handler list so that a looper left by an earlier test
        // cannot be reused.
        ReflectionHelpers.setStaticField(ThreadCommonHandler.class, "looper", null);
        ((List<?>) ReflectionHelpers.getStaticField(ThreadCommonHandler.class, "handlerlist")).clear();
        ThreadCommonHandler first = new ThreadCommonHandler();
        ThreadCommonHandler second = new ThreadCommonHandler();
        Looper looper = first.getLooper();
        // Both handlers share one looper, and it is not the main looper.
        assertSame(looper, second.getLooper());
        assertNotSame(Looper.getMainLooper(), looper);

        first.destroy();
        // Destroying one handler leaves the shared looper running for the other.
        assertTrue(runs(second));
        second.destroy();
        // After the last handler is destroyed the looper thread ends.
        looper.getThread().join(2000);
        assertFalse(looper.getThread().isAlive());

        ThreadCommonHandler next = new ThreadCommonHandler();
        // A new handler after that starts a fresh looper thread.
        assertNotSame(looper, next.getLooper());
        assertTrue(runs(next));
        next.destroy();
    }

    /** Waits up to 2 s for this JVM to have child processes, or none. */
    private static boolean children(boolean some) throws InterruptedException {
        // Polls up to 40 times at 50 ms, about 2 s, until the state wanted is seen.
        for (int i = 0; i < 40 && (ProcessHandle.current().children().count() > 0) != some; i++) {
            Thread.sleep(50);
        }
        return (ProcessHandle.current().children().count() > 0) == some;
    }

    private static ExcuteCommand run(String... commands) {
        ExcuteCommand command = new ExcuteCommand("sh", commands);
        command.start();
        return command;
    }

    private static void stop(ExcuteCommand command) throws InterruptedException {
        command.stopCommand();
        command.join(2000);
        assertFalse(command.isAlive());
    }

    @Test
    public void commandsRunThenExitOrTheProcessIsDestroyed() throws Exception {
        File out = tmp.newFile();
        ExcuteCommand command = run("echo ran > " + out, "echo again >> " + out);
        try {
            // Waits up to 5 s for the first command's output.
            for (int i = 0; i < 100 && out.length() == 0; i++) {
                Thread.sleep(50);
            }
            // the shell ends on the exit written after the commands
            assertTrue(children(false));
            assertEquals("ran\nagain\n", Files.readString(out.toPath()));
            // The thread is still alive after the shell has exited, so only stopCommand ends it.
            assertTrue(command.isAlive());
        } finally {
            stop(command);
        }

        // exec replaces the shell with sleep, so the child process lasts 30 s unless stop destroys
        // it.
        command = run("exec sleep 30");
        try {
            assertTrue(children(true));
        } finally {
            stop(command);
        }
        assertTrue(children(false));
    }
}
