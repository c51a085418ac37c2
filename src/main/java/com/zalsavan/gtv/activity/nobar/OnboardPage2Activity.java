/*
 * Second onboarding screen: it makes the next button visible, hooks it up to open page 3, and
 * colours a circle view. On large screens it also draws the faded splash behind its container,
 * both at creation and on each resume. If the layout fails to inflate, setup stops before any of
 * this.
 */
package com.zalsavan.gtv.activity.nobar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsavan.gtv.view.GecCircleView;

import java.util.logging.Level;

import unnamed.ColorIds;
import unnamed.CrashHandler;
import unnamed.LayoutResources;
import unnamed.OnboardPage2ClickListener;
import unnamed.ViewIds;

public class OnboardPage2Activity extends AbstractOnboard {

	@Override
	public void onResume() {
		super.onResume();
		updateContainer();
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void doCreate(Bundle savedInstanceState) {
		try {
			setContentView(LayoutResources.onboard_page_2);
		} catch (Throwable t) {
			// Out-of-memory gets its own handling. Other failures show a message. Either way,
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
		final View next = findViewById(ViewIds.next_container);
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new OnboardPage2ClickListener(this));
		GecCircleView guide = (GecCircleView) findViewById(ViewIds.avg);
		// ColorIds.ok_color is passed straight in; the ResourceAsColor lint suppression on
		// doCreate covers this call.
		guide.setCircleColor(ColorIds.ok_color);
		updateContainer();
	}

	private void updateContainer() {
		View container = findViewById(ViewIds.container);
		// Smaller screens keep the layout's own background; applyBackground does nothing for a
		// null container.
		if (getApp().isLargeScreen()) {
			applyBackground(container);
		}
	}

	private void goToPage3Activity() {
		try {
			Intent page2 = new Intent(getActivityContext(), OnboardPage3Activity.class);
			startActivity(page2);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Static bridge so code outside the class, such as the next-button listener, can open page 3
	 * through the private goToPage3Activity.
	 */
	public static void goToPage3(
			OnboardPage2Activity array0) {
		array0.goToPage3Activity();
	}

}
