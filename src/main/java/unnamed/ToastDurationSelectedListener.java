/*
 * Applies the alert duration chosen in a spinner. The selected position is turned into a toast
 * type, stored on the app, and previewed by showing a toast labelled with that duration.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalsavan.gtv.settings.SettingsSoundsActivity;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.TOAST_TYPE;

import java.util.logging.Level;

public class ToastDurationSelectedListener implements AdapterView.OnItemSelectedListener {
	final SettingsSoundsActivity activity;
	
	private ToastDurationSelectedListener(SettingsSoundsActivity activity) {
		this.activity = activity;
	}
	
	public ToastDurationSelectedListener(SettingsSoundsActivity activity, ChangeSoundSettingsClickListener access) {
		this(activity);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			activity.getLogger().info("selected toast id/position: " + id + "/" + position);
			// The spinner position is used as the type code, so the list order must match the
			// codes fromCode expects.
			TOAST_TYPE toast = TOAST_TYPE.fromCode((int)position);
			activity.getApp().setToastType(toast);
			
			// The label comes from the enum name, e.g. DOUBLE_LONG becomes "Alert duration: double
			// long".
			String note = "Alert duration: " + toast.name().toLowerCase().replace("_", " ");
			Toast.makeText(activity.getActivityContext(), note, toast.getDurationCode()).show();
			// DOUBLE_LONG queues one more copy of the same toast after the first, and
			// TRIPLE_LONG queues two more.
			if (toast == TOAST_TYPE.DOUBLE_LONG) {
				Toast.makeText(activity.getActivityContext(), note, toast.getDurationCode()).show();
			}
			if (toast == TOAST_TYPE.TRIPLE_LONG) {
				Toast.makeText(activity.getActivityContext(), note, toast.getDurationCode()).show();
				Toast.makeText(activity.getActivityContext(), note, toast.getDurationCode()).show();
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem setting toast duration: ", t);
		}
	}

	/**
	 * Clearing the selection leaves the stored toast type unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// nop
	}
}
