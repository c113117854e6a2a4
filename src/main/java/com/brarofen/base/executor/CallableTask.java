package com.brarofen.base.executor;

import java.util.concurrent.Callable;

class CallableTask
    implements Runnable
{

    final Callable callable;
    final com.brarofen.base.executor.WorkerPoolExecutor.ResultFuture future;

    CallableTask(WorkerPoolExecutor workerpoolexecutor, Callable callable, WorkerPoolExecutor.ResultFuture resultfuture)
    {
        super();
        this.callable = callable;
        future = resultfuture;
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
