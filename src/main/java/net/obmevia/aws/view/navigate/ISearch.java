/*
 * Declares the two hooks a screen implements to set up its search bar and search action.
 */
package net.obmevia.aws.view.navigate;

public interface ISearch {
	void setSearchBar();
	void setSearchAction();
}
