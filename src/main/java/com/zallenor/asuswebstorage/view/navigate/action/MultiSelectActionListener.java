/*
 * Callbacks a multi-select action mode invokes, with select-all behaviour keyed by the two type
 * constants.
 */
package com.zallenor.asuswebstorage.view.navigate.action;

public interface MultiSelectActionListener {
	public static final int TYPE_ALL_SELECT = 0;
	public static final int TYPE_ALL_UNSELECT = -1;

	abstract void removeFiles();

	abstract void moveto();

	abstract void downloadAll();

	abstract void endSelectMode();

	abstract void allSelectCase(int type);
}
