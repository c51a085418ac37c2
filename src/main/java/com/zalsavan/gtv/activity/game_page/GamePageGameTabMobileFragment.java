/*
 * Mobile variant of the game tab that reuses the base layout but hides mid_layout. It adds no
 * child fragments through the child manager. Instead it drives an inner GamePageTvFragment by hand
 * over the same inflated layout, forwarding onCreate, doRefresh and onResume to it, and uses 14 dp
 * teaser text.
 */
package com.zalsavan.gtv.activity.game_page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.logging.Level;

import unnamed.ViewIds;

public class GamePageGameTabMobileFragment extends GamePageGameTabFragment
{
    /**
     * Never added to a FragmentManager, so its lifecycle calls come only from this class; null
     * until onCreateView sets it, or if its setup throws.
     */
    private GamePageTvFragment delegateTvFrag;

    public GamePageGameTabMobileFragment(int fragId, int viewId)
    {
        super(fragId, viewId);
    }

    public GamePageGameTabMobileFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        if (layout != null) {
View midLayout = layout.findViewById(ViewIds.mid_layout);
if (midLayout != null)
    midLayout.setVisibility(View.GONE);
try {
    // The anonymous subclass makes the delegate resolve its activity through this fragment,
    // because the delegate is never attached through a fragment transaction.
    delegateTvFrag = new GamePageTvFragment() {
        @Override
        public GamePageActivity getFragsActivity()
        {
            return GamePageGameTabMobileFragment.this.getFragsActivity();
        }
    };
    GamePageActivity activity = getFragsActivity();
    delegateTvFrag.onAttach(activity);
    // The delegate binds to views inside this fragment's layout rather than inflating its own.
    delegateTvFrag.setupComponents(layout, activity);
} catch (Throwable t) {
    getLogger().log(Level.SEVERE, "problem: ", t);
}
        }

        return layout;
    }

    @Override
    protected void addTabletFrags()
    {
        //do not add here
    }

    @Override
    protected int getTeaserTextSize()
    {
        return 14;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            if (delegateTvFrag != null)
                delegateTvFrag.onCreate(savedInstanceState);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void doRefresh(boolean showProgress)
    {
        // The base refresh runs first, then the delegate refreshes with the same flag.
        super.doRefresh(showProgress);
        if (delegateTvFrag != null)
            delegateTvFrag.doRefresh(showProgress);
    }

    @Override
    public void onResume()
    {
        // super.onResume already calls this doRefresh, which refreshes the delegate, so the
        // delegate is refreshed before its own onResume runs.
        super.onResume();
        try {
            if (delegateTvFrag != null)
                delegateTvFrag.onResume();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
