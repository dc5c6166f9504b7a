/*
 * Drains the queue object's task list on one thread. Each pass takes the head task while holding
 * the queue's lock, then runs it after releasing the lock, so tasks can be added while one runs.
 * The worker ends when the list is empty or when a task throws.
 */
package com.alipay.apmobilesecuritysdk.g;

final class TaskWorker implements Runnable
{
    final b queue;

    TaskWorker(b taskExecutor)
    {
        queue = taskExecutor;
    }

    @Override
    public final void run()
    {
        try
        {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

            while (true)
            {
                Runnable task;
                synchronized (queue)
                {
                    if (queue.tasks.isEmpty())
                    {
                        // worker is cleared inside the same locked block that found the list
                        // empty, so code holding that lock never sees an empty list together with
                        // a worker that is about to quit.
                        queue.worker = null;
                        return;
                    }

                    task = queue.tasks.get(0);
                    // The task is removed before it runs, so a task that throws is not run again
                    // by the next worker.
                    queue.tasks.remove(0);
                }
                if (task != null)
                {
                    task.run();
                }
            }
        }
        catch (Exception e)
        {
            // a failing task ends the worker; remaining tasks wait for the next one
        }
        finally
        {
            synchronized (queue)
            {
                // The field is cleared only if it still names this thread, so a worker recorded
                // after this one is not wiped out.
                if (queue.worker == Thread.currentThread())
                {
                    queue.worker = null;
                }
            }
        }
    }
}
