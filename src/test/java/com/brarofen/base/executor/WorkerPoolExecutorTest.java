/*
 * JUnit tests of WorkerPoolExecutor. Results and exceptions come back through futures, queued
 * tasks can be cancelled, and shutdownNow hands back tasks that never ran. awaitTermination gives
 * up while a worker runs, and a throwing task leaves its worker alive. After shutdown, submit
 * throws while execute silently drops the task. blocker signals started and then holds its worker
 * until release opens, which lets a test fill the pool in a known order.
 */
package com.brarofen.base.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class WorkerPoolExecutorTest {

	/** A task that holds its worker until released. */
	private static Runnable blocker(final CountDownLatch started, final CountDownLatch release) {
		return new Runnable() {
			@Override
			public void run() {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					// The interrupt flag is restored for the worker. The queued-task test ends
					// this wait through shutdownNow's interrupt, because release opens only after
					// termination.
					Thread.currentThread().interrupt();
				}
			}
		};
	}

	@Test
	public void runsTasksAndHandsBackTheirResults() throws Exception {
		// Two workers, so the three tasks may run in any order, and each get waits only for its
		// own result.
		WorkerPoolExecutor pool = new WorkerPoolExecutor(2, 1000, "pool");
		Future<String> called = pool.submit(new Callable<String>() {
			@Override
			public String call() {
				return "called";
			}
		});
		final StringBuilder ran = new StringBuilder();
		Future<Integer> withResult = pool.submit(new Runnable() {
			@Override
			public void run() {
				ran.append("ran");
			}
		}, 42);
		Future<?> plain = pool.submit(new Runnable() {
			@Override
			public void run() {
			}
		});
		assertEquals("called", called.get());
		assertEquals(Integer.valueOf(42), withResult.get());
		assertEquals("ran", ran.toString());
		// A plain Runnable's future yields null.
		assertNull(plain.get(5, TimeUnit.SECONDS));
		assertTrue(plain.isDone());

		// a task's exception comes back from get
		Future<Object> failing = pool.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				throw new java.io.IOException("call failed");
			}
		});
		Future<?> failingRunnable = pool.submit(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("run failed");
			}
		});
		// A checked exception from call and a runtime exception from run both come back as
		// ExecutionException with the original as the cause.
		for (Future<?> future : new Future<?>[] { failing, failingRunnable }) {
			try {
				future.get(5, TimeUnit.SECONDS);
				fail("the task threw");
			} catch (ExecutionException expected) {
				assertTrue(expected.getCause().getMessage().endsWith("failed"));
			}
		}
		// shutdown lets accepted work finish, and termination follows once the workers go idle.
		pool.shutdown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(pool.isTerminated());
	}

	@Test
	public void queuedTasksCanBeCancelledAndShutdownNowReturnsThoseThatNeverRan() throws Exception {
		// One worker, so while the first blocker holds it, the next two submissions wait in the
		// queue.
		WorkerPoolExecutor pool = new WorkerPoolExecutor(1, 1000, null);
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		pool.submit(blocker(started, release));
		// Waiting for started guarantees the worker is busy, so the next two tasks are really
		// queued.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		Future<?> cancelled = pool.submit(blocker(new CountDownLatch(1), release));
		Future<?> neverRan = pool.submit(blocker(new CountDownLatch(1), release));
		// cancel(false) succeeds on a task that has not started. Its future is then done, and get
		// throws CancellationException.
		assertTrue(cancelled.cancel(false));
		assertTrue(cancelled.isCancelled());
		assertTrue(cancelled.isDone());
		try {
			cancelled.get(5, TimeUnit.SECONDS);
			fail("cancelled");
		} catch (CancellationException expected) {
		}

		List<Runnable> left = pool.shutdownNow();
		// One task is handed back, and neverRan's future is never completed, so isDone stays
		// false.
		assertEquals(1, left.size());
		assertFalse(neverRan.isDone());
		assertTrue(pool.isShutdown());
		// Termination is asserted before release opens, so the running blocker must have been
		// ended by shutdownNow.
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		release.countDown();
	}

	@Test
	public void awaitTerminationGivesUpWhileAWorkerStillRuns() throws Exception {
		WorkerPoolExecutor pool = new WorkerPoolExecutor(1, 1000, null);
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Future<?> running = pool.submit(blocker(started, release));
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// With the only worker blocked, a 100 ms wait returns false.
		assertFalse(pool.awaitTermination(100, TimeUnit.MILLISECONDS));
		try {
			// A timed get throws TimeoutException while the task still runs, rather than
			// returning.
			running.get(100, TimeUnit.MILLISECONDS);
			fail("still running");
		} catch (TimeoutException expected) {
		}
		release.countDown();
		// shutdown is never called in this test, yet the assertion expects termination once the
		// only task ends.
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	public void aFailingTaskKeepsItsWorkerAndShutdownStillRunsTheQueuedTasks() throws Exception {
		WorkerPoolExecutor pool = new WorkerPoolExecutor(1, 1000, null);
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The exception from an executed task has no future to land in, and the same single worker
		// must still pick up the blocker next.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("task failed");
			}
		});
		pool.execute(blocker(started, release));
		// started firing proves the lone worker survived the failure.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		Future<String> queued = pool.submit(new Callable<String>() {
			@Override
			public String call() {
				return "queued";
			}
		});
		// The pool is shut down with a task still queued; that callable still runs after release,
		// and only then does the pool terminate.
		pool.shutdown();
		release.countDown();
		assertEquals("queued", queued.get(5, TimeUnit.SECONDS));
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertTrue(pool.isTerminated());
	}

	@Test
	public void submitAfterShutdownIsRefusedAndExecuteDropsTheTask() {
		WorkerPoolExecutor pool = new WorkerPoolExecutor(1, 0, null);
		// Shut down before any task, so both submit overloads must throw
		// RejectedExecutionException.
		pool.shutdown();
		try {
			pool.submit(new Callable<Object>() {
				@Override
				public Object call() {
					return null;
				}
			});
			fail("submit after shutdown");
		} catch (RejectedExecutionException expected) {
		}
		try {
			pool.submit(new Runnable() {
				@Override
				public void run() {
				}
			});
			fail("submit after shutdown");
		} catch (RejectedExecutionException expected) {
		}
		final boolean[] ran = { false };
		// After shutdown, execute neither throws nor runs the task, and the pool already counts as
		// terminated.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				ran[0] = true;
			}
		});
		assertTrue(pool.isTerminated());
		assertFalse(ran[0]);
	}
}
