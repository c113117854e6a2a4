/*
 * Runs a submitted Runnable and, if it finishes without throwing, completes the paired
 * ResultFuture with the fixed result given at submit time. If it throws, the exception becomes the
 * future's failure instead.
 */
package com.brarofen.base.executor;

class RunnableResultTask
    implements Runnable
{

    final WorkerPoolExecutor.ResultFuture future;
    final Object result;
    final Runnable runnable;

    RunnableResultTask(Runnable runnable, WorkerPoolExecutor.ResultFuture future, Object result)
    {
        this.runnable = runnable;
        this.future = future;
        this.result = result;
    }

    public void run()
    {
        try {
            runnable.run();
            future.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            future.setFailure(e);
        }
    }
}
