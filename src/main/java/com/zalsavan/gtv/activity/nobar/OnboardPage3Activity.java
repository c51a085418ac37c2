/*
 * Shows an onboarding page with a sample notification preview and a visible next control whose
 * click listener is handed this activity. The static helpers let that listener move on to either
 * the location page or the TV provider page, since the start methods are private. The layout is
 * set first in doCreate; every view lookup after it depends on that succeeding, which is why a
 * failure returns early. The container background is reapplied in TV mode both at creation and on
 * every resume.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.logging.Level;

import unnamed.CrashHandler;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.OnboardPage3ClickListener;

public class OnboardPage3Activity extends AbstractOnboard {

    /**
     * Entry point for outside classes such as the click listener, which cannot reach the private
     * startLocationActivity.
     */
    public static void openLocationPage(OnboardPage3Activity activity) {
        activity.startLocationActivity();
    }

    /**
     * Same as openLocationPage but leads to the TV provider page.
     */
    public static void openTvPage(OnboardPage3Activity activity) {
        activity.startTvActivity();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // Layout failures are caught so the activity stays up. Out-of-memory goes to
        // handleOutOfMemory; anything else shows a message and is logged, and creation stops.
        try {

            setContentView(LayoutResources.onboard_page_3);

        } catch (Throwable e) {
            if (CrashHandler.isOutOfMemory(e)) {
                handleOutOfMemory(e);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE,"problem displaying splash screen; caught and warned: ", e);
            }
            return;
        }

        View nextContainer = findViewById(ViewIds.next_container);
        nextContainer.setVisibility(View.VISIBLE);
        nextContainer.setOnClickListener(new OnboardPage3ClickListener(this));

        View wrapper = findViewById(ViewIds.notification_wrapper);
        // The wrapper gets a fixed 400 dp width only on large or wide layouts; elsewhere it keeps
        // its layout width.
        if (isLargeLayout() || getApp().isWideLayout(this)) {
            setViewWidth(wrapper, 400);
        }

        // The preview and its image area shrink to their content, so on wide screens they sit
        // inside the 400 dp wrapper rather than stretching.
        View content = wrapper.findViewById(ViewIds.notification);
        setViewWidth(content, ViewGroup.LayoutParams.WRAP_CONTENT);
        View imageContent = content.findViewById(ViewIds.image_container);
        setViewWidth(imageContent, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Fills the preview with fixed sample text so the user sees what an alert looks like.
        View preview = findViewById(ViewIds.notification);
        TextView notificationTitle = (TextView)preview.findViewById(ViewIds.gec_great);
        notificationTitle.setText("100");
        TextView notificationMessage = (TextView)preview.findViewById(ViewIds.line1);
        notificationMessage.setText("Broncos at Patriots 24-14: 5:45 in the 3rd Pats rallying from 24 pts down.");

        refreshContainer();
    }

    /**
     * Applies the background only in TV mode, so other modes keep the layout's own background.
     */
    private void refreshContainer() {
        View container = findViewById(ViewIds.container);
        if (getApp().isTvMode()) {
            applyBackground(container);
        }
    }

    /**
     * Negative widths such as WRAP_CONTENT (-2) or MATCH_PARENT (-1) are layout constants and pass
     * through unchanged; zero or positive values are read as dp and converted, so 400 becomes
     * dpToPx(400) pixels. A null view is ignored.
     */
    private void setViewWidth(View view, int width) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {       // not sure why params would be null but protect just in case
                params.width = (width < 0
                        ? width
                        : getApp().dpToPx(width)
                );
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContainer();
    }

    /**
     * Launch failures are logged and the user stays on this page.
     */
    private void startTvActivity() {
        try {
            Intent intent = new Intent(getActivityContext(), OnboardPage4TvActivity.class);
            startActivity(intent);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

    private void startLocationActivity() {
        try {
            Intent intent = new Intent(getActivityContext(), OnboardPage3aLocationActivity.class);
            startActivity(intent);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

}
