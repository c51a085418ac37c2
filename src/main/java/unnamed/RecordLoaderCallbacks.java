/*
 * Drives one record request from button press to user feedback. onCreateLoader locks the record
 * button and shows progress, then hands back a RecordChannelLoader for the program. When the load
 * finishes, handleLoadResult turns every outcome into a JSON object with "code" and "message", and
 * showRecordResult shows it. Code 1 gives a success note, codes 57 and 58 a plain notice, and any
 * other code a "Cannot Record" dialog. showRecordResult then unlocks the button and destroys
 * loader 2. If the activity is gone or destroyed by then, it returns early, so the button stays
 * locked.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.zalsavan.gtv.activity.game_page.ButtonData;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;
import com.zalsavan.gtv.data.GameData;

import java.util.logging.Level;

import org.json.JSONObject;

public class RecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoaderResult<String, Throwable>> {

	final GamePageTvFragment fragment;
	private final TvDevice settings;
	private final WatchRecord program;
	/**
	 * The pressed button's view is kept so the same view can be disabled in lockUi and re-enabled
	 * in showRecordResult; it may be null.
	 */
	private final View buttonView;
	private ButtonData button;
	
	public RecordLoaderCallbacks(GamePageTvFragment fragment, TvDevice settings,
			WatchRecord program, View buttonView, ButtonData button) {
		this.fragment = fragment;
		this.settings = settings;
		this.program = program;
		this.buttonView = buttonView;
		this.button = button;
	}
	
	/**
	 * Disables both the button view and its inner button_lay child, which keeps it from being
	 * pressed again while a request is running. Nothing happens when the activity is missing or
	 * destroyed.
	 */
	public void lockUi() {
		GamePageActivity fragsActivity = fragment.getFragsActivity();
	    if (fragsActivity != null && !fragsActivity.isDestroyed()) {
			fragsActivity.updateProgress(true);
			if (buttonView != null) {
				buttonView.setEnabled(false);
				View buttonLay = buttonView.findViewById(ViewIds.button_lay);
				if (buttonLay != null) {
					buttonLay.setClickable(false);
					buttonLay.setEnabled(false);
				}
			}
	    }
	}
	
	@Override
	public Loader<LoaderResult<String, Throwable>> onCreateLoader(int arg0, Bundle arg1) {
		// The UI is locked before the activity check, so a null return here still leaves progress
		// and the disabled state to whoever handles it.
		lockUi();
		
		GamePageActivity fragsActivity = fragment.getFragsActivity();
		if (fragsActivity == null) {
			return null;
		}
		
		// The app's private files directory becomes the loader's storage directory for the TV
		// device manager.
		return new RecordChannelLoader(fragsActivity, settings, program, fragsActivity.getFilesDir());
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult<String, Throwable>> loader, LoaderResult<String, Throwable> result) {
		handleLoadResult(loader, result);
	}
	
	public void handleLoadResult(Loader<LoaderResult<String, Throwable>> loader, LoaderResult<String, Throwable> result) {
		try {
			JSONObject jsonResult;
			// Normalises three cases into one JSON shape. A non-empty reply is parsed as is. An
			// empty or null reply becomes code -2 "Unknown problem.". An exception becomes code -2
			// with its toString as the message. A reply that is not valid JSON throws, is only
			// logged, and leaves the button locked.
			if (result.hasResult()) {
				String resultStr = result.getResult();
				if (resultStr != null && resultStr.length() > 0) {
					jsonResult = new JSONObject(resultStr);
				} else {
					jsonResult = new JSONObject();
					jsonResult.put("code", -2);
					jsonResult.put("message", "Unknown problem.");
				}
			} else {
				jsonResult = new JSONObject();
				jsonResult.put("code", -2);
				jsonResult.put("message", result.getException().toString());
			}
			showRecordResult(jsonResult);
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<String, Throwable>> loader) {
	}

	/**
	 * Stops the progress display first. Only code 1 counts as success: it reads "recording on"
	 * when the game is in progress and "will record on" otherwise, followed by the channel number.
	 * For example, code 1 with a game not yet started on channel 704 shows "Success: will record
	 * on 704".
	 */
	protected void showRecordResult(JSONObject resultObj) {
	    GamePageActivity fragsActivity = fragment.getFragsActivity();
	    if (fragsActivity == null || fragsActivity.isDestroyed()) {
	    	return;
	    }
	    
		try {
			fragsActivity.updateProgress(false);
			
			// getInt throws when "code" is missing; the outer catch then only logs it, and the
			// button is not re-enabled.
			int code = resultObj.getInt("code");
			if (code == 1) {
				StringBuilder msg = new StringBuilder("Success: ");
				GameData game = fragment.getGame();
				if (game != null && game.isInProgress()) {
					msg.append("recording on ");
				} else {
					msg.append("will record on ");
				}
				msg.append(program.getChannelNumber());
				fragsActivity.showSuccessMessage(msg.toString(), "");
			} else {
				fragment.getLogger().info("record fail: " + resultObj.toString());
				// A missing "message" is caught here, so the button is still re-enabled and the
				// loader still destroyed below.
				try {
					StringBuilder msg = new StringBuilder(resultObj.getString("message"));
					// Codes 57 and 58 are shown as a plain notice; the button is re-enabled and
					// the loader destroyed below as for any other code.
					if (code == 57 || code == 58) {
						fragsActivity.showSuccessMessage(msg.toString(), "");
					} else {
						// Every failure code other than 57 and 58, including -1 and -2, ends up
						// here. The appended advice comes after the device's own message,
						// separated by a blank line.
						msg.append("\n\nPlease go directly to your DVR to schedule the recording.");
						
						AlertDialog.Builder alBuilder = new AlertDialog.Builder(fragsActivity);
				        alBuilder.setTitle("Cannot Record");
				        alBuilder.setMessage(msg.toString());
				        alBuilder.setCancelable(true);
		
				        alBuilder.setPositiveButton("Ok", new CannotRecordDismissListener(this));
				        AlertDialog alert = alBuilder.create();
				        // The dialog is handed to the activity, presumably so it can be managed
				        // with the activity's lifecycle, before it is shown.
				        fragsActivity.setDialog(alert);
				        alert.show();
					}
				} catch (Throwable e) {
					fragment.getLogger().log(Level.SEVERE, "cannot handle: ", e);
				}
			}
			
			if (buttonView != null) {
				buttonView.setEnabled(true);
				View buttonLay = buttonView.findViewById(ViewIds.button_lay);
				if (buttonLay != null) {
					buttonLay.setClickable(true);
					buttonLay.setEnabled(true);
				}
			}

			LoaderManager loaderManager = fragsActivity.getSupportLoaderManager();
			// Destroying loader 2 lets a later press start a fresh record request rather than
			// receive this finished result again.
			loaderManager.destroyLoader(2);
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}
}
