/*
 * Shows or masks the import screen's password field to match the checkbox, passing the field and
 * the new checked state to the activity.
 */
package unnamed;

import android.widget.CompoundButton;

import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;

public class FantasyImportCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final FantasyImportSiteActivity activity;

    public FantasyImportCheckListener(FantasyImportSiteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        FantasyImportSiteActivity.togglePasswordMask(activity, FantasyImportSiteActivity.getPasswordField(activity), isChecked);
    }
}
