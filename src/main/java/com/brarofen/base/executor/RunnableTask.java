package com.brarofen.base.executor;

class RunnableTask
    implements Runnable
{

    final com.brarofen.base.executor.WorkerPoolExecutor.ResultFuture future;
    final Runnable runnable;

    RunnableTask(WorkerPoolExecutor workerpoolexecutor, Runnable runnable1, WorkerPoolExecutor.ResultFuture resultfuture)
    {
        super();
        runnable = runnable1;
        future = resultfuture;
    }

    public void run()
    {
        try {
            runnable.run();
            // Completion is signalled with null; an exception is handed to get instead.
            future.setResult(null);
        } catch (Exception e) {
            e.printStackTrace();
            future.setFailure(e);
        }
    }
}
