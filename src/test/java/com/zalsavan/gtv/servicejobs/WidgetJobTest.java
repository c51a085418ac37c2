package com.zalsavan.gtv.servicejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.InitialActivity;
import com.zalsavan.gtv.widget.ScreenOnService;
import com.zalsavan.gtv.widget.WidgetProvider;
import com.zalsavan.gtv.widget.WidgetRemoteViewService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import unnamed.LayoutResources;

/** J72: the home-screen widget with its list service and the screen-on refresh. */
public class WidgetJobTest extends ServiceJobsHarness {
    private AppWidgetManager widgets;
    private int widgetId;
    private RemoteViewsFactory list;

    /** The user puts the widget on the home screen; the launcher connects its list to the app's service. */
    private void placeWidget() {
        widgets = AppWidgetManager.getInstance(app);
        widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, LayoutResources.widget_layout);
        pump();
        WidgetRemoteViewService service = Robolectric.buildService(WidgetRemoteViewService.class).create().get();
        list = service.onGetViewFactory(new Intent(app, WidgetRemoteViewService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        list.onCreate();
    }

    /** The launcher asks the list for its data on a binder thread, then draws the rows. */
    private void launcherRefreshesList() throws InterruptedException {
        Thread binder = new Thread(list::onDataSetChanged, "binder");
        binder.start();
        binder.join();
        pump();
    }

    private String row(int position) {
        View v = list.getViewAt(position).apply(app, new FrameLayout(app));
        return visibleText(v).replace('\n', '|');
    }

    /** The fill-in intent a list row sets for its clicks (what the launcher merges into the template). */
    private static Intent fillInOf(RemoteViews row) throws ReflectiveOperationException {
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(row)) {
            for (Class<?> c = action.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == RemoteViews.RemoteResponse.class) {
                        f.setAccessible(true);
                        Field intent = RemoteViews.RemoteResponse.class.getDeclaredField("mFillIntent");
                        intent.setAccessible(true);
                        Object response = f.get(action);
                        if (response != null && intent.get(response) != null)
                            return (Intent) intent.get(response);
                    }
                }
            }
        }
        return null;
    }

    private ScheduledAlarm refreshAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** J72: today's games appear in the widget; tapping one opens it in the app. */
    @Test
    public void widgetShowsTodaysGamesAndOpensOne() throws Exception {
        assertTrue(service().isAlertsOn());
        placeWidget();
        launcherRefreshesList();
        View widget = shadowOf(widgets).getViewFor(widgetId);
        String shown = visibleText(widget);
        assertTrue(shown, shown.matches("(?s)All Sports for \\d+/\\d+\nupdated .*"));
        assertEquals(5, list.getCount());
        int knights = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (row(i).contains("Knights at Fog"))
                knights = i;
        }
        assertTrue(knights >= 0);
        // the row's tap fills the widget's item template with the row's fill-in
        Intent fillIn = fillInOf(list.getViewAt(knights));
        PendingIntent template = PendingIntent.getBroadcast(app, 2,
                new Intent(app, WidgetProvider.class).setAction(WidgetProvider.ITEM), PendingIntent.FLAG_NO_CREATE);
        template.send(app, 0, fillIn);
        pump();
        launch(InitialActivity.class, nextStarted());
        waitFor("the game to open", () -> shadowApp().peekNextStartedActivity() != null);
        Intent game = nextStarted();
        assertEquals(GamePageActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(5001, game.getIntExtra("game", -1));
        // the service took the widget's games into its cache
        assertNotNull(service().getGameData(5001));
    }

    /** J72: refresh timing, a failed manual refresh, the logo, and the screen-on refresh. */
    @Test
    public void widgetRefreshRules() throws Exception {
        placeWidget();
        launcherRefreshesList();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, refreshAlarm().interval);
        // a manual refresh while the server cannot be reached says so and retries in a minute
        server.stop();
        PendingIntent.getBroadcast(app, 1, new Intent(app, WidgetProvider.class).setAction(WidgetProvider.REFRESH),
                PendingIntent.FLAG_NO_CREATE).send();
        pump();
        launcherRefreshesList();
        assertEquals("Unable to Update", ShadowToast.getTextOfLatestToast());
        assertEquals(60 * 1000L, refreshAlarm().interval);
        server.start();
        // the logo opens the app
        PendingIntent.getBroadcast(app, 0, new Intent(app, WidgetProvider.class).setAction(WidgetProvider.ZALSAVAN),
                PendingIntent.FLAG_NO_CREATE).send();
        pump();
        assertEquals(InitialActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the alarm goes off with the screen off: the refresh waits for the screen to come on
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(refreshAlarm());
        pump();
        ScreenOnService screenOn = started(ScreenOnService.class);
        assertNotNull(screenOn);
        shadowOf(pm).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        pump();
        assertTrue(shadowOf(screenOn).isStoppedBySelf());
    }
}
