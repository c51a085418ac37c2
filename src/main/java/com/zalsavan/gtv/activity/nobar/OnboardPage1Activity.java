/*
 * First onboarding screen: it shows a splash background chosen by orientation and screen size, and
 * a tap on the container opens page 2. The background is applied again on every resume. If the
 * layout fails to inflate, setup stops before the listener and background are set.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.logging.Level;

import unnamed.CrashHandler;
import unnamed.DrawableIds;
import unnamed.LayoutResources;
import unnamed.OnboardPage1ClickListener;
import unnamed.ViewIds;

public class OnboardPage1Activity extends AbstractOnboard {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		try {
			setContentView(LayoutResources.onboard_page_1);
		} catch (Throwable t) {
			// Out-of-memory gets its own handling. Other failures show a message. In both cases
			// setup stops here.
			if (CrashHandler.isOutOfMemory(t)) {
				handleOutOfMemory(t);
			} else {
				showMessage("Problem Showing Splash Screen", 
						"Please quit all apps and try again later.");
				getLogger().log(Level.SEVERE, "problem displaying splash screen; caught and warned: ", t);
			}
			return;
		}
		
		final View container = findViewById(ViewIds.container);
		container.setOnClickListener(new OnboardPage1ClickListener(this));
		
		
		updateBackground();
	}
	
	
	private void updateBackground() {
		// A layout without image_container gets no background.
		View container = findViewById(ViewIds.image_container);
		if (container == null) {
			return;
		}
		// Portrait or large screens get the splash at full opacity (255); only landscape on
		// smaller screens gets the faded copy from applyBackground.
		if (!isLandscape() || getApp().isLargeScreen()) {
			Drawable original = getResources().getDrawable(DrawableIds.splash);
			original.setAlpha(255);
			container.setBackgroundDrawable(original);
		} else {
			applyBackground(container);
		}
	}


	private void goToPage2() {
		try {
			Intent openPage2 = new Intent(getActivityContext(), OnboardPage2Activity.class);
			// Page 2 is started with ONBOARDING set to true.
			openPage2.putExtra("ONBOARDING", true);
			startActivity(openPage2);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Static bridge so code outside the class, such as a click listener, can start page 2 through
	 * the private goToPage2.
	 */
	public static void openPage2(
			OnboardPage1Activity array0) {
		array0.goToPage2();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateBackground();
	}
}
