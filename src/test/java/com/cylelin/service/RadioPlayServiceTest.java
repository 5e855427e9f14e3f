/*
 * Builds RadioPlayService directly with its own Messenger, so replies land in a list instead of on
 * a screen. It checks both ends of the service's life: playback followed by release, and the two
 * ways it answers no. The players and replies lists keep growing across starts within one test, so
 * a second start's reply is at index 1.
 */
package com.cylelin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.cylelin.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayServiceTest {

    private final List<String> replies = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Starts the service as the screen does, with the given saved URL, and lets the main looper run. */
    private ServiceController<RadioPlayService> start(String url) {
        // Putting null removes the key, which is how the no-URL case is made.
        RuntimeEnvironment.getApplication().getSharedPreferences(NewMainActivity.url_Name, Context.MODE_PRIVATE)
                .edit().putString(NewMainActivity.url_Key, url).commit();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Replies reach the list only when the main looper runs, hence the idle below.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(msg.getData().getString("playing")));
        Intent intent = new Intent("start").putExtra("messenger", new Messenger(handler));
        ServiceController<RadioPlayService> controller =
                Robolectric.buildService(RadioPlayService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void stopReleasesThePlayerAndLeavesTheForeground() {
        String url = "http://stream.example/live";
        // Without this info, ShadowMediaPlayer would not treat the source as playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ServiceController<RadioPlayService> controller = start(url);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        controller.destroy();
        // END is the state a player enters once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void noUrlOrABrokenStreamAnswersNoAndStops() {
        ServiceController<RadioPlayService> controller = start(null);
        assertEquals("no", replies.get(0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        String url = "http://stream.example/gone";
        // addException makes setDataSource throw, which exercises the service's catch branch
        // rather than onError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        controller = start(url);
        assertEquals("no", replies.get(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
