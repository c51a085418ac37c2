/*
 * Handles the referral dialog's cancel button: sets declinedToRate on its ReferralPrompter, saves
 * it, tracks a "never" event tagged with the version code, then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.logging.Level;

class DeclineClickListener implements View.OnClickListener {
   DeclineClickListener(ReferralPrompter owner, Dialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   public void onClick(View v) {
      try {
         this.owner.declinedToRate = true;
         this.owner.savePreferences();
         this.owner.activity.getApp().trackEventWithValue("invitereminder", "never", String.valueOf(this.owner.activity.getApp().getVersionCode()), 0L);
      } catch (Throwable e) {
         this.owner.getLogger().log(Level.SEVERE, "problem: ", e);
      }

      // Outside the try, so the dialog closes even when saving or tracking threw.
      this.owner.dismissDialog(this.dialog);
   }

   final ReferralPrompter owner;
   final Dialog dialog;
}
