/*
 * Gives a framework PreferenceActivity AppCompat's support action bar and themed views by sending
 * its lifecycle, content views and title through one AppCompatDelegate. The delegate is created
 * lazily by getDelegate, and each lifecycle override calls the matching delegate method in a fixed
 * order around the super call.
 */
package com.jalrefen.screentranslator;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PreferenceActivity with AppCompat's delegate, for the support action bar.
 */
public abstract class AppCompatBaseActivity extends PreferenceActivity {
    /**
     * One delegate per activity, created on first use and shared by every override.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate, so any inflation that happens
        // there already gets AppCompat's views.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity's own onPostCreate, so the delegate finishes its action bar
        // setup last.
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes through the delegate so it sits under the delegate's decor, next to the
        // support action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Forwarded so the support action bar shows the title instead of the framework's.
        getDelegate().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null callback means the delegate reports no action mode events back to the
            // activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
