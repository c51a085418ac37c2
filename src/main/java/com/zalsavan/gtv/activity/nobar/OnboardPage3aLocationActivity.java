/*
 * Onboarding page that offers location access: one button is wired to a permission listener and
 * the other to a continue listener, each given this activity. The static goToTvPage lets those
 * listeners advance to the TV provider page. As on the other pages, the views are wired only after
 * the layout loads, and the TV-mode background is applied once at creation.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.logging.Level;

import unnamed.CrashHandler;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.OnboardPage3aClickListener;
import unnamed.OnboardPage3aPermissionClickListener;

public class OnboardPage3aLocationActivity extends AbstractOnboard {

    /**
     * Lets outside listeners reach the private startTvActivity.
     */
    public static void goToTvPage(OnboardPage3aLocationActivity activity) {
        activity.startTvActivity();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // Same layout guard as the other onboarding pages. Failures other than out-of-memory are
        // reported, and creation stops.
        try {

            setContentView(LayoutResources.onboard_page_3a);

        } catch (Throwable t) {
            if (CrashHandler.isOutOfMemory(t)) {
                handleOutOfMemory(t);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE,"problem displaying splash screen; caught and warned: ", t);
            }
            return;
        }

        findViewById(ViewIds.use_location_button).setOnClickListener(new OnboardPage3aPermissionClickListener(this));

        findViewById(ViewIds.continue_button).setOnClickListener(new OnboardPage3aClickListener(this));

        refreshContainer();
    }

    /**
     * Unlike the previous page, this one applies the background only in doCreate, not again on
     * resume.
     */
    private void refreshContainer() {
        View container = findViewById(ViewIds.container);
        if (getApp().isTvMode()) {
            applyBackground(container);
        }
    }

    /**
     * Errors from starting the next page are logged; the user stays here.
     */
    private void startTvActivity() {
        try {
            Intent intent = new Intent(getActivityContext(), OnboardPage4TvActivity.class);
            startActivity(intent);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

}
