/*
 * Moves onboarding on to the teams screen when clicked. This happens only when the fragment's
 * activity is the onboarding TV page; a missing or different host makes the click do nothing.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage4TvActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

public class OnboardingNextClickListener implements View.OnClickListener
{
     final TVProviderFragment fragment;

    public OnboardingNextClickListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View v )
    {
    	final AbstractActivity activity = fragment.getFragsActivity();
    	if ( activity == null || !( activity instanceof OnboardPage4TvActivity ) ) {
    		return;
    	}
    	((OnboardPage4TvActivity) activity).startTeamsActivity();
    } // onClick
} // OnboardingNextClickListener
