/*
 * Dispatches a typed alert from an intent under the service lock. After stamping the last alert
 * time, it reads the sender, msg, gid, type and json extras and picks a branch by type. Share
 * types show a share alert, and Invite and Follow show their own alerts. Game reminder and score
 * types post typed game notifications. Player types post a notification that opens PlayerActivity.
 * Other types get a game notification with an empty type if a message is present, and are only
 * logged otherwise. On every path the service leaves the foreground and the lock is released.
 */
package unnamed;

import android.content.Intent;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.fantasy.PlayerActivity;

import java.util.logging.Level;

import org.json.JSONObject;

public class TypedAlertHandler implements Runnable {

    final ZalsavanService service;
    final Intent intent;

    public TypedAlertHandler(ZalsavanService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        int gameId;
        int id;
        JsonModel paramsJson;

        try {
            ZalsavanService.getServiceLock(service).acquire();
            // Stamped before the type is checked, so even unhandled alerts update it.
            service.getAppInstance().setLastAlertTs(System.currentTimeMillis());

            String sender = intent.getStringExtra("sender");
            String msg = intent.getStringExtra("msg");
            String gameIdStr = intent.getStringExtra("gid");
            String type = intent.getStringExtra("type");
            String params = intent.getStringExtra("json");

            // A json source of "FSTeam" suppresses the share alert; with no json extra the alert
            // is always shown.
            if ("Share".equals(type) || "FSShare".equals(type)) {
                if (params != null) {
                    // Malformed json throws JSONException here; the outer catch logs it and no
                    // alert is shown.
                    paramsJson = new JsonModel(new JSONObject(params));
                    String source = paramsJson.getString2("source");
                    if (!"FSTeam".equals(source)) {
                        ZalsavanService.showShareAlert(service, sender, msg, gameIdStr);
                    }
                } else {
                    ZalsavanService.showShareAlert(service, sender, msg, gameIdStr);
                }
            } else if ("Invite".equals(type)) {
                ZalsavanService.showInviteAlert(service, sender, msg);
            } else if ("Follow".equals(type)) {
                ZalsavanService.showFollowAlert(service, sender, msg);
            } else if ("GameReminder".equals(type)) {
                service.getLogger().info("received game reminder alert: "+msg);
                ZalsavanService.notifyTypedGame(service, msg, gameIdStr, null, type);
            } else if ("ScoreEvent".equals(type)) {
                service.getLogger().info("received score event alert: "+msg);
                ZalsavanService.notifyTypedGame(service, msg, gameIdStr, null, type);
            } else if ("ScoreUpdate".equals(type)) {
                service.getLogger().info("received score update alert: "+msg);
                ZalsavanService.notifyTypedGame(service, msg, gameIdStr, null, type);
            } else if ("FSPlayer".equals(type) || "Player".equals(type)) {
                service.getLogger().info("received player alert: "+msg);
                // The json extra carries the player id; if it is missing or malformed, this throws
                // and the outer catch logs it.
                JSONObject json = new JSONObject(params);
                paramsJson = new JsonModel(json);
                id = paramsJson.getInt2("id");
                // The id extra is optional; -1 marks it as absent or unparsable, and it only
                // affects the log line below.
                gameId = -1;
                try {
                    if (intent.hasExtra("id")) {
                        gameId = Integer.parseInt(intent.getStringExtra("id"));
                    }
                } catch (Throwable e) {
                    service.getLogger().log(Level.SEVERE, "problem: ", e);
                    gameId = -1;
                }
                StringBuilder builder = new StringBuilder("got alert for player: ");
                builder.append(id);
                if (gameId != -1) {
                    builder.append(" with gameID: ");
                    builder.append(gameId);
                }
                service.getLogger().warning(builder.toString());
                Intent intent1 = new Intent(service, PlayerActivity.class);
                // Using the player id as the action gives each player's intent its own action
                // string.
                intent1.setAction(id+"");
                intent1.setFlags(402653184);
                intent1.putExtra("playerId", id);
                // The raw json string is passed on unchanged as the params extra.
                intent1.putExtra("params", params);
                ZalsavanService.postTypedNotification(service, msg, intent1, type);
            } else if (msg != null) {
                service.getLogger().warning("handling unknown typed alert, all extras: " + LoggingBase.logAllStringExtras(intent));
                ZalsavanService.notifyTypedGame(service, msg, gameIdStr, null, "");
            } else {
                service.getLogger().warning("cannot handle typed alert, all extras: " + LoggingBase.logAllStringExtras(intent));
            }
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "cannot handle typed alert: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }
    }
}
