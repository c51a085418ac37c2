package com.zalsavan.gtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ViewIds;

/**
 * Runs the app as Android would, against the local server: the server choice is the picker's
 * "Webtest" (the hosts file points its names at this machine), the real ZalsavanService answers
 * binds, and started-service intents reach its onStartCommand on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected LocalServer server;
    protected App app;
    protected ServiceController<ZalsavanService> serviceController;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /** The threads alive before this test: an earlier test's request left hanging is not this test's work. */
    private final Set<Thread> earlierThreads = new HashSet<>(Thread.getAllStackTraces().keySet());

    @Before
    public void startAppAndServer() throws Exception {
        // each test is a fresh process: the sandbox keeps the app's static listeners between tests
        unnamed.ListenerHolder.setListener(null);
        unnamed.UpdateListenerHolder.setListener(null);
        com.facebook.Session.setActiveSession(null);
        server = new LocalServer();
        server.start();
        app = (App) RuntimeEnvironment.getApplication();
        // as the hidden server picker saves it (ServerChoiceClickListener)
        ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_DEV.getId(), null);
        app.setServer(ServerChoice.SERVER_TYPE_DEV.getId());
        serviceController = Robolectric.buildService(ZalsavanService.class).create();
        Intent bind = new Intent(app, ZalsavanService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ZalsavanService.class), serviceController.get().onBind(bind));
    }

    @After
    public void stopAppAndServer() {
        for (ActivityController<?> c : activities) {
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        try {
            serviceController.destroy();
        } catch (Throwable ignored) {
        }
        endBackgroundWork();
        server.stop();
    }

    /**
     * Ends the app's code that this test set going on other threads, as the end of its process
     * would (a sleeping or waiting thread is interrupted), and waits up to 5 s for it with the
     * server still up. Left running into a later test, such a thread finds that test's app torn
     * down: a SharedPreferences write then never ends and holds ServerTask's login lock for good.
     */
    private void endBackgroundWork() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean running = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (e.getKey() != Thread.currentThread() && runningHere(e.getKey()) && runsAppCode(e.getValue())) {
                    e.getKey().interrupt();
                    running = true;
                }
            }
            if (!running)
                return;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean runsAppCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String c = frame.getClassName();
            if (c.startsWith("com.zalsavan.") || c.startsWith("unnamed.") || c.startsWith("com.talvivel."))
                return true;
        }
        return false;
    }

    /** Whether the thread is alive and was started by this test's app (not left over from an earlier test). */
    protected boolean runningHere(Thread t) {
        return t.isAlive() && !earlierThreads.contains(t);
    }

    protected ZalsavanService service() {
        return serviceController.get();
    }

    /** Creates, starts and resumes an activity, as a launch of the given intent would. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null)
            intent = new Intent(app, cls);
        else if (intent.getComponent() == null)
            intent.setComponent(new ComponentName(app, cls));
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        activities.add(c);
        pump();
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** Opens the activity that the last startActivity asked for, checking its class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null)
            throw new AssertionError("no activity was started; expected " + expected.getSimpleName());
        if (!expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        return launch(expected, next);
    }

    /** The next activity intent started (or null), without opening it. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs what is due on the main looper and delivers started-service intents to the service. */
    protected void pump() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean delivered = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null)
                delivered |= deliver(started);
            if (!delivered)
                break;
        }
    }

    /** Hands a started-service intent to the service it names, as Android would; false if none here runs it. */
    protected boolean deliver(Intent started) {
        if (started.getComponent() == null || !started.getComponent().getClassName().startsWith(ZalsavanService.class.getName()))
            return false;
        service().onStartCommand(started, 0, 1);
        return true;
    }

    /** Android hands an IntentService's intent to its worker thread: runs it there until done. */
    protected static void idleWorker(IntentService service) {
        try {
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            shadowOf((Looper) looper.get(service)).idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pumps until the condition holds, or fails after the timeout. */
    protected void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20000, condition);
    }

    /** Keeps pumping for a while (background work that has no visible end). */
    protected void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        pump();
    }

    /** The text of every visible TextView under the activity's window, in order. */
    protected static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    protected static String visibleText(View root) {
        StringBuilder sb = new StringBuilder();
        collectText(root, sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0)
                sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                collectText(g.getChildAt(i), sb);
        }
    }

    /** The text of the last toast the app showed (a plain one or its own toast view), or "". */
    protected static String toastText() {
        if (ShadowToast.getLatestToast() == null)
            return "";
        if (ShadowToast.getLatestToast().getView() == null)
            return ShadowToast.getTextOfLatestToast();
        return visibleText(ShadowToast.getLatestToast().getView());
    }

    /** The text of every toast with its own view shown so far. */
    protected static String shownToastsText() {
        StringBuilder sb = new StringBuilder();
        for (Toast t : shadowApp().getShownToasts())
            if (t.getView() != null)
                sb.append(visibleText(t.getView()));
        return sb.toString();
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, 20000, () -> shownToastsText().contains(text));
    }

    /** The dialog shown last, or null. */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
    // ---- shared helpers added by job work (append below this line)

    /**
     * Moves the main looper's clock on by ms (in 10 ms steps), running what was posted with a delay
     * (postDelayed, Handler timers) as it falls due, and pumping after each step.
     */
    protected void advance(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            pump();
        }
    }

    /** Opens the drawer with the action bar's home button, running its slide to the end. */
    protected ExpandableListView openDrawer(AbstractActivity a) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(ViewIds.drawer_layout);
        // a drawer the app opened by itself on connecting closes by itself a few seconds later
        waitFor("the drawer to be closed", () -> {
            advance(100);
            drawer.computeScroll();
            return !a.isDrawerOpen();
        });
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        waitFor("the drawer to open", () -> {
            advance(20);
            drawer.computeScroll(); // a frame of the slide (nothing draws here)
            return a.isDrawerOpen();
        });
        return (ExpandableListView) a.findViewById(ViewIds.sliding_list);
    }

    /** The drawer row whose title is this text, scrolled into view, or null. */
    protected View drawerRow(ExpandableListView list, String title) {
        for (int first = 0; first < list.getCount(); first = list.getLastVisiblePosition()) {
            list.setSelection(first);
            advance(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(ViewIds.title);
                if (t != null && title.equals(t.getText().toString()))
                    return list.getChildAt(i);
            }
            if (list.getLastVisiblePosition() <= first)
                break;
        }
        return null;
    }

    /** Robolectric's web view, also keeping what postUrl was given (pages post the user cookie). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postedUrl;
        public byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /** Waits, as a user would, until the screen has bound the app's service. */
    protected <T extends AbstractActivity> T bound(T a) {
        waitFor("service bound", () -> a.getService() != null);
        return a;
    }
}
