/*
 * A thread pool implementing ExecutorService: tasks go into a shared blocking queue, and execute
 * starts a new Worker thread whenever fewer than maxThreads exist. Each worker takes tasks until
 * the queue stays empty for keepAliveMillis, then removes itself from workers, and the last one to
 * leave wakes awaitTermination. submit wraps the work in a task object bound to a ResultFuture,
 * whose get waits on a latch. The workers list is the lock for thread bookkeeping, the queue is
 * locked for add, remove and drain, and the invoke methods throw UnsupportedOperationException.
 */
package com.brarofen.base.executor;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerPoolExecutor
    implements ExecutorService
{

    /**
     * Holds the live worker threads. It is read and changed only under its own lock, and it is
     * also the monitor that awaitTermination waits on.
     */
    private final List<Worker> workers = new LinkedList<Worker>();
    private final int maxThreads;
    private final long keepAliveMillis;
    private final String threadNamePrefix;
    private final BlockingQueue<Runnable> workQueue;
    /**
     * Used only for thread names, giving "prefix-0", "prefix-1" and so on. Numbers are not reused
     * after a worker ends.
     */
    private final AtomicInteger threadCount = new AtomicInteger(0);
    /**
     * Volatile, as worker threads read it without synchronization.
     */
    private volatile boolean shutdownFlag;

    public WorkerPoolExecutor(int maxThreads, BlockingQueue<Runnable> workQueue, long keepAliveMillis, String threadNamePrefix)
    {
        this.maxThreads = maxThreads;
        this.workQueue = workQueue;
        this.keepAliveMillis = keepAliveMillis;
        this.threadNamePrefix = threadNamePrefix;
    }

    public WorkerPoolExecutor(int maxThreads, long keepAliveMillis, String threadNamePrefix)
    {
        // The default queue has capacity Integer.MAX_VALUE, so add does not fail for lack of room
        // in practice.
        this(maxThreads, new LinkedBlockingQueue<Runnable>(), keepAliveMillis, threadNamePrefix);
    }

    public void execute(Runnable runnable)
    {
        // Tasks handed in after shutdown are silently dropped
        if (shutdownFlag)
            return;
        synchronized (workQueue)
        {
            workQueue.add(runnable);
        }
        synchronized (workers)
        {
            // A new thread starts for each task while below the limit, whether or not an existing
            // worker is idle. At the limit the task waits in the queue; for example, with
            // maxThreads 2, three quick execute calls start two workers and leave the third task
            // queued.
            if (workers.size() < maxThreads)
            {
                Worker worker;
                if (threadNamePrefix != null)
                    worker = new Worker(threadNamePrefix + "-" + threadCount.getAndIncrement());
                else
                    worker = new Worker();
                workers.add(worker);
                worker.start();
            }
        }
    }

    /**
     * Matching is by identity against the task each worker is running. For submitted work this is
     * the wrapper object stored in its ResultFuture.
     */
    public boolean cancelTask(Runnable runnable, boolean mayInterruptIfRunning)
    {
        // With mayInterruptIfRunning set, a running task is interrupted and reported cancelled without being
        // removed from the queue.
        if (mayInterruptIfRunning)
            synchronized (workers)
            {
                for (Worker worker : workers)
                {
                    if (worker.getCurrentTask() == runnable)
                    {
                        worker.interrupt();
                        return true;
                    }
                }
            }

        synchronized (workQueue)
        {
            // Otherwise the task counts as cancelled only if it was still queued. One already
            // taken by a worker, and not interrupted, returns false.
            return workQueue.remove(runnable);
        }
    }

    public void shutdown()
    {
        // Queued tasks still run; workers are interrupted and exit once the queue is empty.
        synchronized (workers)
        {
            for (Worker worker:workers)
            {
                worker.interrupt();

            }
        }
        // The flag is set after the interrupts. Workers clear their interrupt status before each
        // poll, so they notice shutdown through this flag once the queue drains.
        shutdownFlag = true;
    }

    public List<Runnable> shutdownNow()
    {
        List<Runnable> tasks = new LinkedList<Runnable>();
        synchronized (workQueue)
        {
            // Tasks still queued are moved into the returned list and will not run here, while
            // running tasks only get an interrupt.
            workQueue.drainTo(tasks);
            workQueue.clear();
        }
        synchronized (workers)
        {
            for (Worker worker:workers)
            {
                worker.interrupt();

            }
        }
        shutdownFlag = true;
        return tasks;
    }

    public boolean isShutdown()
    {
        return shutdownFlag;
    }

    public boolean isTerminated()
    {
        synchronized (workers)
        {
            // Termination needs both the flag and every worker to have left the list.
            return shutdownFlag && workers.isEmpty();
        }
    }

    public boolean awaitTermination(long timeout, TimeUnit unit)
            throws InterruptedException
    {
        synchronized (workers)
        {
            boolean result;
            long start = System.currentTimeMillis();
            do
            {
                long remaining;
                if (!workers.isEmpty())
                {
                    // Only what is left of the timeout is waited on each wakeup.
                    remaining = unit.toMillis(timeout) - (System.currentTimeMillis() - start);
                    if (remaining <= 0)
                    {
                        result = false;
                        break;
                    }
                    // wait releases the workers lock, so exiting workers can remove themselves and
                    // call notifyAll.
                    workers.wait(remaining);
                }
                else
                {
                    result = true;
                    break;
                }
            } while (true);
            return result;
        }
    }

    public <T> Future<T> submit(Callable<T> callable)
    {
        if (shutdownFlag)
            throw new RejectedExecutionException("This executive service is shut down already.");
        ResultFuture<T> future = new ResultFuture<T>();
        CallableTask task = new CallableTask(callable, future);
        // The future must know its task before execute queues it, so that cancel can find the same
        // object in the queue or in a worker.
        future.setTask(task);
        execute(task);
        return future;
    }

    public <T> Future<T> submit(Runnable runnable, T result)
    {
        if (shutdownFlag)
            throw new RejectedExecutionException("This executive service is shut down already.");
        ResultFuture<T> future = new ResultFuture<T>();
        RunnableResultTask task = new RunnableResultTask(runnable, future, result);
        future.setTask(task);
        execute(task);
        return future;
    }

    public Future<?> submit(Runnable runnable)
    {
        if (shutdownFlag)
            throw new RejectedExecutionException("This executive service is shut down already.");
        ResultFuture<Object> future = new ResultFuture<Object>();
        // The future completes with null.
        RunnableTask task = new RunnableTask(runnable, future);
        future.setTask(task);
        execute(task);
        return future;
    }

    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection)
            throws InterruptedException
    {
        throw new UnsupportedOperationException();
    }

    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection, long timeout, TimeUnit unit)
            throws InterruptedException
    {
        throw new UnsupportedOperationException();
    }

    public <T> T invokeAny(Collection<? extends Callable<T>> collection)
            throws InterruptedException, ExecutionException
    {
        throw new UnsupportedOperationException();
    }

    public <T> T invokeAny(Collection<? extends Callable<T>> collection, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException
    {
        throw new UnsupportedOperationException();
    }

    private final class Worker extends Thread
    {

        /**
         * Set to the task being run and cleared afterwards, so cancelTask finds no match between
         * tasks.
         */
        private Runnable currentTask;

        public void run()
        {
            try
            {
                do
                {
                    if (shutdownFlag && workQueue.isEmpty())
                    {
                        break;
                    }
                    // Clears any interrupt left by cancel or shutdown during the previous task, so
                    // it does not make the next poll throw and end the worker.
                    Thread.interrupted();
                    // With keepAliveMillis 0 or less, the poll does not wait, so a worker ends as
                    // soon as it finds the queue empty. With 30000, an idle worker waits up to 30
                    // s for a task.
                    if (keepAliveMillis > 0L)
                        currentTask = workQueue.poll(keepAliveMillis, TimeUnit.MILLISECONDS);
                    else
                        currentTask = workQueue.poll();
                    // Null means the keep-alive wait expired or the queue was empty, ending this
                    // worker, unless a task came in meanwhile: execute counted this worker for it.
                    if (currentTask == null)
                    {
                        synchronized (workers)
                        {
                            if (workQueue.isEmpty())
                            {
                                workers.remove(this);
                                break;
                            }
                        }
                        continue;
                    }
                    // A task's exception is printed, as the submitted tasks do, and the worker goes on.
                    try
                    {
                        currentTask.run();
                    }
                    catch (RuntimeException e)
                    {
                        e.printStackTrace();
                    }
                    currentTask = null;
                } while (true);
            }
            catch (InterruptedException e)
            {
                // An interrupt while waiting in poll ends the worker, for example one sent by
                // shutdown or shutdownNow.
                e.printStackTrace();
            }
            // Runs when the loop exits or poll is interrupted. Removing again does nothing if the
            // empty-queue path already removed this worker, and the last worker out wakes
            // awaitTermination.
            synchronized (workers)
            {
                workers.remove(this);
                if (workers.isEmpty())
                    workers.notifyAll();
            }
        }

        private Runnable getCurrentTask()
        {
            return currentTask;
        }

        Worker()
        {
        }

        Worker(String name)
        {
            super(name);
        }
    }

    /**
     * A one-shot Future bound to a single task object. Its latch opens on the first of setResult,
     * setFailure or a successful cancel, and stays open after that.
     */
    final class ResultFuture<T> implements Future<T>
    {

        private T result;
        private Throwable failure;
        private Runnable task;
        private boolean cancelled;
        /**
         * Counted down by setResult, setFailure or a successful cancel.
         */
        private final CountDownLatch doneLatch = new CountDownLatch(1);

        private void setTask(Runnable task)
        {
            this.task = task;
        }

        public boolean cancel(boolean mayInterruptIfRunning)
        {
            // Delegates to the executor, so cancel succeeds only for a task that is still queued
            // or, with mayInterruptIfRunning, one that is currently running. A finished task
            // returns false.
            cancelled = cancelTask(task, mayInterruptIfRunning);
            if (cancelled)
                doneLatch.countDown();
            return cancelled;
        }

        public boolean isCancelled()
        {
            return cancelled;
        }

        public boolean isDone()
        {
            return doneLatch.getCount() == 0L;
        }

        public T get()
                throws InterruptedException, ExecutionException
        {
            doneLatch.await();
            // Cancellation is checked before failure and result, so a task that finishes after
            // cancel interrupted it still makes get throw CancellationException.
            if (cancelled)
                throw new CancellationException();
            if (failure != null)
                throw new ExecutionException(failure);
            return result;
        }

        public T get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException
        {
            // After a timely wakeup, get returns at once because the latch is already at zero.
            if (!doneLatch.await(timeout, unit))
                throw new TimeoutException();
            return get();
        }

        void setResult(T result)
        {
            this.result = result;
            doneLatch.countDown();
        }

        void setFailure(Throwable failure)
        {
            this.failure = failure;
            doneLatch.countDown();
        }


    }

}
