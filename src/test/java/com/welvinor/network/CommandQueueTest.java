/*
 * Three commands are queued, and each calls finishCommand when done. The first holds until the
 * second starts, and the second, on its first run, holds until the first finishes, so the two
 * overlap. The third must then run, and the second must have run just once.
 */
package com.welvinor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests go through CommandQueue: one sent at once while another runs must be sent only once.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest
{
	@Test
	public void aCommandRunAtOnceWhileAnotherRunsRunsOnce() throws Exception
	{
		final CountDownLatch secondStarted = new CountDownLatch(1);
		final CountDownLatch firstFinished = new CountDownLatch(1);
		final CountDownLatch thirdRan = new CountDownLatch(1);
		final AtomicInteger secondRuns = new AtomicInteger();
		CommandQueue.submit(new Runnable() {
			public void run()
			{
				await(secondStarted);
				CommandQueue.finishCommand(this);
				firstFinished.countDown();
			}
		}, true);
		CommandQueue.submit(new Runnable() {
			public void run()
			{
				// Only the first run blocks, so a repeat would show in the count rather than hang.
				if (secondRuns.incrementAndGet() == 1)
				{
					secondStarted.countDown();
					await(firstFinished);
				}
				CommandQueue.finishCommand(this);
			}
		}, false);
		CommandQueue.submit(new Runnable() {
			public void run()
			{
				thirdRan.countDown();
				CommandQueue.finishCommand(this);
			}
		}, true);
		assertTrue(thirdRan.await(5, TimeUnit.SECONDS));
		assertEquals(1, secondRuns.get());
	}

	static void await(CountDownLatch latch)
	{
		try
		{
			// A timeout just returns, so a broken queue fails the asserts instead of hanging.
			latch.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}
}
