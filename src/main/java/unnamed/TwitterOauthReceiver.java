/*
 * Handles the "TWIT_OAUTH_ACTION" broadcast for the Twitter settings activity, and ignores any
 * other action. It treats sign-in as complete only when the app holds both a token and a token
 * secret. It then sets RESULT_OK or RESULT_CANCELED and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.util.logging.Level;

public class TwitterOauthReceiver extends BroadcastReceiver {
    final SettingsTwitterOauthActivity activity;
    
    private TwitterOauthReceiver(final SettingsTwitterOauthActivity activity) {
        super();
        this.activity = activity;
    }

    public TwitterOauthReceiver(final SettingsTwitterOauthActivity activity, final CancelOauthClickListener access) {
        this(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            // The action name is compared without regard to case.
            if (action != null && action.equalsIgnoreCase("TWIT_OAUTH_ACTION")) {
                this.activity.getLogger().info("got broadcast twit oauth in SettingsTwitter");
                
                final boolean signin = this.activity.getApp().getTwitterToken() != null && this.activity.getApp().getTwitterTokenSecret() != null;
                
                if (signin) {
                    this.activity.setResult(Activity.RESULT_OK);
                }
                else {
                    // The error status appears only when the broadcast carried an oauth_verifier
                    // and the activity is visible. A sign-in that ends without a verifier just
                    // closes with RESULT_CANCELED.
                    if (intent.hasExtra("oauth_verifier") && this.activity.isVisibleOnScreen()) {
                        this.activity.showStatusRes("Cannot complete Twitter signin", StringResources.pls_try_again_later);
                    }
                    this.activity.setResult(Activity.RESULT_CANCELED);
                }
                // Runs for both outcomes, so every matching broadcast closes the activity.
                this.activity.finish();
            }
        }
        catch (Throwable t) {
            this.activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
