/*
 * Runs the same launch path as the tests once and prints the outcome instead of asserting it. The
 * activity is set up, the URL it saved is registered with the media shadow, the service is built
 * from the intent the activity sent, and idling the main looper delivers the playing reply before
 * the printout.
 */
package com.cylelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cylelin.service.RadioPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app on this machine: NewMainActivity launched under Robolectric, the Android host
 * here, with the service it starts, and prints what the screen shows. The README's start command
 * runs it; -Dfirebase.database.file names the database. Not a test: surefire's own run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Read after setup, so a URL from the database file is already saved here; without the
        // property it is null, and the service will answer no.
        String url = app.getSharedPreferences(NewMainActivity.url_Name, Context.MODE_PRIVATE)
                .getString(NewMainActivity.url_Key, null);
        if (url != null) {
            // Robolectric's media player fetches nothing: it plays a source that it is told of.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        // The activity only asked for the service; building it from that intent is what runs it.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RadioPlayService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen:   " + activity.getTitle() + " - " + activity.getSupportActionBar().getSubtitle());
        System.out.println("Ticker:   " + ((TextView) activity.findViewById(R.id.scrolltext)).getText());
        System.out.println("Status:   " + ((TextView) activity.findViewById(R.id.playertxt)).getText());
        System.out.println("Stream:   " + url);
        System.out.println("Playing:  " + activity.play);
    }
}
