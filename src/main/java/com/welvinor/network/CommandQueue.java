package com.welvinor.network;

import com.welvinor.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CommandQueue
{

	/**
	 * Holds the running and waiting commands submitted with flag true. A command leaves only in
	 * finishCommand, so the head stays queued while it runs.
	 */
	private static Queue queue = new LinkedList();
	private static String tag = "QueueTasks";

    public static synchronized void finishCommand(Runnable runnable)
    {
		Logger.debug(tag, "Finished running command " + runnable.toString());
		// Only a queued command moves the queue on; one that started at once was never in it.
		if(!queue.remove(runnable))
			return;
		if(queue.size() != 0)
		{
            Runnable runnable1 = (Runnable)queue.peek();
            
			Logger.debug(tag, "Running next command: " + ((Runnable) (runnable1)).toString());
			((ThreadPoolExecutor)Executors.newCachedThreadPool()).execute(runnable1);
		} else
		{
			Logger.debug(tag, "All commands finished");
		}
    }

    public static synchronized void submit(Runnable runnable, boolean flag)
    {
        Logger.debug(tag, (new StringBuilder()).append("Checking top command ").append(runnable.toString()).toString());
        // With flag false the command starts at once, even when others are queued, and stays out of
        // the queue so finishCommand never runs it again. With flag true it waits unless the queue
        // was empty.
        if(flag)
            queue.add(runnable);
        if(queue.size() <= 1 || !flag) {
            Logger.debug(tag, "Running command");
			((ThreadPoolExecutor)Executors.newCachedThreadPool()).execute(runnable);
        } else {
            Logger.debug(tag, "Stacked command");
        }
    }
}
