package com.alipay.apmobilesecuritysdk.g;

final class c implements Runnable
{
    final b a;

    c(b taskExecutor)
    {
        a = taskExecutor;
    }

    @Override
    public final void run()
    {
        try
        {
            android.os.Process.setThreadPriority(0);

            while (true)
            {
                Runnable localRunnable;
                synchronized (a)
                {
                    if (a.c.isEmpty())
                    {
                        a.b = null;
                        return;
                    }

                    localRunnable = (Runnable)a.c.get(0);
                    a.c.remove(0);
                }
                if (localRunnable != null)
                {
                    localRunnable.run();
                }
            }
        }
        catch (Exception localRuntimeException)
        {
            // a failing task ends the worker; remaining tasks wait for the next one
        }
        finally
        {
            synchronized (a)
            {
                if (a.b == Thread.currentThread())
                {
                    a.b = null;
                }
            }
        }
    }
}
