/*
 * Drives finished game 5013's page through GamePageHarness: its highlights list shows two rows,
 * the first opening the highlights page as a browser VIEW intent and the second starting
 * MP4VideoActivity with the clip address in the "url" extra. The second test launches that player
 * directly and covers its ways out: audio focus refused and a media error, each ending with a
 * toast and the activity finishing, while the first test also follows a clip through preparing to
 * normal completion.
 */
package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.ViewIds;

/** J19: a finished game's highlights play in the app's own player when they are mp4 clips, else in the browser. */
public class HighlightsTest extends GamePageHarness {

    @Test
    public void clipPlaysInTheAppAndPageOpensInTheBrowser() {
        GamePageActivity page = openGame(5013);
        ListView highlights = (ListView) page.findViewById(ViewIds.highlights_list);
        advance(1000); // the list sizes itself to its thumbnails in a few delayed passes
        // getChildCount counts only laid-out rows, so the count is only meaningful after the
        // advance above.
        assertEquals(2, highlights.getChildCount());

        // Row 0 is the highlight that is not an mp4 clip, so it goes to the browser as a plain
        // VIEW intent on the highlights page address.
        highlights.performItemClick(highlights.getChildAt(0), 0, 0);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://api.dev.example/game/5013/highlights/", browser.getDataString());

        // Row 1 is the mp4 clip: the app's own player is started, with the address in the "url"
        // extra rather than as intent data.
        highlights.performItemClick(highlights.getChildAt(1), 1, 1);
        Intent clip = nextStarted();
        assertEquals(MP4VideoActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("http://api.dev.example/static/video/highlights/5013.mp4", clip.getStringExtra("url"));

        // Launching the player with the captured intent continues the same flow; the address must
        // reach the VideoView unchanged, and the progress view stays up until the player reports
        // it is prepared.
        MP4VideoActivity player = launch(MP4VideoActivity.class, clip);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(ViewIds.surface));
        assertEquals("http://api.dev.example/static/video/highlights/5013.mp4", video.getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(ViewIds.progress_down).getVisibility());

        // the media player has the clip ready: playback starts
        video.getOnPreparedListener().onPrepared(null);
        // Lets work posted by the prepared callback run before the video state and progress view
        // are read.
        pump();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(ViewIds.progress_down).getVisibility());

        // Completion ends playback: a toast says so and the activity finishes itself.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("Video Finished\n", toastText());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerGivesUpOnBusyAudioOrBadVideo() {
        // Built like the intent the highlights row starts, so the player can be tested without a
        // game page.
        Intent clip = new Intent(app, MP4VideoActivity.class).putExtra("url", "http://api.dev.example/static/video/highlights/5013.mp4");

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The next audio focus request fails, so the player shows the busy-audio toast and
        // finishes during launch itself.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        MP4VideoActivity busy = launch(MP4VideoActivity.class, clip);
        assertEquals("Cannot get audio channel\nPlease turn off other audio playback\n", toastText());
        assertTrue(busy.isFinishing());

        // Focus is granted this time, so the second launch gets past the audio check and builds
        // its VideoView.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        MP4VideoActivity player = launch(MP4VideoActivity.class, clip);
        VideoView video = (VideoView) player.findViewById(ViewIds.surface);
        assertNotNull(video);
        // the media player can't play what the address gives
        shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("Problem with Video\nPlease try again later.\n", toastText());
        assertTrue(player.isFinishing());
    }
}
