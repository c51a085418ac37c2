/*
 * Handles the referral dialog's invite button: asks the activity to send a referral, sets
 * ratedCurrentVersion, saves, and tracks an "invite" event tagged with the version code.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.logging.Level;

class RateClickListener implements View.OnClickListener {
   RateClickListener(ReferralPrompter owner, Dialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   public void onClick(View v) {
      try {
         this.owner.activity.sendReferral();
         this.owner.ratedCurrentVersion = true;
         this.owner.savePreferences();
         this.owner.activity.getApp().trackEventWithValue("invitereminder", "invite", String.valueOf(this.owner.activity.getApp().getVersionCode()), 0L);
      } catch (Throwable e) {
         this.owner.getLogger().log(Level.SEVERE, "problem: ", e);
      }

      // Runs after the try, so the dialog is dismissed even when sending, saving or tracking
      // threw.
      this.owner.dismissDialog(this.dialog);
   }

   final ReferralPrompter owner;
   final Dialog dialog;
}
