/*
 * Checks the task queue reached through b.a(), fed with a(...), which runs tasks on a worker
 * thread. The three tests cover: tasks run in the order given on one thread; a throwing task ends
 * that worker while later tasks wait for the next one; a task added just as the worker finds the
 * list empty still runs. A gate task holds the worker so the rest can be queued first. Tasks
 * record their names and threads into lists the test reads.
 */
package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    /**
     * Synchronized, because tasks append from the worker thread while the test thread reads.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

    private Runnable record(final String name, final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
                threads.add(Thread.currentThread());
                if (done != null) {
                    done.countDown();
                }
            }
        };
    }

    /**
     * Holds the worker inside its first task until the gate opens, so the tasks added next all
     * wait in the list. The 5 s bound keeps a broken queue from hanging the test.
     */
    private Runnable blockUntil(final CountDownLatch gate) {
        return new Runnable() {
            @Override
            public void run() {
                threads.add(Thread.currentThread());
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    @Test
    public void runsQueuedTasksInOrderOnOneWorker() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(3);
        b.a().a(blockUntil(gate));
        b.a().a(record("1", done));
        b.a().a(record("2", done));
        // All three recorders are queued while the gate task still holds the worker.
        b.a().a(record("3", done));
        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("1", "2", "3"), ran);
        // Four tasks ran, the gate task and three recorders, on a single distinct thread.
        assertEquals(1, new java.util.HashSet<Thread>(threads).size());
    }

    @Test
    public void failingTaskEndsWorkerAndRestWaitForNextTask() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        b.a().a(blockUntil(gate));
        b.a().a(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("task failed");
            }
        });
        b.a().a(record("left", done));
        // Read while the gate task runs, so this is the worker that will meet the throwing task.
        Thread first = b.a().worker;
        gate.countDown();

        // The throw ends that worker before left runs, so both counts remain.
        first.join(5000);
        assertEquals(2, done.getCount());

        // A new task brings a new worker, which runs the waiting left before next.
        b.a().a(record("next", done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("left", "next"), ran);
        // The last recorder did not run on the worker that met the throw.
        assertNotSame(first, threads.get(threads.size() - 1));
    }

    /**
     * volatile so the spinning test thread sees the worker's write.
     */
    private static volatile boolean firstDone;

    @Test
    public void taskQueuedJustAsWorkerFindsQueueEmptyStillRuns() throws Exception {
        // 3000 rounds with 0 to 63 spin waits after the flag is set shift when the worker reaches
        // its empty check. This aims a second task at the moment the worker finds the list empty.
        for (int i = 0; i < 3000; i++) {
            final int pause = i % 64;
            firstDone = false;
            b.a().a(() -> {
                firstDone = true;
                for (int k = 0; k < pause; k++) {
                    Thread.onSpinWait();
                }
            });
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
            // Spins up to 2 s until the first task has started.
            while (!firstDone && System.nanoTime() < end) {
                Thread.onSpinWait();
            }
            assertTrue("task " + i + " never ran", firstDone);
            CountDownLatch second = new CountDownLatch(1);
            b.a().a(second::countDown);
            // The second task must run within 2 s even when it was added just as the worker was
            // quitting.
            assertTrue("task after " + i + " never ran", second.await(2, TimeUnit.SECONDS));
        }
    }
}
