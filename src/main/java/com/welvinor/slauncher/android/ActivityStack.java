/*
 * Lazily created singleton stack of activities whose bottom entry is the root. peek and getRoot
 * return null when the stack is empty, and popIfMe pops only if the given activity is on top.
 */
package com.welvinor.slauncher.android;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack extends Stack<Activity>
{
	private static ActivityStack instance;

	private ActivityStack()
	{
	}

	public static ActivityStack getInstance()
	{
		if (null == instance)
			instance = new ActivityStack();
		return instance;
	}

	public Activity getRoot()
	{
		if (empty())
			return null;
		return get(0);
	}

	@Override
	public Activity peek()
	{
		if (this.isEmpty())
			return null;
		return super.peek();
	}

	public void popIfMe(Activity activity)
	{
		if ((size() > 0) && peek().equals(activity))
			pop();
	}
}
