package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;

import com.welvinor.network.CommandQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The queue every platform request goes through: a request sent at once beside a running one (a
 * comment, a like, a friend request) is sent once, and the waiting ones follow the running one.
 */
public class RequestQueueTest extends LauncherTestBase
{
	/** Counts its starts, waits for the latch if there is one, then ends as a request does. */
	private static Runnable command(AtomicInteger starts, CountDownLatch latch)
	{
		return new Runnable() {
			public void run()
			{
				starts.incrementAndGet();
				try
				{
					if (latch != null)
						latch.await();
				}
				catch (InterruptedException e)
				{
				}
				CommandQueue.finishCommand(this);
			}
		};
	}

	@Test
	public void aRequestSentAtOnceBesideARunningOneRunsOnce() throws Exception
	{
		CountDownLatch release = new CountDownLatch(1), besideEnded = new CountDownLatch(1);
		AtomicInteger running = new AtomicInteger(), beside = new AtomicInteger(), waiting = new AtomicInteger();
		CommandQueue.submit(command(running, release), true);
		CommandQueue.submit(new Runnable() {
			public void run()
			{
				beside.incrementAndGet();
				CommandQueue.finishCommand(this);
				besideEnded.countDown();
			}
		}, false);
		besideEnded.await();
		CommandQueue.submit(command(waiting, null), true);
		assertEquals(0, waiting.get());
		release.countDown();
		waitFor(() -> waiting.get() == 1);
		assertEquals(1, running.get());
		assertEquals(1, beside.get());
		assertEquals(1, waiting.get());
	}
}
