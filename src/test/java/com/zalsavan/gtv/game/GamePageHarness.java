package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Toast;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;

import org.robolectric.shadows.ShadowToast;

import unnamed.LoginTask2;

/** Opens seed games on the game page as the app does, and reads what the page shows. */
abstract class GamePageHarness extends AppHarness {

    /** The game page as AbstractActivity.buildGamePageIntent opens it, once its game has loaded. */
    GamePageActivity openGame(int gameId) {
        Intent intent = new Intent(app, GamePageActivity.class);
        intent.putExtra("game", gameId);
        return awaitLoaded(launch(GamePageActivity.class, intent));
    }

    GamePageActivity awaitLoaded(GamePageActivity page) {
        waitFor("game " + page.gameId + " loaded", () -> page.gameData != null && page.refreshTask == null && !page.tabs.isEmpty());
        return page;
    }

    void signIn(String email, String password) {
        assertEquals(0, new LoginTask2(app, app.encodeToken(email, password)).execute2());
        app.saveToken2(app.encodeToken(email, password));
    }

    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : visibleText(t.getView());
    }
}
