/*
 * Drawer toggle that hides the activity title while the navigation drawer is open and shows it
 * again when the drawer closes. It rebuilds the options menu on each change. Two activity
 * references are taken: the base toggle is built from the plain Activity, and all callbacks go to
 * the AbstractActivity field. Failures in either callback are logged, not thrown.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final AbstractActivity activity;

    public NavigationDrawerToggle(AbstractActivity gameActivity, Activity activity,
                                  DrawerLayout drawerLayout, int drawerImageRes,
                                  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = gameActivity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {

        try {
            // The title comes back before the menu is rebuilt, so the rebuilt menu matches the
            // visible title.
            activity.setTitleVisible(true);
            activity.invalidateOptionsMenu();
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {

        try {
            activity.setTitleVisible(false);
            activity.invalidateOptionsMenu();
            // The activity's own onDrawerOpened hook runs last, after the title and menu are
            // already updated.
            activity.onDrawerOpened();
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
