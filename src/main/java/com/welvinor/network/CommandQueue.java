package com.welvinor.network;

import com.welvinor.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CommandQueue
{

	/**
	 * Holds the running head and the commands waiting behind it. The head leaves only in
	 * finishCommand, which then starts the next one. A command started at once beside them is not
	 * held, so it runs only once.
	 */
	private static Queue queue = new LinkedList();
	private static String tag = "QueueTasks";

    public static synchronized void finishCommand(Runnable runnable)
    {
		Logger.debug(tag, "Finished running command " + runnable.toString());
		boolean head = queue.peek() == runnable;
		queue.remove(runnable);
		if(head && queue.size() != 0)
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
        if(queue.size() == 0 || flag)
            queue.add(runnable);
        // With flag false the command starts at once, even when others are queued. With flag true
        // it waits unless the queue was empty.
        if(queue.size() <= 1 || !flag) {
            Logger.debug(tag, "Running command");
			((ThreadPoolExecutor)Executors.newCachedThreadPool()).execute(runnable);
        } else {
            Logger.debug(tag, "Stacked command");
        }
    }
}
