/*
 * Shows a list of experts. doCreate connects a ListView to an adapter, and each resume starts an
 * ExpertsLoadTask to fill the shared experts list. The static accessors give the task, adapter and
 * click listener access to the private list, view, listener and task field, and refreshList lets
 * outside code redraw the list. The loadTask field allows only one load at a time.
 */
package com.zalsavan.gtv.activity.friends;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.AbstractSettings;
import com.zalsavan.gtv.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unnamed.Competition;
import unnamed.ExpertItemClickListener;
import unnamed.ExpertsListAdapter;
import unnamed.ExpertsLoadTask;
import unnamed.ViewIds;
import unnamed.ImageCache;
import unnamed.LayoutResources;

/**
 * activity showing a list of experts
 * 
 *
 */
public class ExpertsActivity extends AbstractSettings {
	
	private ListView listView;
	/**
	 * Wrapped with Collections.synchronizedList so each single call is guarded; iterating still
	 * needs the list's own lock.
	 */
	private final List<Competition> experts = Collections.synchronizedList(new ArrayList<Competition>());
	private final Handler handler = new Handler();
	/**
	 * The cache shares this activity's handler, which is bound to the thread that built the
	 * activity.
	 */
	private final ImageCache imageCache = new ImageCache(handler);
	private final View.OnClickListener itemClickListener = new ExpertItemClickListener(this);
	private ExpertsListAdapter adapter;

	private ExpertsLoadTask loadTask;

	public static List<Competition> getExperts(ExpertsActivity activity) {
		return activity.experts;
	}

	public static View.OnClickListener getItemClickListener(ExpertsActivity activity) {
		return activity.itemClickListener;
	}

	public static ListView getListView(ExpertsActivity activity) {
		return activity.listView;
	}

	public static void refreshList(ExpertsActivity activity) {
		activity.notifyAdapterChanged();
	}

	/**
	 * Returns the task it was given so a caller can store and use it in one expression; storing
	 * null lets the next doRefresh start a new load.
	 */
	public static ExpertsLoadTask setLoadTask(ExpertsActivity activity, ExpertsLoadTask task) {
		activity.loadTask = task;
		return task;
	}

	/**
	 * constructor
	 */
	public ExpertsActivity() {
		super("Experts");
	}
	
	@Override
	protected String getSettingsTitle() {
		return "#012";
	}

	@Override
	public Class<? extends AbstractActivity> getParentActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.experts_activity);
		listView = (ListView) findViewById(ViewIds.list);
		addFooter(listView);
		adapter = new ExpertsListAdapter(this, getActivityContext());
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
	}

	@Override
	public void onDestroy() {
		// Cleanup errors are caught so that super.onDestroy still runs.
		try {
			imageCache.shutdown();
			adapter.clear();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Called after super.onResume, so each return to this screen reloads the experts.
			doRefresh();
			getApp().trackPage("/friends/experts");
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void doRefresh() {
		// Does nothing when the activity is not visible; while loadTask is set, repeat calls are
		// logged and dropped.
		if (isVisibleOnScreen()) {
			try {
				if (loadTask != null) {
					getLogger().info("already refreshing; ignoring");
				} else {
					loadTask = new ExpertsLoadTask(this);
					loadTask.execute();
				}
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	private void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}

}
