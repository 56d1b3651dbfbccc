package com.welvinor.slauncher.android.ui;

/**
 * Callers pass a menu id such as R.id.sgame_menu_game_detail. In the shown code the data string is
 * always empty.
 */
public interface SideNavigationListener
{
	/**
	 * 
	 * @param itemId - menu item id
	 * @param data - extra data.
	 */
	public void onSideNavigationItemClick(int itemId, String data);
}
