package com.zalsavan.gtv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.nobar.InitialActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the local server, the "Webtest" server choice, then the launcher
 * activity and each screen it opens, printing what each shows, and a screenshot of the last one
 * in target/start.png. Run on its own: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        Activity screen = launch(InitialActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the launch screen always goes on, once the service has connected
        final Activity launcher = screen;
        waitFor("the launch screen to go on", 30000, launcher::isFinishing);
        show(screen);
        // Each screen that finishes by itself opens the next; the first one that stays waits for the user.
        for (int step = 0; step < 5 && screen.isFinishing(); step++) {
            final Activity current = screen;
            if (current instanceof AbstractActivity && !current.isFinishing())
                waitFor("the service to connect", () -> ((AbstractActivity) current).getService() != null || current.isFinishing());
            waitFor("the next screen", 30000, () -> shadowApp().peekNextStartedActivity() != null);
            Intent next = nextStarted();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = launch(cls, next);
            settle(1500);
            show(screen);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        System.out.print(visibleText(a));
        if (service().isPushEnabled())
            System.out.println("(sport info from " + com.zalsavan.gtv.util.ServerChoice.versionedHttpUrl + "sportinfo: "
                    + service().getAllGames() + ")");
    }
}
