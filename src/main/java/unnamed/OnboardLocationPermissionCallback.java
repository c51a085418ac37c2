package unnamed;

import com.zalsavan.gtv.activity.nobar.OnboardPage3aLocationActivity;

/**
 * Callback set before the location permission request; when it fires, it sends the click
 * listener's activity on to the TV page.
 */
class OnboardLocationPermissionCallback implements UpdateListener {
	
	final OnboardPage3aPermissionClickListener listener;
	
	OnboardLocationPermissionCallback(OnboardPage3aPermissionClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onUpdate() {
		OnboardPage3aLocationActivity.goToTvPage(this.listener.activity);
	}
	
}
