// Stand-in for com.melnykov.fab.FloatingActionButton (floatingactionbutton 1.3.0): the published
// artifact is built against the support-library RecyclerView, which this androidx build cannot
// hand it. Only the members the app calls: show/hide and hiding while a list (RecyclerView or
// ListView) scrolls down.
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

public class FloatingActionButton extends ImageButton {
    private boolean visible = true;

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * The styling attributes the published button reads, such as its colours, size type and
     * shadow, are ignored here, so the view draws as a plain ImageButton.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        visible = true;
        setTranslationY(0);
    }

    public void hide() {
        visible = false;
        // The button moves at once here; the published library animates the slide and adds the
        // bottom margin to the height, not the padding.
        setTranslationY(getHeight() + getPaddingBottom());
    }

    /**
     * Hides the button while the list scrolls down and shows it when it scrolls up, telling the
     * listener about each direction change; onScrollListener also gets every scroll event.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, final ScrollDirectionListener listener,
                                     final RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (onScrollListener != null) onScrollListener.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (onScrollListener != null) onScrollListener.onScrolled(rv, dx, dy);
                // Any nonzero dy flips the button here, while the published library ignores scroll
                // steps no larger than its scroll threshold.
                if (dy > 0 && visible) {
                    hide();
                    if (listener != null) listener.onScrollDown();
                } else if (dy < 0 && !visible) {
                    show();
                    if (listener != null) listener.onScrollUp();
                }
            }
        });
    }

    /**
     * The ListView form of attachToRecyclerView: the direction is read from the first visible
     * row (its position, then its top offset) between two scroll events.
     */
    public void attachToListView(AbsListView listView, final ScrollDirectionListener listener,
                                 final AbsListView.OnScrollListener onScrollListener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstItem;
            private int lastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                View first = view.getChildAt(0);
                int top = first == null ? 0 : first.getTop();
                boolean down = firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop);
                boolean up = firstVisibleItem < lastFirstItem || (firstVisibleItem == lastFirstItem && top > lastTop);
                lastFirstItem = firstVisibleItem;
                lastTop = top;
                if (down && visible) {
                    hide();
                    if (listener != null) listener.onScrollDown();
                } else if (up && !visible) {
                    show();
                    if (listener != null) listener.onScrollUp();
                }
            }
        });
    }
}
