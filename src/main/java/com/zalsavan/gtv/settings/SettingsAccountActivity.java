package com.zalsavan.gtv.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.zalsavan.gtv.activity.AbstractFbSettings;

import java.util.logging.Level;

import unnamed.FacebookLoginController;
import unnamed.FacebookLoginListener;
import unnamed.FacebookSignInClickListener;
import unnamed.LayoutResources;
import unnamed.NotifyingLoginTask;
import unnamed.OpenRegisterClickListener;
import unnamed.OpenSignInClickListener;
import unnamed.ViewIds;

/**
 * Account screen for a signed-out user: sign in, register with email, or sign in with Facebook.
 * Any of them that succeeds ends this screen with result 1.
 */
public class SettingsAccountActivity extends AbstractFbSettings {

    public static FacebookLoginController getLoginHelper(SettingsAccountActivity activity) {
        return activity.getSessionCallback();
    }

    /**
     * Signs in to the account associated with the Facebook user whose profile was just fetched.
     */
    public static void loginWithFacebook(SettingsAccountActivity activity, FacebookLoginController helper,
            boolean finishAfterSignIn) {
        activity.loginWithFacebook(helper, finishAfterSignIn);
    }

    public SettingsAccountActivity() {
        super("Account");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_account_layout);
        Button signInButton = (Button) findViewById(ViewIds.signin_button);
        expandWidthByDevice(signInButton);
        signInButton.setOnClickListener(new OpenSignInClickListener(this));
        Button registerButton = (Button) findViewById(ViewIds.register_button);
        expandWidthByDevice(registerButton);
        registerButton.setOnClickListener(new OpenRegisterClickListener(this));
        Button fbButton = (Button) findViewById(ViewIds.fb_button);
        expandWidthByDevice(fbButton);
        fbButton.setOnClickListener(new FacebookSignInClickListener(this));
        getLogger().info("account screen opened from: " + getIntent().getIntExtra("context", -1));
    }

    @Override
    protected FacebookLoginController createSessionCallback() {
        return new FacebookLoginListener(this);
    }

    private void loginWithFacebook(FacebookLoginController helper, boolean finishAfterSignIn) {
        try {
            String socialParams = getApp().getFacebookManager().buildAuthToken(getApp().getFacebookSocialId());
            new NotifyingLoginTask(socialParams, this, finishAfterSignIn, helper).execute();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    /**
     * Sign-in (351), registration (571) and social registration (511) report success as result 1,
     * which is passed on before this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 351:
        case 571:
        case 511:
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getSettingsTitle() {
        return "#003";
    }

    /**
     * Where the account screen was opened from, sent as the "context" extra.
     */
    public enum SOURCE {
        SOURCE_NORMAL_ACCOUNT_INFO(0),
        SOURCE_FRIENDS(1),
        SOURCE_EXPERTS(2),
        SOURCE_SHARE(3),
        SOURCE_GAME_PAGE_THUUZES(4),
        SOURCE_FANTASY(5);

        private final int value;

        private SOURCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
