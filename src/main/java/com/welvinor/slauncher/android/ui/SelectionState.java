/*
 * Holds one selection: an item id, a title and a list position.
 */
package com.welvinor.slauncher.android.ui;

class SelectionState {
	public static int NONE = -1;
	
	private int itemId;
	private String title;
	/**
	 * Starts at NONE, which is -1, until setPosition is called; itemId starts at 0 and title at
	 * null.
	 */
	private int position = NONE;

	public int getItemId() {
		return this.itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return this.title;
	}


	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}
}
