package com.brarofen.base.executor;

class RunnableResultTask
    implements Runnable
{

    final com.brarofen.base.executor.WorkerPoolExecutor.ResultFuture future;
    final Object result;
    final Runnable runnable;

    RunnableResultTask(WorkerPoolExecutor workerpoolexecutor, Runnable runnable1, WorkerPoolExecutor.ResultFuture resultfuture, Object obj)
    {
        super();
        runnable = runnable1;
        future = resultfuture;
        result = obj;
    }

    public void run()
    {
        try {
            runnable.run();
            // The fixed result is only published if the runnable finishes without throwing.
            future.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            future.setFailure(e);
        }
    }
}
