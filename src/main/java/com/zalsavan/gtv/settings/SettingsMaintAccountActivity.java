/*
 * Account maintenance screen that shows the signed-in email, name and profile picture, with edit
 * and sign-out buttons. doCreate builds a UiLifecycleHelper around FacebookMaintLinkCallback. The
 * helper then receives the later resume, pause, save, result and destroy calls, so doCreate must
 * run before any of them. Every resume runs doRefresh, which finishes the screen once the app
 * reports no sign-in. The picture arrives through BitmapLoadTask and onBitmapReady. Most overrides
 * catch and log any Throwable instead of letting it reach the framework.
 */
package com.zalsavan.gtv.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.facebook.UiLifecycleHelper;

import java.util.logging.Level;

import unnamed.FacebookAttachTask;
import unnamed.BitmapListener;
import unnamed.BitmapLoadTask;
import unnamed.FacebookMaintLinkCallback;
import unnamed.LayoutResources;
import unnamed.MaintAccountEditClickListener;
import unnamed.MaintAccountRefreshRunnable;
import unnamed.MaintAccountSignOutListener;
import unnamed.ViewIds;

public class SettingsMaintAccountActivity extends
        AbsSettingsSigninActivity implements BitmapListener {
    private UiLifecycleHelper fbHelper;
    private Button editButton;
    private Button signOutButton;
    private FacebookMaintLinkCallback fbCallback;
    private ImageView profileImage;
    private TextView emailView;
    private TextView signedInAsView;

    /**
     * These static forwarders expose the inherited Facebook task, the callback and the private
     * helpers to code outside the class.
     */
    public static FacebookAttachTask requestAccount(
            SettingsMaintAccountActivity activity, String value) {
        return activity.executeDefaultFacebookTask(value);
    }

    public static FacebookMaintLinkCallback getFbCallback(
            SettingsMaintAccountActivity activity) {
        return activity.fbCallback;
    }

    public static void resetState(SettingsMaintAccountActivity activity) {
        activity.resetState();
    }

    public static void loadProfilePic(SettingsMaintAccountActivity activity) {
        activity.loadProfilePic();
    }

    public SettingsMaintAccountActivity() {
        super("Account Info");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_maint_layout);
        profileImage = (ImageView) findViewById(ViewIds.pic);
        // profileImage must already be assigned, since loadProfilePic tags it before starting the
        // load.
        loadProfilePic();
        emailView = (TextView) findViewById(ViewIds.email);
        signedInAsView = (TextView) findViewById(ViewIds.signed_in_as);
        editButton = (Button) findViewById(ViewIds.edit_info);
        expandWidthByDevice(editButton);
        editButton
                .setOnClickListener(new MaintAccountEditClickListener(this, null));
        resetState();
        signOutButton = (Button) findViewById(ViewIds.signout_button);
        expandWidthByDevice(signOutButton);
        signOutButton.setOnClickListener(new MaintAccountSignOutListener(
                this, null));

        fbCallback = new FacebookMaintLinkCallback(this);
        // Created here because onResume, onPause, onSaveInstanceState, onActivityResult and
        // onDestroy all call fbHelper; passing savedInstanceState lets the helper restore its own
        // saved state.
        fbHelper = new UiLifecycleHelper(this, fbCallback);
        fbHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            fbHelper.onResume();
            doRefresh();
            getApp().trackPage("/prefs/account/maint");
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onDestroy() {
        try {
            fbHelper.onDestroy();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            fbHelper.onPause();
            super.onPause();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        try {
            super.onSaveInstanceState(savedState);
            fbHelper.onSaveInstanceState(savedState);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The helper sees each activity result before the superclass does.
            fbHelper.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    protected String getSettingsTitle() {
        return "#003";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    @Override
    public void doRefresh() {
        try {
            // Because this runs on every resume, a lost sign-in closes the screen the next time it
            // comes to the front.
            if (!getApp().isSignedIn()) {
                getLogger().info(
                        "finishing acct. main screen that now has no login");
                finish();
            }
            emailView.setText(getApp().getAccountEmail());
            signedInAsView.setText(getApp().getSignedInName());
            resetState();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    private void resetState() {
    }

    private void loadProfilePic() {
        // The view's tag holds the picture URL that is being loaded.
        profileImage.setTag(getApp().getProfilePictureUrl());
        new BitmapLoadTask(this, getApp().getProfilePictureUrl()).execute();
    }

    @Override
    public void onEnterHook() {
        // runOnUiThread runs the refresh at once when already on the UI thread, and otherwise
        // posts it there.
        runOnUiThread(new MaintAccountRefreshRunnable(this));
    }

    @Override
    public void onExitHook() {
        // we can't cancel out of this.
    }

    @Override
    public void onBitmapReady(Bitmap result) {
        // A bitmap that arrives after the activity is destroyed is dropped instead of being set on
        // the view.
        if (!isDestroyed()) {
            profileImage.setImageBitmap(result);
        }
    }
}
