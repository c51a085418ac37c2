/*
 * Lists the user's TV provider locations, sorted, and offers add, select, edit and delete actions.
 * doRefresh copies the app's locations into the locations list, sorts it and tells the adapter to
 * redraw. It runs on content-ready and on every resume, but only while visible. The menu and
 * delete dialogs look up a region by its position in that sorted list, and then hand the region,
 * the position and the activity to the click listeners.
 */
package com.zalsavan.gtv.settings.loc;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import unnamed.LayoutResources;
import unnamed.LocationListAdapter;
import unnamed.LocationMenuClickListener;
import unnamed.LocationSelectListener;
import unnamed.RemoveLocationListener;
import unnamed.AddLocationClickListener;
import unnamed.TvSubscription;
import unnamed.ViewIds;

public class SettingsLocationsActivity extends AbstractSettings {

	/**
	 * Refilled in place rather than replaced, so the object returned by getLocations always
	 * reflects the last refresh.
	 */
	private final ArrayList<TvSubscription> locations = new ArrayList<TvSubscription>();
	private ListView listView;

	public SettingsLocationsActivity() {
		super("TV Providers");
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.settings_locations_layout);
		Button addLocationButton = (Button) findViewById(ViewIds.add_location);
		expandWidthByDevice(addLocationButton);
		addLocationButton.setOnClickListener(new AddLocationClickListener(this));
		this.listView = (ListView) findViewById(ViewIds.locations_list);
		listView.setOnItemClickListener(new LocationSelectListener(this));
		listView.setAdapter(new LocationListAdapter(this, this));
	}

	@Override
	public void onContentReady() {
		doRefresh();
	}

	@Override
	public void doRefresh() {
		// Skipped while not visible; onResume calls it again when the screen returns.
		if (isVisibleOnScreen()) {
			try {
				locations.clear();

				for (TvSubscription region : this.getApp().getLocations().values()) {
					locations.add(region);
				}

				// Sorting uses TvSubscription's natural ordering, so positions follow that order
				// and not the map's.
				Collections.sort(locations);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			} catch (Throwable e) {
				getLogger().log(Level.SEVERE, "problem: ", e);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		doRefresh();
		getApp().trackPage("/prefs/locations");
	}

	public static ArrayList<TvSubscription> getLocations(SettingsLocationsActivity view) {
		return view.locations;
	}

	/**
	 * locationIndex is a position in the sorted list. Nothing here catches errors, so an
	 * out-of-range index throws to the caller.
	 */
	public void showDeleteDialog(int locationIndex) {
		TvSubscription region = this.locations.get(locationIndex);
		AlertDialog.Builder carnalInformation = new AlertDialog.Builder(this.getActivityContext());
		// Example: zipcode "10001" and provider "Cable" give the message "Delete '10001: Cable'?".
		String name = region.getZipcode() + ": " + region.getProviderName();
		String carnality = "Delete '" + name + "'?";
		carnalInformation.setMessage(carnality);
		carnalInformation.setCancelable(true);
		carnalInformation.setPositiveButton("Delete", new RemoveLocationListener(
				this, region, locationIndex));
		carnalInformation.setNegativeButton("Cancel", null);
		AlertDialog deleteDialog = carnalInformation.create();
		// The dialog is registered with the activity before showing, and show is skipped once the
		// activity is destroyed.
		this.setDialog(deleteDialog);
		if (!this.isDestroyed()) {
			deleteDialog.show();
		}
	}

	public void showLocationMenu(int locationIndex) {
		try {
			final TvSubscription region = this.locations.get(locationIndex);
			// These three labels occupy positions 0, 1 and 2 in the list that
			// LocationMenuClickListener is attached to.
			String[] items = new String[] { "Set as Current Location",
					"Edit", "Delete" };
			ListAdapter adapter = new ArrayAdapter<String>(
					this,
					LayoutResources.simple_list_item,
					ViewIds.text, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String region3 = region.getZipcode() + ": " + region.getProviderName();
			builder.setTitle(region3);
			// No builder listener is set here; clicks go to the listener set on the dialog's own
			// ListView below, which also receives the dialog and the position.
			builder.setAdapter(adapter, null);
			AlertDialog dialog = builder.create();
			ListView lv = dialog.getListView();
			lv.setOnItemClickListener(new LocationMenuClickListener(
					this, region, dialog, locationIndex));
			this.setDialog(dialog);
			if (!this.isDestroyed()) {
				dialog.show(); // avoid destroyed activity and dialog show
								// crash
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

	@Override
	protected String getSettingsTitle() {
		return "#017";
	}

}
