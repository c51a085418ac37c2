/*
 * Deletes one fantasy team, by id, through the service while holding the service lock. On success
 * or failure it then takes the service out of the foreground and releases the lock.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class DeleteFantasyTeamTask implements Runnable {

    final ZalsavanService service;
    final int teamId;

    public DeleteFantasyTeamTask(ZalsavanService service, int teamId) {
        this.service = service;
        this.teamId = teamId;
    }

    @Override
    public void run() {

        try {
            ZalsavanService.getServiceLock(service).acquire();
            service.getLogger().info("handling delete fantasy team to Zalsavan");
            ZalsavanService.deleteFantasyTeam(service, teamId);
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            // Passing true also removes the foreground notification.
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
