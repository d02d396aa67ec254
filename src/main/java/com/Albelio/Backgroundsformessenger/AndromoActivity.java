/*
 * Base screen that runs each subclass's setup from onCreate. It first calls the subclass's
 * setContentView. It then turns on the action bar's Up arrow only when the subclass enables the
 * toolbar and reports its parent reachable. Finally it arms a one-shot layout listener that calls
 * onDelayedAdLoad. A Home press starts the first class named by getParentClassNamesArray with
 * CLEAR_TOP and then finishes this screen. Subclasses supply the parent names, the reachability
 * and the flags through the abstract methods.
 */
package com.Albelio.Backgroundsformessenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The base of every screen: it sets the screen's content, titles the action bar, shows Up to
 * the parent screen and tells the screen when its first layout is done.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether the parent screen can be reached through the action bar's Up.
     */
    public static class ThemeChecker {
        /**
         * @param themeType "material" asks for a theme with the material action bar attributes
         * @return true where the context's theme is such a theme
         */
        public boolean isReachable(Context context, String themeType) {
            // Short-circuits, so any other themeType is false without reading the theme.
            // resolveAttribute returns false when the theme defines no colorPrimary, so such a
            // theme shows no Up arrow.
            return "material".equals(themeType)
                    && context.getTheme().resolveAttribute(R.attr.colorPrimary, new TypedValue(), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null where the theme has no action bar, and this check covers
        // that case.
        if (actionBar != null && isToolbarEnabled() && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that onDelayedAdLoad runs only after the first
                // layout pass; without this, every later layout would call it again.
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than Home gets an empty array and falls straight through to the platform.
        // For Home, only the first parent name is used.
        String[] parents = item.getItemId() == android.R.id.home ? getParentClassNamesArray() : new String[0];
        if (parents.length > 0) {
            try {
                Intent intent = new Intent(this, Class.forName(parents[0]));
                // CLEAR_TOP brings an existing parent instance forward and drops the screens above
                // it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityNavigator.start(this, intent);
                // Finishing here removes this screen from the stack even when the parent was not
                // below it.
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                // no such parent: the item is left to the platform
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Called once, after the screen's first layout.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Sets the screen's content view; called from onCreate.
     */
    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();
}
