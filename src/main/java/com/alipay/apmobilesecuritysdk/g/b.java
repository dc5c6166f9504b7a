package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

// Runs queued tasks one after another on a single worker thread
public final class b
{
    private static b a = new b();

    Thread b = null;

    LinkedList<Runnable> c = new LinkedList<java.lang.Runnable>();

    public static b a()
    {
        return a;
    }

    public final synchronized void a(Runnable task)
    {
        c.add(task);

        if(b == null)
        {
            b = new Thread(new c(this));
            b.start();
        }
    }
}
