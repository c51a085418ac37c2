/*
 * Shows a list of live games and refreshes it through the service's fetch mechanism. onCreateView
 * builds the list with an empty adapter, and onResume calls doRefresh. doRefresh stops early when
 * the activity or list is not visible or when a fetch is marked in progress; otherwise it asks the
 * service for a fetch task with this fragment as listener. onStartFetch sets inProgress and posts
 * a loading runnable to the UI thread, and onConcludeFetch posts a GameListUpdater carrying the
 * result. inProgress is cleared only through setTaskFinished, so later refreshes are ignored until
 * that runs.
 */
package com.zalsavan.gtv.activity.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.FetchRequest.REQ_TYPE;

import java.util.ArrayList;
import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.FetchListener;
import unnamed.GameListAdapter;
import unnamed.GameListUpdater;
import unnamed.GameRequest;
import unnamed.LayoutResources;
import unnamed.SetLoadingTrueRunnable;
import unnamed.ViewIds;

public class GameListFragment extends BaseTabFragment implements FetchListener {
	
	public GameListAdapter adapter;
	public TextView empty;
	/**
	 * Set true in onStartFetch and cleared only by setTaskFinished; while it is true, doRefresh
	 * returns without fetching.
	 */
	private boolean inProgress;
	private ListView list;
	public TextView title;
	/**
	 * Chooses both the title text and the fetch request type; the no-argument constructor leaves
	 * it false, which gives the non-fantasy behaviour.
	 */
	private boolean isFantasy;	
	
	public GameListFragment() {}

	public GameListFragment(boolean isFantasy) {
		this.isFantasy = isFantasy;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = null;
		try {
			root = inflater.inflate(LayoutResources.game_list_frag, container, false);
			// A null inflation result is passed straight back, with no views looked up.
			if(root == null) return null;
			
			title = (TextView)root.findViewById(ViewIds.live_title);
			AbstractActivity act = getFragsActivity();
			// Without an activity the root is returned with only the title looked up, so list,
			// adapter and empty stay unset.
			if(act == null) {
				getLogger().severe("cannot get activity for feed webview");
				return root;
			}
			
			// Set title
			if(isFantasy)
				title.setText("My Fantasy Games - Live");
			else if(act.getApp().hasSelectedSports() || act.getApp().hasSelectedTeams())
				title.setText("My Sports - Live");					
			else
				title.setText("All Sports - Live");
			
			list = (ListView)root.findViewById(ViewIds.list);
			list.setItemsCanFocus(true);

			// On large screens the dividers are dropped and the list gets 8 dp of padding top and
			// bottom, converted to pixels for the current density.
			if (act.getApp().isLargeScreen()) {
				// Remove the divider
				list.setDividerHeight(0);
				
				// Add padding above and below the list
				int s = act.getApp().dpToPx(8);
				list.setPadding(0, s, 0, s);
			}

			// Create the adapter
			adapter = new GameListAdapter(act, new ArrayList());
			list.setAdapter(adapter);
			empty = (TextView)root.findViewById(ViewIds.empty);
			// Keeps this instance, including isFantasy and inProgress, across configuration
			// changes instead of recreating it.
			setRetainInstance(true);
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
		return root;
	}

	@Override
	public boolean isTabbedView() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		doRefresh(false);
	}

	@Override
	public void doRefresh(boolean force) {
		try {
			AbstractActivity act = getFragsActivity();
			if(act == null || !act.isVisibleOnScreen() || !list.isShown()) {
				return;
			}

			if(inProgress) {
				getLogger().info("ignoring sidebar game update--in progress");
				return;
			}
			
			IService service = getService();
			if(service == null) return;

			// RIGHTBAR is the default, and fantasy mode switches it to RIGHTBAR_FANTASY.
			REQ_TYPE reqType = REQ_TYPE.RIGHTBAR;
			if(isFantasy)
				reqType = REQ_TYPE.RIGHTBAR_FANTASY;
						
			// The third argument tells the request whether the activity is using the tablet
			// layout.
			service.createFetchTask(
					new FetchRequest(
							reqType, 
							this, 
							act.getApp().isTabletLayout((Activity)act)));
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}


	public final void setTaskFinished() {
		this.inProgress = false;
	}

	@Override
	public void onStartFetch() {
		final AbstractActivity act = getFragsActivity();
		if(act == null) return;
		inProgress = true;
		// Both callbacks hand their view work to runOnUiThread, so the runnables touch views on
		// the UI thread.
		act.runOnUiThread(new SetLoadingTrueRunnable(GameListFragment.this));
	}

	@Override
	public void onConcludeFetch(GameRequest req) {
		final AbstractActivity act = getFragsActivity();
		if(act == null) return;
		act.runOnUiThread(new GameListUpdater(GameListFragment.this, req));
	}

}
