/*
 * Lets the user choose a TV provider for a new or stored location from a zip code, then optionally
 * find and pair a TV device for it. onCreateView reads the "location" and "Add no provider"
 * arguments, wires every view to listener and runnable classes that receive this fragment, and
 * loads any stored location. onTVProvidersFetched fills providerListData, which backs both the
 * expanded provider list and the compact spinner, and handleProviderSelected turns a pick into a
 * TvSubscription that is saved either before a collapse animation or directly through
 * saveSelectedProviderAndFinish. onDevicesDiscovered then fills the device spinner or asks to
 * confirm a single device. The public fields carry the shared selection state between these steps.
 */
package com.zalsavan.gtv.settings.loc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage4TvActivity;
import com.zalsavan.gtv.data.Locations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONException;

import unnamed.BaseTabFragment;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.TvSubscription;
import unnamed.Venue;
import unnamed.TvDevice;
import unnamed.ProviderView;
import unnamed.LocationEntry;
import unnamed.TroubleshootClickListener;
import unnamed.ScrollStepTimer;
import unnamed.HideDiscoveryRunnable;
import unnamed.DeviceConfirmClickListener;
import unnamed.DiscoveryCancelClickListener;
import unnamed.PairDeviceClickListener;
import unnamed.FocusInputRunnable;
import unnamed.DismissClickListener;
import unnamed.StartDiscoveryClickListener;
import unnamed.RemoveDeviceClickListener;
import unnamed.RetryDiscoverClickListener;
import unnamed.HopperTroubleshootClickListener;
import unnamed.SaveProviderClickListener;
import unnamed.ProviderListAdapter;
import unnamed.OnboardingNextClickListener;
import unnamed.HideProviderListRunnable;
import unnamed.DeviceSpinnerListener;
import unnamed.ZipTextWatcher;
import unnamed.ProviderSource;
import unnamed.ProviderClickListener;
import unnamed.ProviderSelectListener;
import unnamed.TeamListHelper;
import unnamed.ListState;

public class TVProviderFragment extends BaseTabFragment
{
	/**
	 * Location being edited or created; replaced by a new TvSubscription on each provider pick,
	 * then by the copy that saveLocation returns.
	 */
	public TvSubscription selectedLocation;
	/**
	 * Location store captured in onCreateView; onTVProvidersFetched and the duplicate check on
	 * save read it, so both need onCreateView to have run with an attached activity.
	 */
	private Locations existingLocs;
	private boolean add_no_provider_button;
	
	/**
	 * isFirst lets only the first setZip call start a search; isNew is true for location -1 or for
	 * a stored id that can no longer be found.
	 */
	private boolean isFirst = true, isNew;
	
	public Button discover_button;
	/**
	 * Device handed to the pairing dialog; showPairingDialog sets it before the dialog is shown.
	 */
	public TvDevice startPairDevice;

	/**
	 * -1 means a new location; without an arguments bundle it stays 0 and is handled as a stored
	 * id.
	 */
	public Integer location_id = 0;
	/**
	 * Provider id the stored location had when the fragment opened; the save step compares it with
	 * the new pick to warn about a duplicate provider.
	 */
	private String original_prov_id;

	private Button skipDiscoverButton;
	
	private EditText zipEditText;
	private ZipTextWatcher zipWatcher;

	/**
	 * selectedProviderId is the key of the last accepted pick; a repeated pick of the same key is
	 * ignored, and hideListAndShowSpinner uses it to find the spinner position.
	 */
	public String selectedDeviceId, selectedProviderId;
	
	private TextView tvProviderPrompt;
	private View needWifiMessage;
	private View spinner_selected_tv_provider_lay, device_edit_lay;
	private Spinner tvProviderSpinner;
	private TextView device_name, cityView;
	private LinearLayout loadingProvidersLayout, selectProviderLayout, tv_provider_list_container;
	private View discover_lay, device_spinner_section, progress_lay, remoteInstructions;
	
	public ListView tvProviderList;
	private ArrayAdapter<LocationEntry> listProviderAdapter, spinnerProviderAdapter;
	/**
	 * Single backing list for both provider adapters, so refilling it and notifying both adapters
	 * updates the list and the spinner together.
	 */
	public final List<LocationEntry> providerListData = new ArrayList<LocationEntry>();
	public Spinner device_spinner;

	/**
	 * Builds the view, but the whole body is caught as Throwable, so on a failure part-way the
	 * inflated view is returned with only the steps before the failure applied.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = null;
		try
		{
			v = inflater.inflate( LayoutResources.tv_provider_frag, container, false );
			if (v == null)
				return null;
	        
            Bundle args = getArguments();
            if (args != null)
            {
            	// A missing "location" argument reads as -1, which selects the new-location path
            	// below.
            	location_id = args.getInt( "location", -1 );
            	add_no_provider_button = args.getBoolean( "Add no provider", false );
            }
            
            zipEditText = (EditText) v.findViewById( ViewIds.zipcode );
            cityView = (TextView) v.findViewById( ViewIds.city );
            progress_lay = v.findViewById( ViewIds.discover_progress_lay );
            loadingProvidersLayout = (LinearLayout) v.findViewById( ViewIds.loading_section );
            selectProviderLayout = (LinearLayout) v.findViewById( ViewIds.select_provider_section );
	        tvProviderList = (ListView) v.findViewById( ViewIds.tv_provider_list );
	        tv_provider_list_container = (LinearLayout) v.findViewById( ViewIds.tv_provider_list_container );
	        spinner_selected_tv_provider_lay = v.findViewById( ViewIds.selected_tv_provider_lay );

	        zipWatcher = new ZipTextWatcher( this );
            zipEditText.addTextChangedListener( zipWatcher );
            
            needWifiMessage = v.findViewById( ViewIds.wifi_instructions );
            remoteInstructions = v.findViewById( ViewIds.remote_instructions );

            AbstractActivity activity = getFragsActivity();
		    if (null != activity)
		    {
            	// On large-screen activities the remote instructions, discovery and device-edit
            	// panels are each widened to 400 dp in the same way.
            	if (activity.getApp().isLargeScreenActivity( activity ))
            	{
	            	LayoutParams p = remoteInstructions.getLayoutParams();
	            	if (p != null)
	            		p.width = activity.getApp().dpToPx( 400 );
            	}
		    }
		    
            TextView troubleButton = (TextView) v.findViewById( ViewIds.hopper_trouble );
            troubleButton.setOnClickListener( new TroubleshootClickListener( this ));
            	
	        tvProviderList.setOnItemClickListener( new ProviderClickListener( this ));
	        tvProviderSpinner = (Spinner) v.findViewById( ViewIds.tv_provider_spinner );
	        tvProviderSpinner.setOnItemSelectedListener( new ProviderSelectListener( this ));
	        tvProviderPrompt = (TextView) v.findViewById( ViewIds.tv_provider_prompt ); 
            
	        device_spinner_section = v.findViewById( ViewIds.select_device_section );
	        device_spinner = (Spinner) v.findViewById( ViewIds.device_spinner );
	        // setupDeviceSpinner casts this adapter back to ArrayAdapter<TvDevice>, so its
	        // type must not change.
	        ArrayAdapter<TvDevice> deviceAdapter = new ArrayAdapter<TvDevice>( getFragsActivity(), LayoutResources.wrapping_spinner );
	        device_spinner.setAdapter( deviceAdapter );
	        device_spinner.setOnItemSelectedListener( new DeviceSpinnerListener( this ));
        
            discover_lay = v.findViewById( ViewIds.discover_device_lay );
 		    if (null != activity)
		    {
        	if (activity.getApp().isLargeScreenActivity( activity ))
        	{
            	LayoutParams p = discover_lay.getLayoutParams();
            	if (p != null)
            		p.width = activity.getApp().dpToPx( 400 );
        	}
		    }
            
            discover_button = (Button) v.findViewById( ViewIds.discover_button );
            discover_button.setOnClickListener( new StartDiscoveryClickListener( this ));
            if (null != getFragsActivity())
            	getFragsActivity().expandWidthByDevice( discover_button );

            device_edit_lay = v.findViewById( ViewIds.device_edit_lay );
            device_name = (TextView) v.findViewById( ViewIds.current_device );
            
            TextView removeDeviceButton = (TextView) v.findViewById( ViewIds.disconnect_device ); 
            removeDeviceButton.setOnClickListener( new RemoveDeviceClickListener( this ));
            TextView retryButton = (TextView) v.findViewById( ViewIds.rediscover_device ); 
            retryButton.setOnClickListener( new RetryDiscoverClickListener( this ));
            
			TextView hopperTroubleButton = (TextView) v.findViewById( ViewIds.hopper_trouble2 );
			hopperTroubleButton.setOnClickListener( new HopperTroubleshootClickListener( this ));
            
			if (null != activity)
		    {
        		if (activity.getApp().isLargeScreenActivity( activity ))
        		{
	            	LayoutParams p = device_edit_lay.getLayoutParams();
	            	if (p != null)
	            		p.width = activity.getApp().dpToPx( 400 );
        		}
		    }
			
			// Decided before the lookup, then corrected below if the stored id is not found.
			isNew = -1 == location_id;
        		
            boolean gotLocation = false; 
            if (null != getFragsActivity())
            {
	            existingLocs = getFragsActivity().getApp().getLocations();
	            // original_prov_id is only read for stored locations; selectedLocation is only
	            // loaded for ids of 0 or more, so a new location starts with it null.
	            if (!isNew)
	            {
	            	TvSubscription loc = existingLocs.getLocation( location_id );
	            	if (null != loc)
	            		original_prov_id = loc.getProviderId();
	            }
	            
	            if (location_id >= 0)
	            	selectedLocation = existingLocs.getLocation( location_id );
            }
            gotLocation = selectedLocation != null;
            
            // A stale id falls back to new-location mode with id -1, so the next pick builds a
            // TvSubscription that saveSelectedProviderAndFinish saves as a new entry.
            if (!isNew && !gotLocation)
            {
            	getLogger().severe( "cannot find prev. selected loc " + location_id );
            	isNew = true;
            	location_id = -1;
            }
            
            skipDiscoverButton = (Button) v.findViewById( ViewIds.skip_discover_button );
            skipDiscoverButton.setOnClickListener( new SaveProviderClickListener( this ));

            listProviderAdapter = new ProviderListAdapter( this, getFragsActivity(), 
                                 LayoutResources.provider_item_layout, providerListData );
            spinnerProviderAdapter = new ArrayAdapter<LocationEntry>( getFragsActivity(), 
            				   LayoutResources.wrapping_spinner, providerListData );  
            
            tvProviderList.setAdapter( listProviderAdapter );
            tvProviderSpinner.setAdapter( spinnerProviderAdapter );
            
            // For a stored location the zip is prefilled with the cursor at its end, and its
            // current provider is seeded into the shared list before any fetch.
            if (!isNew)
            {
            	if (null != getFragsActivity())
                {
                	TvSubscription item = getFragsActivity().getApp().getLocations().getLocation( location_id );
                	if (null != item)
                	{
                        zipEditText.setText( item.getZipcode());
                        Editable et = zipEditText.getText();
                        if (null != et)
                        	zipEditText.setSelection( et.length());
                	}
                }
            	
                TextView selectDeviceLabel = (TextView) v.findViewById( ViewIds.select_device_prompt );
                selectDeviceLabel.setText( "Device to control:" );
                
                // ArrayAdapter.add appends to providerListData itself, so this entry shows in both
                // adapters until onTVProvidersFetched clears the list.
                if (gotLocation)
                	spinnerProviderAdapter.add( new LocationEntry( selectedLocation ));
            }
            
            // Must be assigned before the showZipPrompt calls below, which dereference it.
            zipPrompt = v.findViewById( ViewIds.prompt_zip_lay );
            showTvProvidersExpandedList( gotLocation );
            if (isNew)
            	selectProviderLayout.setVisibility( View.GONE );
            showDiscoverySection( false );
            showDiscoveryInProgress( false );
            showRemoteInstructions( false );
            showDeviceEditLay( gotLocation && selectedLocation.hasDevice());
            showDeviceSpinnerLay( false );
            // The zip prompt is hidden on large no-touch devices and when editing a stored
            // location; otherwise it is shown.
            if ((null != getFragsActivity() && getFragsActivity().getApp().isLargeNoTouchDevice2()) || !isNew)
            	showZipPrompt( false );
            else
            	showZipPrompt( true );
            
            // Onboarding layout: a larger centred zip label, a top margin on the zip section, and
            // a visible skip link that moves to the next onboarding step.
            if (add_no_provider_button)
            {
    			showZipPrompt( false );
            	TextView zipPrompt = (TextView) v.findViewById( ViewIds.zip_label );
            	zipPrompt.setText( "Please enter your US Zip Code..." );
            	zipPrompt.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20 );
            	centerInLayout( zipPrompt );

            	View zipSection = v.findViewById( ViewIds.zipcode_section );
            	// addTopMargin writes the value as raw pixels, so this is 60 px, not 60 dp.
            	addTopMargin( zipSection, 60 );
            	
            	centerInLayout( zipEditText );
            	
            	View skipNoZip = v.findViewById( ViewIds.no_zipcode );
            	skipNoZip.setVisibility( View.VISIBLE );
            	centerInLayout( skipNoZip );
            	skipNoZip.setOnClickListener( new OnboardingNextClickListener( this ));
            }
            
            // Both provider sections start hidden; onTVProvidersFetched calls
            // showTvProvidersExpandedList, which shows the selection section again once results
            // arrive.
            loadingProvidersLayout.setVisibility( View.GONE );
            selectProviderLayout.setVisibility( View.GONE );
            return v;
		}
		catch( Throwable e )
		{
			getLogger().log( Level.SEVERE, "problem: ", e );
		}
        
		return v;
	}

    /**
     * The cast throws if the view's layout params are not MarginLayoutParams; the only caller is
     * inside onCreateView's catch.
     */
    private void addTopMargin( View v, int itop )
    {
    	MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
    	if (p != null)
    		p.topMargin = itop;
    }

    /**
     * Only views whose parent gives LinearLayout.LayoutParams are centred; any other params type
     * fails the cast and is logged.
     */
    private void centerInLayout( View v )
    {
    	if (null == v)
    		return;
    	
       try
       {
    	   LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
    	   if (p != null)
    	   {
    		   p.gravity = Gravity.CENTER_HORIZONTAL;
    		   p.leftMargin = 0;
    	   }
       }
       catch( Throwable e )
       {
    	   getLogger().log( Level.SEVERE, "problem: ", e );
       }
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume re-runs the provider list layout pass, but doRefresh only does so while the
		// activity is visible on screen.
		doRefresh( false );
	}

	@Override
	public void doRefresh( boolean full )
	{
		try
		{
            AbstractActivity activity = getFragsActivity();
			if (null != activity)
			{
				if (activity.isVisibleOnScreen())
					TeamListHelper.updateListLayout( getFragsActivity(), tvProviderList );
			}
		}
		catch( Throwable e )
		{
			getLogger().log( Level.SEVERE, "problem: ", e );
		}
	}

	public ZipTextWatcher getZipWatcher()
	{
		return zipWatcher;
	}

	public void validateZip( AbstractActivity act )
	{
		getZipWatcher().handleZip( act );
	}

	public View getNeedWifiMessage()
	{
		return needWifiMessage;
	}

	public EditText getZipEditText()
	{
		return zipEditText;
	}

	public LinearLayout getSelectProviderLayout()
	{
		return selectProviderLayout;
	}

	/**
	 * Copies the selection into the store only when it has a connected-TV type and the store is
	 * empty, so leaving with no stored locations still keeps this one.
	 */
	public void onFinish()
	{
		// add the selected location if no locations are stored
		if (selectedLocation != null && selectedLocation.hasCtvType())
		{
			if (0 == getFragsActivity().getApp().getLocations().size())
			{
				getLogger().info( "adding loc within finish()" ); 
				getFragsActivity().getApp().getLocations().copyLocation( selectedLocation );
			}
		}
	}

	private View zipPrompt;
	
	public final void showZipPrompt( boolean show )
	{
		int code = show ? View.VISIBLE : View.GONE;
		zipPrompt.setVisibility( code );
	}

	/**
	 * Handles a pick from either the list or the spinner; the source distinguishes them because
	 * only the spinner shows the "-1" placeholder, which is ignored.
	 */
	public final void handleProviderSelected( AdapterView<?> parent, int position, ProviderSource source )
    {
    	try
    	{
			LocationEntry selected = (LocationEntry) parent.getItemAtPosition( position );
			if (selected == null)
				return;
			
			if (selected.key.equals( "-1" ) && source.isSpinner())
				return;

			// This key matches the entry appended in onTVProvidersFetched; the cast assumes the
			// hosting activity is OnboardPage4TvActivity, the only case where that entry is added.
			if (selected.key.equals( "I don't have a TV provider" ))
			{ 
				((OnboardPage4TvActivity) getFragsActivity()).onNoTvProvider();
			}
			else
			{
				// Skips a pick equal to the current provider, so a spinner that re-fires its
				// selection does not save again.
				if (selected.key.equals( selectedProviderId ))
					return;
				
				String zip = "";
				Editable eVal = zipEditText.getText();
				if (eVal != null)
					zip = eVal.toString();

				// Fewer than five characters counts as no US zip; the pick is rejected with a
				// message and selection state is left unchanged.
				if (zip.length() < 5)
					getFragsActivity().showMessage( "U.S. Only for Now", "Please enter a US zip code." );
				else
				{
					// The location name joins zip and label, e.g. zip "12345" and label "Cable
					// (Town)" give "12345: Cable (Town)".
					String name = zip + ": " + selected.label;
					selectedLocation = new TvSubscription( location_id, name, zip, selected.key, selected.label, selected.type );
					selectedProviderId = selected.key;
					
					showDeviceEditLay( false );
					
					// When the activity accepts the location it is saved now and the list
					// collapses, with device discovery handled later; otherwise discovery panels
					// are hidden and the pick is saved and finished at once.
					if (getIEditActivity().canSelectLocation( selectedLocation ))
					{
						selectedLocation = getFragsActivity().getApp().getLocations().saveLocation( selectedLocation );
						// Takes the id assigned by the store, so a new location stops being -1 and
						// later saves update it in place.
						location_id = selectedLocation.getId();
	
						doAnimation();
					}
					else
					{
						showDiscoverySection( false );
						showNeedWifiMessage( false );
						showRemoteInstructions( false );
							
						saveSelectedProviderAndFinish();
					}
				}
			}
    	}
    	catch( Throwable e )
    	{
    		getLogger().log( Level.SEVERE, "cannot handle: ", e );
    	}
    }
    
    /**
     * Sums getTop up the parent chain until the parent is desc, e.g. a view at 40 inside a child
     * at 300 of desc gives 340; desc must be an ancestor of x.
     */
    private int getRelativeTop( View x, View desc )
    {
        if (x.getParent() == desc)
            return x.getTop();
        else
            return x.getTop() + getRelativeTop((View) x.getParent(), desc );
    }

	/**
	 * The collapse runs for 500 ms and the runnable is posted with the same 500 ms delay, so it
	 * runs as the animation ends.
	 */
	private void doAnimation()
	{
		collapseAnimation();
		waitForCollapseAnimation();
	}

	private void waitForCollapseAnimation()
	{
		getFragsActivity().getHandler().postDelayed( new HideProviderListRunnable( this ), 500 );
	}

	/**
	 * Returns 0 without scrolling when any part of the provider prompt is visible; otherwise the
	 * scroll view is moved by scrollY minus the prompt's top, e.g. 800 - 300 = 500, and the 500 ms
	 * duration is returned for waitForScrollAnimation.
	 */
	public final int scrollAnimation()
	{
        Rect discoverRect = new Rect();
        tvProviderPrompt.getLocalVisibleRect( discoverRect );
        if (discoverRect.height() > 0)
            return 0;

        // Assumes the hosting activity implements ProviderView.
        ScrollView sv = ((ProviderView) getFragsActivity()).getReferralMessage();

        int ytop = getRelativeTop( tvProviderPrompt, sv );
        int scrollY = sv.getScrollY();
        int yMove = scrollY - ytop;
        int duration = 500;
        
        new ScrollStepTimer( this, duration, 25, sv, yMove ).start();
 
        return duration;
	}

	public final void waitForScrollAnimation( int waitTime )
	{
		getFragsActivity().getHandler().postDelayed( new HideDiscoveryRunnable( this ), waitTime );
	}

	/**
	 * Scales height from 1 to 0 with width unchanged; the four-argument ScaleAnimation pivots at
	 * the top-left, so the container shrinks upward.
	 */
	private void collapseAnimation()
	{
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new ScaleAnimation(
	            1.0f, 1.0f, 1.0f, 0.0f
	            );
	    animation.setDuration( 500 );
	    set.addAnimation(animation);

	    LayoutAnimationController controller = new LayoutAnimationController( set, 0.0f );
	    tv_provider_list_container.setLayoutAnimation( controller );
	    tv_provider_list_container.startAnimation( set );
	}
	
	public ProviderView getIEditActivity()
	{
		return (ProviderView) getFragsActivity();
	}

    /**
     * A location id of -1 means it was never stored: it is saved, its new id kept and it becomes
     * the current location. A stored location is updated in place, with a warning first when its
     * provider changed to one already in the store. Both paths then upload the preferences and
     * wait for the service.
     */
    public final void saveSelectedProviderAndFinish()
    {
		App app = getFragsActivity().getApp();
		Locations locs = app.getLocations(); 
		if (selectedLocation == null)
			getLogger().severe( "selectedLocation null during save in Edit Location activity" );
		else
		{
			if (-1 == selectedLocation.getId())
			{
				selectedLocation = locs.saveLocation( selectedLocation );
				location_id = selectedLocation.getId();
				locs.setCurrentLocation( selectedLocation );
			}
			else
			{
				if (null != original_prov_id && original_prov_id.length() > 0)
				{
					if (!original_prov_id.equals( selectedLocation.getProviderId()))
					{
						if (existingLocs.hasLocation( selectedLocation.getProviderId() ))
							getFragsActivity().showMessage( "Already Exists", "Note: this provider is already in the list of locations." );
					}
				}
				
				updateLocation( location_id, selectedLocation );
			}

    		app.uploadPrefs();
    		getIEditActivity().waitForService();
		}
    }
    	
    /**
     * location_id must name a stored location, because the lookup result is used without a null
     * check.
     */
    private void updateLocation( Integer location_id, TvSubscription loc )
    {
    	if (loc != null)
    	{
    		Locations locs = getFragsActivity().getApp().getLocations();
        	TvSubscription selectedLoc = locs.getLocation( location_id );
        	
        	selectedLoc.setName( loc.getName());
        	selectedLoc.setZipcode( loc.getZipcode());
        	selectedLoc.setProviderId( loc.getProviderId());
        	selectedLoc.setProviderName( loc.getProviderName());
        	selectedLoc.setCtvType( loc.getCtvType());
        	// Clears the stored device whenever a location is updated, so a device chosen for the
        	// previous provider is not kept.
        	selectedLoc.setDevice( null );
        	locs.putLocation( selectedLoc );
    	}
    }

	/**
	 * The device spinner is rebuilt for every non-null result; no devices shows discovery again,
	 * several show the spinner, and exactly one asks for confirmation in a non-cancelable dialog.
	 */
	public void onDevicesDiscovered( List<TvDevice> devices )
	{
		if (null == devices)
			return;
		
		try
		{
			setupDeviceSpinner( devices );
			
			if (devices.size() == 0)
				showDiscoverySection( true );
			else 
			{
				if (devices.size() > 1)
				{
					showRemoteInstructions( false );
					showDeviceSpinnerLay( true );
					showDeviceEditLay( false );
				}
				else
				{
					// show option to connect
					final TvDevice device = devices.get( 0 );
			    
					AlertDialog.Builder builder = new AlertDialog.Builder( getFragsActivity());
					String title = "Connect to: \"" + device.getName() + "\" ?";
					builder.setTitle( title );
					if (device.isPairing())
						builder.setMessage( "In the next step, you will need to type in a 'pairing' code that will appear on your TV." );
					builder.setCancelable( false );

					final AlertDialog dialog = builder.create();
					dialog.setButton( DialogInterface.BUTTON_POSITIVE, "Ok", new DeviceConfirmClickListener( this, device, dialog ));
					dialog.setButton( DialogInterface.BUTTON_NEGATIVE, "Cancel", new DiscoveryCancelClickListener( this, dialog ));
					// The dialog is registered with the activity before showing and is not shown
					// once the activity is destroyed.
					getFragsActivity().setDialog( dialog );
					if (!getFragsActivity().isDestroyed())
						dialog.show();
				}
			}
		}
		catch( Throwable e )
		{
			getLogger().log( Level.SEVERE, "problem: ", e );
		}
	}

	/**
	 * Positions 0 and 1 are always the "-1" select prompt and the "-2" cancel entry, and sorted
	 * devices follow. A device matching the stored device id is selected at count - 1, its own
	 * index because it was just appended; e.g. with two devices and a match on the second, the
	 * count is 4 and position 3 is selected.
	 */
	private void setupDeviceSpinner( List<TvDevice> devices ) throws JSONException
	{
		ArrayAdapter<TvDevice> deviceAdapter = (ArrayAdapter<TvDevice>) device_spinner.getAdapter();
		deviceAdapter.clear();
		deviceAdapter.add( new TvDevice( "-1", getResources().getString( StringResources.select )));
		deviceAdapter.add( new TvDevice( "-2", "Cancel: do not connect" ));
		
		TvSubscription loc = getFragsActivity().getApp().getLocations().getLocation( location_id );
		String selectedId = null;
		if (loc != null)
			selectedId = loc.getDeviceId();
		
		Collections.sort( devices ); 
		for (TvDevice device : devices)
		{
			deviceAdapter.add( device );
			
			if (device.getDeviceId().equals( selectedId ))
			{
				// Notifies before setSelection so the spinner already sees the appended entry.
				deviceAdapter.notifyDataSetChanged();
				selectedDeviceId = selectedId;
				device_spinner.setSelection( deviceAdapter.getCount() - 1 );
			}
		}
		
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets startPairDevice and registers the dialog with the activity before checking for
	 * destruction, so the device is recorded even when the dialog is never shown.
	 */
	public void showPairingDialog( TvDevice newDevice )
	{
		try
		{
			getFragsActivity().getApp().trackScreen( "/connected_tv/pair" );
			
			final Dialog dialog = new Dialog( getFragsActivity());
	        dialog.setContentView( LayoutResources.pair_dialog_lay );
	        dialog.setTitle( "Pairing" );
	        dialog.setCancelable( true );
	
	        final Button pairButton = (Button) dialog.findViewById( ViewIds.pair_button );
	        final EditText pairCode = (EditText) dialog.findViewById( ViewIds.pairing_text );
	        pairButton.setOnClickListener( new PairDeviceClickListener( this, pairButton, pairCode ));
	           
			startPairDevice = newDevice;
			getFragsActivity().setDialog( dialog );
			if (getFragsActivity().isDestroyed())
				return;
			
	        dialog.show();
	        pairCode.requestFocus();
	        getFragsActivity().setKeyboardVisible( true );

	        // Focus on the code field is requested again 100 ms after the dialog is shown.
	        getFragsActivity().getHandler().postDelayed( new FocusInputRunnable( this, pairCode ), 100 );
		}
		catch( Throwable e )
		{
			getLogger().log( Level.SEVERE, "problem: ", e );
		}
	}

	/**
	 * The button labels depend on the provider type; the discover button is enabled only while
	 * shown, so a hidden panel cannot start discovery.
	 */
	public void showDiscoverySection( boolean show )
	{
		int code = show ? View.VISIBLE : View.GONE;
		
		if (show)
		{
			String label1 = "Connect to DISH Hopper DVR...";
			String label2 = "I don't have a Hopper";
			
			if (null != selectedLocation && selectedLocation.isDirectv())
			{
				label1 = "Connect to DIRECTV...";
				label2 = "No thanks";
			}
			
			discover_button.setText( label1 );
			skipDiscoverButton.setText( label2 );
		}
		
		discover_lay.setVisibility( code );
		discover_button.setEnabled( show );
	}
	
	public void showDiscoveryInProgress( boolean show )
	{
		int code = show ? View.VISIBLE : View.GONE;
		progress_lay.setVisibility( code );
	}

	public void showNeedWifiMessage( boolean show )
	{
		int code = show ? View.VISIBLE : View.GONE;
		needWifiMessage.setVisibility( code );
	}

	public void showDeviceSpinnerLay( boolean show )
	{
		int code = show ? View.VISIBLE : View.GONE;
		device_spinner_section.setVisibility( code );
	}

	/**
	 * The device name is refreshed whenever the location has a device, even when the panel is
	 * being hidden.
	 */
	public void showDeviceEditLay( boolean show )
	{
		try
		{
			int code = show ? View.VISIBLE : View.GONE;
			device_edit_lay.setVisibility( code );
			
			if (selectedLocation != null && selectedLocation.hasDevice())
			{
				TvDevice device = selectedLocation.getDevice();
				device_name.setText( device.getName());
			}
		}
		catch( Throwable e )
		{
			getLogger().log( Level.SEVERE, "problem: ", e );
		}
	}
	
	public void showRemoteInstructions( boolean show )
	{
		int code = show ? View.VISIBLE : View.GONE;
		remoteInstructions.setVisibility( code );
	}

	/**
	 * The selection section is always made visible; true shows the full list and hides the compact
	 * spinner row, false collapses to the spinner.
	 */
	public void showTvProvidersExpandedList( boolean show )
	{
		selectProviderLayout.setVisibility( View.VISIBLE );
		
		if (show)
		{
			tvProviderList.setVisibility( View.VISIBLE );
			spinner_selected_tv_provider_lay.setVisibility( View.GONE );

			listProviderAdapter.notifyDataSetChanged(); 
			TeamListHelper.updateListLayout( getFragsActivity(), tvProviderList );
		}
		else
			hideListAndShowSpinner();
	}

	public final void hideListAndShowSpinner()
	{
		tvProviderList.setVisibility( View.GONE ); // - collapse

		AdapterView.OnItemSelectedListener selListener = tvProviderSpinner.getOnItemSelectedListener();
		tvProviderSpinner.setOnItemSelectedListener( null ); // - avoid listener triggering

		spinner_selected_tv_provider_lay.setVisibility( View.VISIBLE ); // - expand

		// Linear search for the current provider's position; if it is not in the list the spinner
		// keeps its current selection.
		int n = 0, provIndex = -1;
		for (LocationEntry entry : providerListData)
		{
			if (entry.key.equals( selectedProviderId ))
			{
				provIndex = n;
				break;
			}
			
			n++;
		}

		if (provIndex >= 0)
			tvProviderSpinner.setSelection( provIndex );

		tvProviderSpinner.setOnItemSelectedListener( selListener );
		
		spinnerProviderAdapter.notifyDataSetChanged();
	}

	public void focusOnZip()
	{
		zipEditText.requestFocus();
	}

	public TextView getCityView()
	{
		return cityView;
	}
	
	public LinearLayout getLoadingProvidersLayout()
	{
		return loadingProvidersLayout;
	}

	public ListView getTvProviderList()
	{
		return tvProviderList;
	}

	public View getSpinner_selected_tv_provider_lay()
	{
		return spinner_selected_tv_provider_lay;
	}

	/**
	 * Returns an empty string rather than null when the field has no Editable.
	 */
	public String getZipText()
	{
		Editable ed = zipEditText.getText();
		if (null != ed)
			return ed.toString();
		
		return "";
	}

	public void setCityText( String cityName )
	{
		cityView.setText( cityName );
	}

	/**
	 * Fills the shared provider list from a fetch result. An incomplete result shows a retry
	 * dialog but still lists whatever items it has; a complete one hides the keyboard.
	 */
	public void onTVProvidersFetched( ListState providers )
    {
		try
		{
	    	loadingProvidersLayout.setVisibility( View.GONE );
	    	
	    	if (providers.getComplete())
	    		getFragsActivity().setKeyboardVisible( false );
	    	else
	    	{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder( getFragsActivity());
					builder.setTitle( "Cannot Download List of TV Providers" );
					builder.setMessage( "Retype the zip code to retry the download" );
					builder.setCancelable( true );
	
					AlertDialog dialog = builder.create();
					dialog.setButton( DialogInterface.BUTTON_POSITIVE, "Ok", new DismissClickListener( this, dialog ));
					getFragsActivity().setDialog( dialog );
					if (getFragsActivity().isDestroyed())
						return;
					
					dialog.show();
				}
				catch( Throwable e )
				{
					getLogger().log( Level.SEVERE, "problem: ", e );
				}
	    	}
		
			List<Venue> provList = providers.getItems();
			// With no providers the prompt says none were found and the expanded list is hidden.
			if (0 == provList.size())
			{
		        tvProviderPrompt.setText( getFragsActivity().getResources().getString( StringResources.no_tv_providers_found ));
		        tvProviderList.setVisibility( View.GONE );
			}
			else 
				tvProviderPrompt.setText( "TV provider:" );

			TvSubscription selectedLoc = existingLocs.getLocation( location_id );
			List<LocationEntry> choices = new ArrayList<LocationEntry>();
			int provIndex = -1, n = 0; 
			Collections.sort( provList );
			
			for (Venue prov : provList)
			{
				String location = prov.getLocation();
				String label = prov.getName();
				// Appends the location in parentheses only when it is non-empty and not already in
				// the name, e.g. "Cable Co" at "Springfield" gives "Cable Co (Springfield)", while
				// "Springfield Cable" stays unchanged.
				if (0 < location.length() && label.indexOf( location ) < 0)
					label += " (" + location + ")";
			
				choices.add( new LocationEntry( prov.getId(), label, prov.getCtvType()));
				
				boolean bSelected = (selectedLoc != null && prov.getId().equals( selectedLoc.getProviderId()));
	
				// Only stored locations record the index of their current provider; n counts the
				// sorted order, which is also the order of choices.
				if (!isNew && bSelected)
				{
					provIndex = n;
					selectedProviderId = prov.getId();  
				}
			
				n++;
			}
			
			if (add_no_provider_button)
				choices.add( new LocationEntry( "I don't have a TV provider", "I don't have a TV provider", "" ));
			
			// Refilled in place rather than replaced, because both adapters hold this same list.
			providerListData.clear();
			providerListData.addAll( choices );
			// For a stored location whose provider was found, both views are set to it, and
			// discovery or the Wi-Fi message is offered when the activity accepts the location and
			// no device is set.
			if (provIndex >= 0)
			{
			      tvProviderList.setSelection( provIndex );
			      tvProviderSpinner.setSelection( provIndex );
			      // A device counts as set when its id is non-empty; the id is read without a null
			      // check.
			      boolean hasDevice = selectedLoc != null && selectedLoc.getDeviceId().length() > 0; 
			      
				  showDiscoverySection( false );
		          if (((ProviderView) getFragsActivity()).canSelectLocation( selectedLoc ) && (isNew || !hasDevice))
					{
						if (selectedLocation != null && selectedLocation.isDish())
							showRemoteInstructions( true );
						
						if (getFragsActivity().isNetworkConnected())
							showDiscoverySection( true );
						else
							showNeedWifiMessage( true );
					}
		          
				  if (hasDevice)
				  {
					  selectedDeviceId = selectedLoc.getDeviceId();
					  showDeviceSpinnerLay( false );
					  showDeviceEditLay( true );
				  }
			}
	        
			listProviderAdapter.notifyDataSetChanged();
	        spinnerProviderAdapter.notifyDataSetChanged();
	        // The full list stays expanded for new locations and on large no-touch devices;
	        // otherwise it collapses to the spinner.
	        showTvProvidersExpandedList( isNew || getFragsActivity().getApp().isLargeNoTouchDevice2());
			getFragsActivity().doRefresh();
		}
		catch( Throwable e )
		{
			getLogger().log( Level.SEVERE, "cannot handle: ", e );
		}
    }

	/**
	 * Ignored once the activity is destroyed; the cursor goes to the end of the new text.
	 */
	public void setZip( String zip )
	{
		if (getFragsActivity().isDestroyed())
			return;
		
		zipEditText.setText( zip );
        Editable et = zipEditText.getText();
        if (null != et)
        	zipEditText.setSelection( et.length());
		
		// isFirst is cleared on the first call even when the zip is shorter than five characters,
		// so only that first call can start an automatic search.
		if (isFirst)
		{
			isFirst = false;
			if (zip.length() >= 5)
	            ((ProviderView) getFragsActivity()).onZipSearch();
		}
	}
}
