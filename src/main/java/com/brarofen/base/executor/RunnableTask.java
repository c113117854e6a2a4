package com.brarofen.base.executor;

class RunnableTask
    implements Runnable
{

    final WorkerPoolExecutor.ResultFuture future;
    final Runnable runnable;

    RunnableTask(Runnable runnable, WorkerPoolExecutor.ResultFuture future)
    {
        this.runnable = runnable;
        this.future = future;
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
