/*
 * Lists sports and leagues as groups of an expandable list so a user can pick favorites, then
 * opens a team picker for the chosen group. Group and child clicks go to separate listener
 * objects. These reach back into this activity through the static helpers for the adapter, the
 * inflater, team selection and the local-teams screen. doRefresh rebuilds the groups from the
 * service; it runs on each resume once a service exists, and from onContentReady when push is
 * enabled, or else a ServiceCheckTask is started. In onboarding the local-teams group is left out
 * and a header is shown.
 */
package com.zalsavan.gtv.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavan.gtv.IService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.League;
import unnamed.LayoutResources;
import unnamed.ServiceCheckTask;
import unnamed.SportEvent;
import unnamed.SportsChildClickListener;
import unnamed.SportsGroupClickListener;
import unnamed.SportsListAdapter;
import unnamed.SportsListItem;
import unnamed.ViewIds;

/**
 * Activity for picking your sport/team
 */
public class SettingsSportsSelectActivity extends AbstractSettingsOnboardingActivity
{
    private SportsListAdapter adapter;
    private ExpandableListView sportsList;
    /**
     * Set from the list's actual focus state, so focus is requested again on later refreshes until
     * it is gained.
     */
    private boolean hasRequestedFocus = false;
    private LayoutInflater inflater;

    public static SportsListAdapter getAdapter(SettingsSportsSelectActivity activity)
    {
        return activity.adapter;
    }

    public static void openTeamSelectFor(SettingsSportsSelectActivity activity, SportsListItem item)
    {
        activity.openTeamSelect(item);
    }

    /**
     * Fixed group placed first in the list outside onboarding; isServiceRequested hands this same
     * instance to other classes.
     */
    private static final SportEvent LOCAL_TEAMS = new SportEvent("local", -10, "Local Teams", 0, "at", 0);

    public static SportEvent isServiceRequested()
    {
        return LOCAL_TEAMS;
    }

    public static void openLocalTeamsFor(SettingsSportsSelectActivity activity)
    {
        activity.getSmsLinkText();
    }

    public static LayoutInflater getInflaterFor(SettingsSportsSelectActivity activity)
    {
        return activity.inflater;
    }

    /**
     * Create Activity
     */
    public SettingsSportsSelectActivity()
    {
        super("Pick Favorites");
    }

    @Override
    public void doCreate(Bundle savedInstanceState)
    {
        setContentView(LayoutResources.settings_sports_select_activity);
        // Kept so list code can inflate views through getInflaterFor.
        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Intent startIntent = getIntent();
        adapter = new SportsListAdapter(this);
        sportsList = (ExpandableListView) findViewById(ViewIds.sports_list);
        sportsList.setGroupIndicator(null);
        sportsList.setAdapter(adapter);

        sportsList.setItemsCanFocus(true);
        sportsList.setOnGroupClickListener(new SportsGroupClickListener(this));
        sportsList.setOnChildClickListener(new SportsChildClickListener(this));
        // Any start intent carrying the showPleaseSetFavorites extra shows the hint, whatever the
        // extra's value.
        if(startIntent != null && startIntent.hasExtra("showPleaseSetFavorites"))
        {
            showFavoritesHint();
        }

        if(isOnboarding())
        {
            TextView header = (TextView) findViewById(ViewIds.onboarding_header);
            header.setText("Pick Favorites:");
            header.setVisibility(View.VISIBLE);

            // On a landscape tablet the list is centered at half the screen width, e.g. a screen
            // 2560 px wide gives 1280 px.
            if(getApp().isTablet() && isLandscape())
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sportsList.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.width = getActivityContext().getResources().getDisplayMetrics().widthPixels / 2;
            }
        }
    }

    private void getSmsLinkText()
    {
        Intent newScreen = new Intent(this, SettingsLocalTeamsActivity.class);
        startActivity(newScreen);

        getApp().trackPageView("/local_teams");
    }

    @Override
    protected boolean isOnboardingDisabled()
    {
        return false;
    }

    @Override
    public void onContentReady()
    {
        IService service = getService();
        if(service != null)
        {
            // With push enabled the list is filled at once; otherwise ServiceCheckTask runs and
            // this method does not refresh.
            if(service.isPushEnabled())
            {
                doRefresh();
            }
            else
            {
                ServiceCheckTask scTask = new ServiceCheckTask(this);
                scTask.execute();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refresh is skipped while getService returns null; onContentReady handles the case where
        // a service arrives later.
        if(getService() != null)
        {
            doRefresh();
            getApp().trackPageView("/prefs/add_sports");
        }
    }

    @Override
    public void doRefresh()
    {
        // Any failure in rebuilding the list is logged, so a refresh never throws out of the
        // activity.
        try
        {
            getReferralMessage();
        }
        catch(Throwable t)
        {
            getLogger().log(Level.SEVERE, "cannot handle: ", t);
        }
    }

    /**
     * Opens team select activity for specific league id.
     */
    private void openTeamSelect(SportsListItem item)
    {
        // Nothing opens when getItem gives null; otherwise the item's id is passed as the league
        // extra, along with the onboarding flag when onboarding.
        if (SportsListItem.getItem(item) != null)
        {
            Intent i = new Intent(this, SettingsTeamSelectActivity.class);
            if (isOnboarding())
            {
                i.putExtra("ONBOARDING", true);
            }
            i.putExtra("league", SportsListItem.getItem(item).getId());
            startActivity(i);
        }
    }

    /**
     * Synchronized so that overlapping refreshes build and set their groups one at a time.
     */
    private synchronized void getReferralMessage()
    {
        List<SportsListItem> groups = new ArrayList<>();
        // Leagues & Teams
        if (!isOnboarding())
        {
            groups.add(new SportsListItem(this, LOCAL_TEAMS, null));
        }

        IService service = getService();
        if(service != null)
        {
            for(SportEvent sportEvent:service.getAllGames())
            {
                // Team sports become one group each; any other event is replaced by one group per
                // League that getTeamsForLeague returns for the event's id.
                if(sportEvent.isTeamSport())
                {
                    groups.add(new SportsListItem(this, sportEvent, null));
                }
                else
                {
                    for(League leagueTeam:service.getTeamsForLeague(sportEvent.getId()))
                    {
                        groups.add(new SportsListItem(this, leagueTeam, null));
                    }
                }
            }

            // Groups are set only when a service exists; with none, the adapter keeps its previous
            // groups.
            adapter.setGroups(groups);
            adapter.notifyDataSetChanged();

            if (!hasRequestedFocus && groups.size() > 0)
            {
                sportsList.requestFocus();
                hasRequestedFocus = sportsList.hasFocus();
            }
        }
    }

    @Override protected String getSettingsTitle()
    {
        return "#006";
    }
}
