/*
 * Handles VIEW intents for the app's URL schemes. doCreate starts a spinner, and once the service
 * is ready onContentReady parses the host from the URL. It then routes to sign-in, a game, or the
 * web-view client's link handling. Every case it cannot handle, and any thrown error, ends in
 * fallbackLaunch, which opens the main screen and closes this one.
 */
package com.zalsavan.gtv.activity.nobar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

public class FromCustomUrlActivity extends AbstractNoActionBarActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		launchSpinner();
	}

	@Override
	public void onContentReady() {
		try {
			IService service = getService();
			if (service == null) {
				fallbackLaunch();
			} else if (getIntent() == null ||
					!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				fallbackLaunch();
			} else {
				Uri built = getIntent().getData();
				if (built == null) {
					fallbackLaunch();
				} else {
					String scheme = built.getScheme();
					if (scheme == null) {
						fallbackLaunch();
					} else if (!scheme.contains("zalsavan") && !scheme.contains("tt")) {
						fallbackLaunch();
					} else {
						String url = built.toString();
						// remainder of url after 'zalsavan://'
						String hostPath = url.substring(
								scheme.length()+
								"://".length());
						if (hostPath.length()==0) {
							fallbackLaunch();
						}
						else {
							String host = hostPath.split("/")[0];
							if (host.contains("?")) {
								// trim off the params
								host = host.split("\\?")[0];
							}
							if (host == null || host.length()==0) {
								fallbackLaunch();
							} else {
								getLogger().info(
										"processing host: " + host + 
										", hostpath: " + hostPath); 
								if (host.equals("auth_fail")) {
									launchWithService(service);
									if (getApp().isSignedIn()) {
										showSuccessMessage("Authentication Ok", "Sign-in was already successful");
									} else {
										launchLogin();
									}
									finish();
								} else if (host.equals("game")) {
									try {
										String[] parts = hostPath.split("/");
										// A game path needs a segment after the host, such as
										// game/12; a bare game falls back.
										if (parts.length < 2) {
											fallbackLaunch();
										} else {
											openGameFromUrl(
													service, hostPath);
											finish();
										}
									} catch (Throwable t2) {
										getLogger().log(Level.SEVERE,
												"Cannot handle game path: " + hostPath, t2);
										fallbackLaunch();
									}
								} else if (host.equals("closeme")) {
									fallbackLaunch();
								}
								else {
									try {
										// Other hosts go to the web-view client's URL handler with
										// no WebView; if it reports the URL handled, this screen
										// just closes.
										ZalsavanWebViewClient client =
											new ZalsavanWebViewClient(this);
										boolean handled = client.shouldOverrideUrlLoading(null, built.toString());
										if (handled) {
											finish();
											return;
										}
									} catch (Throwable t) {
										getLogger().log(Level.WARNING,
												"problem with off-label usage of ZalsavanWebViewClient: ", t);
									}
									// The handler may already have finished this screen, and in
									// that case no fallback launch starts.
									if (!isFinishing()) {
										fallbackLaunch();
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
			fallbackLaunch();
		}
	}
	
	
	private void fallbackLaunch() {
		getLogger().warning("problem launching zalsavan incoming url: " +
				getIntent());
		launchWithService(getService());
		finish();
	}
	
	private void launchWithService(IService service) {
		Intent intent = getApp().createMainIntent((Activity) this);
		// When the main activity is already active, REORDER_TO_FRONT brings that instance forward
		// instead of stacking a new one.
		if (service != null && service.isActivityActive(getApp().getMainActivity())) {
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		startActivity(intent);
	}
	
	private void launchSpinner() {
		Intent intent = createSplashIntent();
		intent.putExtra("SPIN_ONLY", Boolean.TRUE);
        startActivity(intent);
	}



}
