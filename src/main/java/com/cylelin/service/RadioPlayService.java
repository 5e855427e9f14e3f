/*
 * Keeps at most one MediaPlayer. Every start intent releases the previous player and prepares a
 * new one asynchronously. The prepared or error callback then replies through the Messenger taken
 * from the latest intent. The foreground notification is posted first on each start and removed in
 * onDestroy, which also frees the player, so the stopSelf in fail() cleans up both.
 */
package com.cylelin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.cylelin.NewMainActivity;
import com.cylelin.R;

/**
 * Plays the stream URL that NewMainActivity saved from the database, in the foreground. Each
 * "start" answers through the intent's Messenger: "playing" is "yes" once playback starts, "no"
 * when there is no URL or the player fails, and then the service stops itself.
 */
public class RadioPlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String CHANNEL_ID = "radio";
    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer player;
    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind, so the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "start".equals(intent.getAction())) {
            // The notification is posted before the URL is checked, so even a start that fails
            // shows it until onDestroy removes it.
            startForeground(NOTIFICATION_ID, buildNotification());
            // Replaced on every start, so replies go to whoever sent the latest intent; an intent
            // without the extra leaves it null, and reply() then stays silent.
            messenger = intent.getParcelableExtra("messenger");
            // This service runs in its own process, so the preferences are read again from disk.
            String url = getSharedPreferences(NewMainActivity.url_Name, MODE_MULTI_PROCESS)
                    .getString(NewMainActivity.url_Key, null);
            // A new start while playing drops the old stream before anything else.
            releasePlayer();
            if (url == null) {
                fail();
                return START_NOT_STICKY;
            }
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            try {
                player.setDataSource(url);
                // Returns at once; the answer comes later from onPrepared or onError.
                player.prepareAsync();
            } catch (Exception e) {
                Log.e("RadioPlayService", "cannot play " + url, e);
                fail();
            }
        }
        // If the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        reply("yes");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    private void fail() {
        reply("no");
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void reply(String playing) {
        if (messenger == null) {
            return;
        }
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("playing", playing);
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            // The receiver's process is gone, and playback carries on without it.
            Log.w("RadioPlayService", "the screen is gone", e);
        }
    }

    private Notification buildNotification() {
        // Channels exist only from API 26, and creating one that already exists again does no
        // harm, so every start may call this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the notification from being swiped away.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.action_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notificationtext))
                .setOngoing(true)
                .build();
    }
}
