// Stand-in for com.melnykov.fab.ScrollDirectionListener (see FloatingActionButton here).
package com.melnykov.fab;

public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
