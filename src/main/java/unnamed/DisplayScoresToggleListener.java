/*
 * Handles changes to the scores switch in the settings list. onCheckedChanged finds the row's
 * SettingViewHolder in the switch's tag and ignores any row not marked scoresRow. If scores are
 * currently on, it asks for confirmation in a dialog whose buttons are ScoresOffConfirmListener
 * and ScoresCancelListener. Otherwise it applies the new value at once. applyDisplayScores is
 * where the setting is stored, the settings screen refreshed, the change tracked and the app
 * notified.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.zalsavan.gtv.settings.SettingsActivity;

import java.util.logging.Level;

class DisplayScoresToggleListener implements CompoundButton.OnCheckedChangeListener{

	final SettingsListAdapter adapter;

	DisplayScoresToggleListener(SettingsListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		try {
			if (button == null) return;
			// The adapter sets the holder as the switch's tag when it inflates a row, so the cast
			// relies on that.
			final SettingViewHolder holder = (SettingViewHolder)button.getTag();
			if (holder.scoresRow) {
				if (adapter.activity.getApp().isDisplayScores()) {
					//we're gonna turn from on to off
					//confirm with user that this is what they really want
					showScoresOffConfirm(button, isChecked, holder);
				} else {
					applyDisplayScores(isChecked, holder);
				}
			}
		} catch (Throwable t) {
			adapter.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	private void showScoresOffConfirm(final CompoundButton button, final boolean isChecked, final SettingViewHolder holder) {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
			builder.setTitle("Turn off scores?");
			builder.setMessage("Are you sure you want to hide all the scores in all the games in Sportwise, along with " +
		    "the 'teaser' text in the game lists?");
			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The confirm
			// listener carries isChecked, so the value applied is the one the user toggled to.
			dialog.setButton(-1, "Scores OFF", new ScoresOffConfirmListener(this, isChecked, holder, dialog));
			dialog.setButton(-2, "Cancel", new ScoresCancelListener(this, button, dialog));
			adapter.activity.setDialog(dialog);
			// The dialog is registered with the activity even when it is not shown because the
			// activity is destroyed.
			if (!adapter.activity.isDestroyed()) dialog.show();
		} catch (Throwable t) {
			adapter.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	final void applyDisplayScores(final boolean isChecked, final SettingViewHolder holder) {
		adapter.activity.getLogger().info("display scores: " + String.valueOf(isChecked));
		adapter.activity.getApp().setDisplayScores(isChecked);
		SettingsActivity.refreshSettings(adapter.activity);
		// The tracked label reads the switch's current state, not the isChecked argument.
		adapter.activity.getApp().trackEvent("display_scores", "set", holder.checkbox.isChecked() ? "ON" : "OFF", 0l);
		adapter.activity.getApp().onDisplayScoresChanged();
	}
}
