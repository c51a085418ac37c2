/*
 * Final onboarding page. It reuses the first page's layout with its own text, saves preferences,
 * and reports the onboarding result to AppsFlyer. A tap anywhere on the container is handled by
 * the page's click listener. The image background depends on layout size and TV mode and is set
 * again on each resume.
 */
package com.zalsavan.gtv.activity.nobar;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.logging.Level;

import unnamed.CrashHandler;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.OnboardPage8ClickListener;

public class OnboardPage8Activity extends AbstractOnboard {
    @Override
    public void doCreate(Bundle savedInstanceState) {
        try {
            // Reuses the first page's layout; the two text views below are overwritten with this
            // page's wording.
            setContentView(LayoutResources.onboard_page_1);
        } catch (Throwable t) {
            if (CrashHandler.isOutOfMemory(t)) {
                handleOutOfMemory(t);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE,"problem displaying splash screen; caught and warned: ", t);
            }
            return;
        }

        TextView textView = (TextView)findViewById( ViewIds.welcome_message);
        textView.setText("You're ready to Playbook!");

        TextView displayText = (TextView)findViewById(ViewIds.get_set_up_link);
        displayText.setText("Tap anywhere to get started...");

        findViewById(ViewIds.container).setOnClickListener(new OnboardPage8ClickListener(this));
        setupImageContainer();

        // A save or tracking failure is only logged, so the page still shows.
        try {
            getApp().savePreferences();
            trackOnboardingComplete();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem in OnboardPage8Activity: ", t);
        }
    }

    /**
     * Sends "tv_off" when no TV provider is set. It sends "prefs_off" when the team, league and
     * sport pref strings are all empty, and "notifications_on" otherwise. For example, empty team
     * and league prefs with a non-empty sport pref send notifications_on. All events go with the
     * same empty map. Any exception, including from a null pref string, is logged.
     */
    public void trackOnboardingComplete() {
        try {
            String provider = getApp().getTvProvider();
            HashMap<String, Object> events = new HashMap<String, Object>();
            if (provider == null) {
                AppsFlyerLib.trackEvent(getApp().getApplicationContext(),"tv_off",events);
            }

            String teamPrefs = getApp().getTeamPrefs();
            String leaguePrefs = getApp().getLeaguePrefs();
            String sportPrefs = getApp().getSportPrefs();

            boolean notificationsOn = true;

            if (teamPrefs.length() <= 0 && leaguePrefs.length() <= 0 && sportPrefs.length() <= 0) {
                notificationsOn = false;
            }

            if(notificationsOn == false){
                AppsFlyerLib.trackEvent(getApp().getApplicationContext(),"prefs_off",events);
            }

            // Sent only when notificationsOn is true.
            if (notificationsOn) {
                AppsFlyerLib.trackEvent(getApp().getApplicationContext(),"notifications_on",events);
            }

        } catch ( Throwable t ) {
            getLogger().log(Level.SEVERE, "problem with AppsFlyer at end of onboarding: ", t);
        }
    }

    /**
     * Large non-TV layouts use the shared background; all other cases use the splash drawable at
     * alpha 255, which is fully opaque. A layout without the image container is left alone.
     */
    private void setupImageContainer() {
        View imageContainer = findViewById( ViewIds.image_container);
        if (imageContainer == null) {
            return;
        }

        if( isLargeLayout() && !getApp().isTvMode() ) {
            applyBackground(imageContainer);
        } else {
            Drawable background = getResources().getDrawable(DrawableIds.splash);
            background.setAlpha(255);
            imageContainer.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupImageContainer();
    }

}
