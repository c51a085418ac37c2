package unnamed;

import android.content.DialogInterface;

/**
 * Clears the prompter's dialogShowing flag however the dialog closes, so later maybeShowReferral
 * calls can count uses again.
 */
class ReferralDismissListener implements DialogInterface.OnDismissListener {
   ReferralDismissListener(ReferralPrompter owner) {
      this.owner = owner;
   }

   public void onDismiss(DialogInterface di) {
      this.owner.dialogShowing = false;
   }

   final ReferralPrompter owner;
}
