/*
 * Contract for screens that set up a search bar and its search action.
 */
package com.zallenor.asuswebstorage.view.navigate;

public interface ISearch {  
    void setSearchBar();  
    
    void setSearchAction();  
}
