/*
 * Click handler that opens OnboardPage8Activity from the given settings/onboarding activity, which
 * also serves as the Context for the Intent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage8Activity;
import com.zalsavan.gtv.settings.AbstractSettingsOnboardingActivity;

public class OpenOnboardingClickListener implements View.OnClickListener {

    final AbstractSettingsOnboardingActivity activity;

    public OpenOnboardingClickListener(AbstractSettingsOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Explicit intent with no extras or flags; the new screen is started from the current
        // activity.
        Intent intent = new Intent(activity, OnboardPage8Activity.class);
        activity.startActivity(intent);
    }
}
