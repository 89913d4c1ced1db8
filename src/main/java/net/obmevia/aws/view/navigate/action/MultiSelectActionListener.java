/*
 * Operations a multi-select screen supplies for deleting, moving, downloading, selecting all and
 * ending selection.
 */
package net.obmevia.aws.view.navigate.action;

public interface MultiSelectActionListener {
	
	static final int TYPE_ALL_UNSELECT = -1;
	static final int TYPE_ALL_SELECT = 0;

	public void removeFiles();

	public void endSelectMode();

	public void downloadAll();

	public void moveto();

	public void allSelectCase(int list_select_flag);

}
