/*
 * Counts app uses and, once enough time and uses have built up, shows a dialog inviting the user
 * to send a referral, keeping its state in the activity's shared preferences under the package
 * name. Each maybeShowReferral call records a use and may show the dialog; the click and dismiss
 * listeners write back into the package-private flags and call savePreferences or dismissDialog.
 * dialogShowing blocks a second dialog and further use counting while one is open.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.Date;
import java.util.logging.Level;

public class ReferralPrompter extends LoggingBase {
   public ReferralPrompter(AbstractActivity activity) {
      try {
         this.activity = activity;
         this.loadPreferences();
      } catch (Throwable e) {
         this.getLogger().log(Level.SEVERE, "problem: ", e);
      }

   }

   public void maybeShowReferral(boolean showNow) {
      try {
         // While a dialog is open a call neither counts a use nor shows another dialog.
         if(!this.dialogShowing) {
            this.showIfDue(showNow);
         }
      } catch (Throwable e) {
         this.getLogger().log(Level.SEVERE, "problem: ", e);
      }

   }

   private void showIfDue(boolean showNow) {
      // Every call counts a use, even when showNow is false; recordUse also sets firstUseDate,
      // which isReminderDue reads.
      this.recordUse();
      if(showNow && this.isReminderDue()) {
         this.showReferralDialog();
      }

   }

   private void showReferralDialog() {
      try {
         if(!this.activity.isDestroyed()) {
            // Set before the dialog is built, so maybeShowReferral ignores calls until a listener
            // or dismissDialog clears it.
            this.dialogShowing = true;
             Dialog dialog = new Dialog(this.activity);
            Resources resources = this.activity.getResources();
            // Fallback used in the title and message when the package label can't be read.
            CharSequence appName = "unknown";

            try {
               PackageManager packageManager = this.activity.getPackageManager();
               if(packageManager != null) {
                  appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(this.activity.getPackageName(), 0));
               }
            } catch (Throwable ignored) {
               ;
            }

            dialog.setContentView(LayoutResources.appirater);
            dialog.setTitle(String.format(resources.getString(StringResources.APPIREFERRAL_MESSAGE_TITLE), new Object[]{appName}));
            dialog.setOnDismissListener(new ReferralDismissListener(this));
            ((TextView) dialog.findViewById(ViewIds.appirater_message_area)).setText(String.format(resources.getString(StringResources.APPIREFERRAL_MESSAGE), new Object[]{appName}));
            Button rateButton = (Button) dialog.findViewById(ViewIds.appirater_rate_button);
            rateButton.setText(String.format(resources.getString(StringResources.APPIREFERRAL_MESSAGE_TITLE), new Object[]{appName}));
            Button rateLaterButton = (Button) dialog.findViewById(ViewIds.appirater_rate_later_button);
            // 8 is View.GONE, leaving only the invite and cancel buttons.
            rateLaterButton.setVisibility(8);
            Button cancelButton = (Button) dialog.findViewById(ViewIds.appirater_cancel_button);
            rateButton.setOnClickListener(new RateClickListener(this, dialog));
            cancelButton.setOnClickListener(new DeclineClickListener(this, dialog));

            try {
               this.activity.setDialog(dialog);
               // Checked again because the activity can be destroyed while the dialog is built.
               if(!this.activity.isDestroyed()) {
                  dialog.show();
                  this.activity.getApp().trackScreen("/invitereminder");
               }
            } catch (Throwable e) {
               this.getLogger().log(Level.INFO, "problem showing referral dialog, probably because another activity (like splash screen) is covering the parent right after parent resumed: " + e);
            }
         }
      } catch (Throwable e) {
         this.getLogger().log(Level.SEVERE, "problem: ", e);
      }

   }

   void dismissDialog(Dialog dialog) {
      dialog.dismiss();
      // Cleared here as well as in ReferralDismissListener.
      this.dialogShowing = false;
   }

   // Due once eight days have passed since first use and the app was used at least six times,
   // unless the user already invited or declined.
   private boolean isReminderDue() {
      // 691200000 ms is 8 × 86,400,000. First use nine days ago with useCount 6 gives true; six
      // days ago, or only 5 uses, gives false. recordUse runs first, so firstUseDate is set
      // whenever both flags are false.
      return !this.declinedToRate && !this.ratedCurrentVersion?(new Date()).getTime() - this.firstUseDate.getTime() >= 691200000L && this.useCount >= 6:false;
   }

   private void recordUse() {
      // Stays -1 when the package info lookup fails.
      int versionCode = -1;

      PackageManager packageManager;
      try {
         packageManager = this.activity.getPackageManager();
         if(packageManager != null) {
            versionCode = packageManager.getPackageInfo(this.activity.getPackageName(), 0).versionCode;
         }
      } catch (Throwable ignored) {
         ;
      }

      if(this.currentVersion == -1) {
         this.currentVersion = versionCode;
      }

      // Once the user invited or declined, the counters stop changing, but preferences are still
      // saved below.
      if(!this.ratedCurrentVersion && !this.declinedToRate) {
         if(this.firstUseDate == null) {
            this.firstUseDate = new Date();
         }

         ++this.useCount;
      }

      this.savePreferences();
   }

   private void loadPreferences() {
      try {
         this.activity.getResources();
          SharedPreferences prefs = this.activity.getSharedPreferences(this.activity.getPackageName(), 0);
         // On a first run the key is absent and every field keeps its default: no date, zero uses,
         // both flags false.
         if(prefs.contains("APPIREFERRAL_FIRST_USE_DATE")) {
            long firstUseMillis = prefs.getLong("APPIREFERRAL_FIRST_USE_DATE", -1L);
            // -1 is the value savePreferences writes for a missing first-use date.
            if(-1L != firstUseMillis) {
               this.firstUseDate = new Date(firstUseMillis);
            }

            this.useCount = prefs.getInt("APPIREFERRAL_USE_COUNT", 0);
            this.currentVersion = prefs.getInt("APPIREFERRAL_CURRENT_VERSION", 0);
            this.ratedCurrentVersion = prefs.getBoolean("APPIREFERRAL_RATED_CURRENT_VERSION", false);
            this.declinedToRate = prefs.getBoolean("APPIREFERRAL_DECLINED_TO_RATE", false);
         }
      } catch (Throwable e) {
         this.getLogger().log(Level.SEVERE, "problem loading app ratings: ", e);
      }

   }

   final void savePreferences() {
      try {
         this.activity.getResources();
         android.content.SharedPreferences.Editor editor = this.activity.getSharedPreferences(this.activity.getPackageName(), 0).edit();
         editor.putLong("APPIREFERRAL_FIRST_USE_DATE", this.firstUseDate != null?this.firstUseDate.getTime():-1L);
         editor.putInt("APPIREFERRAL_USE_COUNT", this.useCount);
         editor.putInt("APPIREFERRAL_CURRENT_VERSION", this.currentVersion);
         editor.putBoolean("APPIREFERRAL_RATED_CURRENT_VERSION", this.ratedCurrentVersion);
         editor.putBoolean("APPIREFERRAL_DECLINED_TO_RATE", this.declinedToRate);
         // commit writes synchronously, so a listener's flag change is stored before it dismisses
         // the dialog.
         editor.commit();
      } catch (Throwable e) {
         this.getLogger().log(Level.SEVERE, "problem saving app ratings: ", e);
      }

   }

   /**
    * Package-private so the click and dismiss listeners can read the activity and set the flags
    * directly.
    */
   AbstractActivity activity;
   private Date firstUseDate;
   private int useCount;
   private int currentVersion;
   boolean ratedCurrentVersion;
   boolean declinedToRate;
   boolean dialogShowing;
}
