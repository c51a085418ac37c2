/*
 * Onboarding page for picking a TV provider. It hosts a provider fragment and acts as the
 * ProviderView for a ProviderPresenter. On the first resume, a location zip task is started
 * against that fragment. Most of the view callbacks, plus the next control, lead to the teams
 * page, and isServiceRequested also finishes this page. A presenter built around the same fragment
 * handles zip search, SMS sending and service rebinding.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

import unnamed.CrashHandler;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.TvSubscription;
import unnamed.OnboardPage4ClickListener;
import unnamed.ProviderPresenter;
import unnamed.ProviderView;
import unnamed.LocationZipTask;

public class OnboardPage4TvActivity extends AbstractOnboard implements ProviderView {

    /**
     * Created in doCreate after the fragment; the delegating callbacks assume it is set.
     */
    private ProviderPresenter presenter;
    private TVProviderFragment tvProviderFragment;
    private ScrollView scroller;

    /**
     * Ensures the location zip task runs on the first resume only, not on every return to the
     * page.
     */
    private boolean firstResume = true;

    @Override
    public void doCreate(Bundle savedInstanceState) {

        try {

            setContentView(LayoutResources.onboard_page_4);

            FragmentManager fm = getSupportFragmentManager();
            // Looking up the fragment by its "tv" tag first reuses the one the fragment manager
            // restored after recreation, so a second copy is not added.
            this.tvProviderFragment = (TVProviderFragment) fm.findFragmentByTag("tv");

            scroller = (ScrollView)findViewById( ViewIds.scroller );

            FragmentTransaction ft = fm.beginTransaction();
            if( tvProviderFragment == null ) {
                tvProviderFragment = new TVProviderFragment();

                Bundle arg = new Bundle();
                // The argument is set only on a newly created fragment; a restored one keeps the
                // arguments it already had.
                arg.putBoolean("Add no provider", true);
                tvProviderFragment.setArguments(arg);
            }
            // An already attached fragment only needs to be shown. A new one is added into the
            // provider container under the "tv" tag that the lookup above relies on.
            if (tvProviderFragment.isAdded()) {
                ft.show(tvProviderFragment);
            } else {
                ft.add(ViewIds.tv_provider_fragment, tvProviderFragment, "tv");
            }

            ft.commit();

            presenter = new ProviderPresenter(this, tvProviderFragment);

        }catch (Throwable t) {
            if (CrashHandler.isOutOfMemory(t)) {
                handleOutOfMemory(t);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE,"problem displaying splash screen; caught and warned: ", t);
            }
        }

        View nextContainer = findViewById( ViewIds.next_container);
        nextContainer.setOnClickListener( new OnboardPage4ClickListener(this));

        TextView header = (TextView)findViewById( ViewIds.onboarding_header );
        header.setVisibility( View.VISIBLE );
    }

    @Override
    public boolean canSelectLocation(TvSubscription item) {
        // True only for a non-null item when restricted mode is off and the item is either of the
        // Ctv type or Dish; with restricted mode on, the result is always false.
        boolean can = ( item != null && (
                ( !getApp().isRestrictedMode() && item.hasCtvType() )
                || ( !getApp().isRestrictedMode() && item.isDish() )
        ) );
        return can;
    }

    @Override
    public void onResume() {
        super.onResume();
        if( firstResume ) {
            firstResume = false;
            // The task is given the fragment and false; it is built only once because of
            // firstResume.
            new LocationZipTask(this, tvProviderFragment, false).execute();
        }
    }

    @Override
    public ScrollView getReferralMessage(){
        return scroller;
    }

    @Override
    public void onZipSearch() {
       this.presenter.onZipSearch();
    }

    @Override
    public void sendSmsVia(String via) {
        presenter.sendSmsVia(via);
    }

    /**
     * Choosing no provider skips straight to the teams page.
     */
    public void onNoTvProvider() {
        startTeamsActivity();
    }

    @Override
    public void waitForService() {
        startTeamsActivity();
    }

    @Override
    public void isToastCooldownOver() {
        startTeamsActivity();
    }

    @Override
    public void rebindService() {
        presenter.rebindService();
    }

    /**
     * Finishes this page after launching the teams page, so going back does not return here.
     */
    @Override
    public void isServiceRequested() {
        startTeamsActivity();
        finish();
    }

    public void onNextClicked() {
        startTeamsActivity();
    }

    public void startTeamsActivity() {
        try {
            Intent intent = new Intent(getActivityContext(), OnboardPage6TeamsActivity.class);
            startActivity(intent);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }


}
