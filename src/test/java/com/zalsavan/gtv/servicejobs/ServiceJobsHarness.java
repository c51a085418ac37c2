package com.zalsavan.gtv.servicejobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.ZalsavanService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * AppHarness that also runs the app's other started services (the foreground variant of the
 * service that push starts, the GCM intent service, the widget services), each in one instance
 * created on its first start, as Android would.
 */
public abstract class ServiceJobsHarness extends AppHarness {
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /** Every started-service intent, in order. */
    protected final List<Intent> starts = new ArrayList<>();
    private int startId;
    private long lastPump;

    /** Each test is a new process, in which the service makes its notification channel again. */
    @Before
    public void forgetProcessState() throws ReflectiveOperationException {
        Field channel = ZalsavanService.class.getDeclaredField("defaultChannel");
        channel.setAccessible(true);
        channel.set(null, null);
    }

    @After
    public void stopStartedServices() {
        try {
            drain();
        } catch (Throwable ignored) {
        }
        for (ServiceController<? extends Service> c : running.values()) {
            try {
                c.destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    protected void pump() {
        // the main thread's clock moves on as a device's does, so posted-with-delay work comes due
        long now = System.currentTimeMillis();
        if (lastPump > 0 && now > lastPump)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - lastPump, 1000)));
        lastPump = now;
        super.pump();
    }

    /** Every started service runs here, each in one instance created on its first start. */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean deliver(Intent intent) {
        starts.add(intent);
        if (intent.getComponent() == null)
            return true;
        String name = intent.getComponent().getClassName();
        if (name.equals(ZalsavanService.class.getName())) {
            service().onStartCommand(intent, 0, ++startId);
            return true;
        }
        ServiceController<? extends Service> c = running.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                running.put(name, c);
            }
        } catch (ClassNotFoundException e) {
            return true;
        }
        c.withIntent(intent).startCommand(0, ++startId);
        if (c.get() instanceof IntentService)
            idleWorker((IntentService) c.get());
        return true;
    }

    /**
     * Runs started services and waits for the service's worker threads (named "handle...") until
     * nothing is left to do: what a push, an alarm or an upload sets going has then finished.
     */
    protected void drain() {
        for (int round = 0; round < 50; round++) {
            pump();
            boolean waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("handle") && runningHere(t)) {
                    try {
                        t.join(20000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    waited = true;
                }
            }
            if (!waited && shadowOf(app).peekNextStartedService() == null)
                return;
        }
    }

    /** The running instance of a started service, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T started(Class<T> cls) {
        ServiceController<? extends Service> c = running.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** The notifications the app has posted and not cancelled, except a foreground service's. */
    protected List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> rv = new ArrayList<>();
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            if ((sbn.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE) == 0)
                rv.add(sbn.getNotification());
        }
        return rv;
    }
}
