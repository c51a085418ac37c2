/*
 * Handles one pushed game alert under the service lock. It stamps the time of the last alert and
 * reads the game id from the intent. It skips the validation id -1 and otherwise builds the game
 * from the intent's extras and passes it, with any message, to the service. On every path the
 * service leaves the foreground and the lock is released.
 */
package unnamed;

import android.content.Intent;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.data.GameData;

import java.util.logging.Level;

public class PushGameAlertTask implements Runnable {

    final ZalsavanService service;
    final Intent intent;

    public PushGameAlertTask(ZalsavanService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        String idStr;
        int id;
        String msg;
        GameData game;
        String gec;

        try {
            ZalsavanService.getServiceLock(service).acquire();
            // Stamped before the id is checked, so alerts with a missing or bad id still update
            // it.
            service.getAppInstance().setLastAlertTs(System.currentTimeMillis());
            idStr = intent.getStringExtra( "id");
            if (idStr == null) {
                service.getLogger().severe("cannot handle game alert without id. All extras: " + LoggingBase.logAllStringExtras(intent));
            } else {
                // A non-numeric id throws NumberFormatException, which the catch below logs.
                id = Integer.parseInt(idStr);
                if (id == -1) {
                    // ignore push validation
                    service.getLogger().info("received push validation alert");
                } else {
                    msg = null;
                    // Without a msg extra, msg stays null when handed to handlePushedGame.
                    if (intent.hasExtra("msg")) {
                        msg = intent.getStringExtra("msg");
                    }
                    game = ZalsavanService.createGameFromIntent(service, intent, idStr);
                    // Read only for the log line below.
                    gec = intent.getStringExtra("gex");
                    service.getLogger().info("got push: "+game.getAwayTeamShortName()+" at "+game.getHomeTeamShortName()+ " with raw gec: "+
                            gec+" "+game.getSport()+"/"+game.getLeague());
                    ZalsavanService.handlePushedGame(service, id, game, msg);
                }
            }
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "cannot handle pushed game: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
