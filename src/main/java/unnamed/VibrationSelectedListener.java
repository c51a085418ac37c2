/*
 * Stores the vibration type picked in a spinner and plays that pattern once as a sample, except
 * for the no-vibration and use-default choices.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsSoundsActivity;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.VIB_TYPE;

import java.util.logging.Level;

public class VibrationSelectedListener implements AdapterView.OnItemSelectedListener {
	final SettingsSoundsActivity activity;
	
	private VibrationSelectedListener(SettingsSoundsActivity activity) {
		this.activity = activity;
	}
	
	public VibrationSelectedListener(SettingsSoundsActivity activity, ChangeSoundSettingsClickListener access) {
		this(activity);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {	
			activity.getLogger().info("selected vib id/position: " + id + "/" + position);
			// As with the toast spinner, the position is used directly as the type code.
			VIB_TYPE vib = VIB_TYPE.fromCode((int)position);
			activity.getApp().setVibrationType(vib);
			
			if (vib != VIB_TYPE.NO_VIB && vib != VIB_TYPE.USE_DEFAULT) {
				// A missing vibrator service, or a type without a pattern, skips the sample.
				Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null && vib.getPattern() != null) {
					// A repeat index of -1 plays the pattern once instead of looping.
					vibrator.vibrate(vib.getPattern(), -1);
				}
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem echoing vib setting: ", t);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nop
	}
}
