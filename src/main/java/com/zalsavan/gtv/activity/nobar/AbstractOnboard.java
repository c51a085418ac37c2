/*
 * Base for onboarding screens, adding a helper that puts a faded splash image behind a view.
 */
package com.zalsavan.gtv.activity.nobar;

import android.graphics.drawable.Drawable;
import android.view.View;

import unnamed.DrawableIds;

public class AbstractOnboard extends AbstractNoActionBarActivity {
	

	@Override
	public boolean supportsNotifications() {
		return false;
	}

	protected void applyBackground(View container) {
		if (container != null) {
			// mutate() keeps the alpha of 50 (out of 255) from fading other uses of the same
			// drawable resource.
			Drawable original = getResources().getDrawable(DrawableIds.splash).mutate();
			original.setAlpha(50);
			container.setBackgroundDrawable(original);
		}
	}
	
	

}
