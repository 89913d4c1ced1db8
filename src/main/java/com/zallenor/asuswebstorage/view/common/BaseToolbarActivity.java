/*
 * Turns the layout's toolbar into the action bar inside setContentView(int), and wires its
 * navigation button to a given action. The setContentView overloads that take a View are not
 * overridden, so they set up no toolbar.
 */
package com.zallenor.asuswebstorage.view.common;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallenor.asuswebstorage.R;

/**
 * Base of the screens whose layout holds a Toolbar with id "toolbar" (the theme has no action bar):
 * the toolbar becomes the action bar when the layout is set, and its navigation (back) button runs the action given to setNavigationAction.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /** What the toolbar's navigation button does (usually closing the screen). */
    public interface NavigationAction {
        void onNavigationClick();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** Call after setContentView. */
    protected void setNavigationAction(final NavigationAction action) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        // Shows the up arrow. The toolbar's own click listener then runs the action, instead of
        // home clicks reaching onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> action.onNavigationClick());
    }

    protected void setNavigationAction(final Runnable action) {
        // The cast picks the NavigationAction overload, so the Runnable is not passed back to this
        // same method.
        setNavigationAction((NavigationAction) action::run);
    }
}
