package com.welvinor.network;

import com.welvinor.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;

public class CommandQueue
{

	/**
	 * Holds the running head and the waiting commands. A command leaves only in finishCommand, so
	 * the head stays queued while it runs.
	 */
	private static Queue queue = new LinkedList();
	private static String tag = "QueueTasks";

    public static synchronized void finishCommand(Runnable runnable)
    {
		Logger.debug(tag, "Finished running command " + runnable.toString());
		// A command run out of turn was never queued, and its end starts nothing.
		if(!queue.remove(runnable))
			return;
		if(queue.size() != 0)
		{
            Runnable next = (Runnable)queue.peek();
            
			Logger.debug(tag, "Running next command: " + next.toString());
			Executors.newCachedThreadPool().execute(next);
		} else
		{
			Logger.debug(tag, "All commands finished");
		}
    }

    public static synchronized void submit(Runnable runnable, boolean waitInQueue)
    {
        Logger.debug(tag, (new StringBuilder()).append("Checking top command ").append(runnable.toString()).toString());
        // With waitInQueue false the command starts at once, even when others are queued; it is then
        // left out of the queue, so finishCommand never starts it again. With waitInQueue true it
        // waits unless the queue was empty.
        if(queue.isEmpty() || !waitInQueue) {
            if(queue.isEmpty())
                queue.add(runnable);
            Logger.debug(tag, "Running command");
			Executors.newCachedThreadPool().execute(runnable);
        } else {
            queue.add(runnable);
            Logger.debug(tag, "Stacked command");
        }
    }
}
