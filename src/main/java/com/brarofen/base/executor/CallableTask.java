/*
 * Runs a submitted Callable on a pool worker and reports its outcome to the ResultFuture that
 * submit returned. It stores either the returned value or the thrown exception.
 */
package com.brarofen.base.executor;

import java.util.concurrent.Callable;

class CallableTask
    implements Runnable
{

    final Callable callable;
    final WorkerPoolExecutor.ResultFuture future;

    CallableTask(Callable callable, WorkerPoolExecutor.ResultFuture future)
    {
        this.callable = callable;
        this.future = future;
    }

    public void run()
    {
        try {
            future.setResult(callable.call());
        } catch (Exception e) {
            e.printStackTrace();
            // get throws it, wrapped in an ExecutionException
            future.setFailure(e);
        }
    }
}
