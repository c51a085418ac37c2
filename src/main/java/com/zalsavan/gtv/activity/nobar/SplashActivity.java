/*
 * Shows the splash layout, then, once content is ready, either starts a data fetch from the bound
 * service or moves straight on. A fetch starts only when the service exists but is not ready. When
 * the fetch concludes, a data-check runnable runs on the UI thread, unless the activity is already
 * finishing or destroyed. launchAndFinish picks the next screen from the intent extras: a
 * notification game, a bare finish, or the app's start activity. The fetchRequest field marks a
 * fetch in progress, and its callback is cleared in onDestroy.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.os.Bundle;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FetchRequest;

import java.util.logging.Level;

import unnamed.CrashHandler;
import unnamed.FetchListener;
import unnamed.GameRequest;
import unnamed.LayoutResources;
import unnamed.SplashDataCheckRunnable;
import unnamed.SplashGuiThreadRunnable;
import unnamed.SplashNetworkTask;

public class SplashActivity extends AbstractNoActionBarActivity implements FetchListener {

    private FetchRequest fetchRequest;

    /**
     * These static bridges let helper classes outside this one reach launchAndFinish, which is
     * protected, and startFetch, which is private.
     */
    public static void proceedToNext(SplashActivity activity) {
        activity.launchAndFinish();
    }

    public static void triggerFetch(SplashActivity activity) {
        activity.startFetch();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        try {
            setContentView(LayoutResources.splash);
        } catch (Throwable t) {
            // Out-of-memory failures get their own handling. Any other layout failure shows a
            // message to the user and is logged, and the activity is not finished here.
            if (CrashHandler.isOutOfMemory(t)) {
                handleOutOfMemory(t);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE, "problem displaying splash screen; caught and warned: ", t);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onContentReady() {
        try {
            // A destroyed activity only releases its service binding and neither fetches nor
            // launches anything.
            if (isDestroyed())
                unbindZalsavanService();
            else {
                IService svc = getService();
                // Without a service, the splash does not wait for data and moves on to the next
                // screen at once.
                if (svc == null) {
                    getLogger().warning("cannot get service in Splash");
                    launchAndFinish();

                } else if (!svc.isReady()) {
                    startFetch();
                } else {
                    launchAndFinish();
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    private void startFetch() {
        try {
            IService svc = getService();
            if (svc != null) {
                // A non-null fetchRequest means a fetch is already running, so a second call is
                // logged and ignored rather than starting a duplicate.
                if (fetchRequest != null)
                    getLogger().warning("ignoring refresh--already in progress");
                else if (isMainThread())
                    new SplashNetworkTask(this).execute();
                else
                    runOnUiThread(new SplashGuiThreadRunnable(this));
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Error: ", t);
        }
    }

    @Override
    public void onDestroy() {

        try {
            // Clearing the callback before super.onDestroy unhooks this activity from an
            // outstanding request.
            if (fetchRequest != null)
                fetchRequest.setCallback(null);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Splash: problem in onDestroy: ", t);
        }

        super.onDestroy();
    }

    @Override
    public void onStartFetch() {
    }

    @Override
    public void onConcludeFetch(GameRequest request) {

        // Results that arrive while the activity is finishing or destroyed are dropped; otherwise
        // the check of the returned request runs on the UI thread.
        if (!isDestroyed() && !isFinishing())
            runOnUiThread(new SplashDataCheckRunnable(this, request));
    }

    public void setFetchRequest(FetchRequest fetchRequest) {
        this.fetchRequest = fetchRequest;
    }

    protected void launchAndFinish() {

        Intent intent = this.getIntent();


        if (intent != null) {

            boolean spin_only = intent.getBooleanExtra("SPIN_ONLY", false);

            // A game extra other than -1 wins over SPIN_ONLY. For example, game=42 with
            // SPIN_ONLY=true launches the game, while SPIN_ONLY=true alone just finishes without
            // launching anything.
            int notificationGame = intent.getIntExtra("game", -1);

            if (notificationGame != -1) {
                getLogger().info("splash launching game and finishing");
                launchNotificationGame(intent);

                if (!isFinishing())
                    finish();
                return;
            } else if (spin_only) {
                getLogger().info("splash spun 1 sec and out");
                if (!isFinishing())
                    finish();
                return;
            }
        }

        //default intent behavior
        getLogger().info("splash launching stack and finishing");
        // This is reached when the intent is null or carries neither extra: the app's start
        // activity is launched before this activity finishes.
        launchRecentTask(getApp().getStartActivityClass());


        // The isFinishing checks keep finish from being called again when the activity is already
        // on its way out.
        if (!isFinishing())
            finish();
    }
}
