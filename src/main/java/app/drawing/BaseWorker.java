package app.drawing;

/*
 * Base of the loops that run on their own threads (the canvas animation, the back-end workers).
 * A subclass calls super.run() first, loops while !stopRequested and calls chill() each turn:
 * chill() waits while the worker is paused and answers false once a stop was asked for.
 */

public abstract class BaseWorker implements Runnable
{
    public volatile boolean stopRequested;

    public volatile boolean suspended;

    private final Object pauseLock = new Object();

    private Thread thread;

    // called before the worker is handed to its thread
    public void prepare()
    {
        stopRequested = false;
        suspended = false;
    }

    @Override
    public void run()
    {
        thread = Thread.currentThread();
    }

    public boolean chill()
    {
        synchronized (pauseLock)
        {
            while (suspended && !stopRequested)
            {
                try
                {
                    pauseLock.wait();
                }
                catch (InterruptedException e)
                {
                    // woken by release()
                }
            }
        }
        return !stopRequested;
    }

    public void pause()
    {
        suspended = true;
    }

    public void resume()
    {
        synchronized (pauseLock)
        {
            suspended = false;
            pauseLock.notifyAll();
        }
    }

    // ends the loop; a sleeping worker is woken so it sees the stop at once
    public void release()
    {
        synchronized (pauseLock)
        {
            stopRequested = true;
            pauseLock.notifyAll();
        }
        Thread t = thread;
        if (t != null)
        {
            t.interrupt();
        }
    }
}
