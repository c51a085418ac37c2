/*
 * Builds a plain-text send intent from the share screen's subject, message and link, offers it
 * through a chooser titled Share:, and then records a share event with the game id.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.zalsavan.gtv.activity.sports.ShareActivity;

import java.util.logging.Level;

public class ShareClickListener implements View.OnClickListener {
    final ShareActivity activity;

    public ShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.SUBJECT", ShareActivity.getSubject(this.activity));
            StringBuilder sb = new StringBuilder();
            Editable text = ShareActivity.getMessageField(this.activity).getText();
            // The trimmed message and a space go before the link: a message "  Great game " and
            // link L give "Great game L"; an empty or blank message leaves just the link.
            if (text != null) {
                String msg = text.toString().trim();
                if (msg.length() > 0) {
                    sb.append(msg);
                    sb.append(" ");
                }
            }
            sb.append(ShareActivity.getShareUrl(this.activity));
            shareIntent.putExtra("android.intent.extra.TEXT", sb.toString());
            shareIntent.setType("text/plain");
            activity.getActivityContext().startActivity(Intent.createChooser(shareIntent, "Share:"));
            // Reached only when the chooser started without throwing.
            activity.getApp().trackShareEvent("share_other", "game_share", String.valueOf(ShareActivity.getGameId(this.activity)), 0L);
        } catch (ActivityNotFoundException ex) {
            // When no app handles the send intent, a warning is logged and a message asks the user
            // to install one.
            this.activity.getLogger().warning("text/plain activity not found");
            this.activity.showMessage("", "Please install an app for email or other text-based communication and try again.");
        } catch (Throwable t) {
            this.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
