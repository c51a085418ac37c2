/*
 * Base for tabbed activities that have a sidebar drawer. On create it registers a
 * permission-guarded receiver for the fantasy_sync broadcast, and on destroy it unregisters it
 * before the superclass tears down. The up button and the back key both act on the drawer: up
 * toggles it and has its icon swapped for a drawer icon, while back closes an open drawer before
 * falling through to normal back handling.
 */
package com.zalsavan.gtv.activity.sports;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

import unnamed.DrawableIds;
import unnamed.TabFantasySyncReceiver;
import unnamed.ViewIds;

abstract public class AbstractTabActivity extends AbstractActivity {

    /**
     * This is non-null once registered and doubles as the guard that stops registerFantasyReceiver
     * from registering a second receiver.
     */
    protected BroadcastReceiver receiver2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerFantasyReceiver();
    }

    abstract public void setTab(int position);

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    protected AbstractTabActivity(String fontName) {
        super(fontName);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering here balances the registration done in onCreate, so the receiver does
            // not outlive the activity.
            if (receiver2 != null)
                unregisterReceiver(receiver2);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

        super.onDestroy();
    }

    @Override
    public void navigateUp() {
        try {
            // Up toggles the drawer. Only an opening is flagged as manual on the app and reported
            // as a tracking event with value 0.
            if (isDrawerOpen())
                closeDrawerPanel();
            else {
                openDrawerPanel();
                getApp().setManuallyOpenedDrawer(true);
                getApp().trackEventWithValue("sports", "display", "drawer", 0L);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    protected void registerFantasyReceiver() {
        try {
            if (receiver2 == null) {
                getLogger().info("registering fantasy listener");

                IntentFilter filter2 = new IntentFilter("fantasy_sync");

                this.receiver2 = new TabFantasySyncReceiver(this);
                // Only senders holding the local broadcast permission can deliver to this
                // receiver, and the null handler means it is called on the main thread.
                registerReceiver(receiver2, filter2, "com.zalsavan.permission.local.broadcast", null);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer absorbs the back press, so the activity is left only once the drawer
            // is closed.
            if (isDrawerOpen()) {
                getLogger().info("closing drawer from back button");
                closeDrawerPanel();
            } else
                super.onBackPressed();
            } catch (Throwable t) {
            // If back handling throws, the activity finishes, so the user is not left on a screen
            // whose back key does nothing.
            String s = this.getClass().getSimpleName();
            getLogger().log(Level.SEVERE, "problem w/ back in " + s +", finishing: ", t);
            finish();
        }
    }

    @Override
    public void setupCustomView() {

        super.setupCustomView();

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            View view = bar.getCustomView();

            if (view != null) {
                // Each lookup is null-checked, so a missing action bar, custom view or up view
                // simply leaves the icon unchanged.
                ImageView drawerButton = (ImageView) view.findViewById(ViewIds.up);

                if (drawerButton != null)
                    drawerButton.setImageResource(DrawableIds.ic_drawer);
            }
        }
    }

    @Override
    public boolean supportsSidebar() {
        // Every subclass reports sidebar support, which matches the drawer handling in navigateUp
        // and onBackPressed.
        return true;
    }
}
