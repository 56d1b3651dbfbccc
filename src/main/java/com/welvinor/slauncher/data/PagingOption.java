/*
 * A page of a list: its first index and how many items it holds.
 */
package com.welvinor.slauncher.data;

public final class PagingOption {

	public int	start;

	public int	count;

	public PagingOption(int start, int count) {
		this.start = start;
		this.count = count;
	}
}
