/*
 * Callback for a view that responds to a menu entry picked by its index.
 */
package com.zallenor.asuswebstorage.view.navigate;

public interface BrowseViewInterface {
	public void onMenuClick(int idx);
}
