package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

// Runs queued tasks one after another on a single worker thread
public final class b
{
    private static b instance = new b();

    Thread worker = null;

    LinkedList<Runnable> tasks = new LinkedList<Runnable>();

    public static b a()
    {
        return instance;
    }

    /**
     * Synchronized so adding a task and checking worker happen as one step; a new thread is
     * started only while worker is null.
     */
    public final synchronized void a(Runnable task)
    {
        tasks.add(task);

        if(worker == null)
        {
            worker = new Thread(new TaskWorker(this));
            worker.start();
        }
    }
}
