/*
 * Drives NewMainActivity under Robolectric through what it does: the database read at launch, the
 * start and stop intents it sends to RadioPlayService and the replies it gets back, volume, tabs,
 * links, call and mail actions, Bluetooth output, exit and the foreground check. Each test builds
 * a fresh activity. A test that needs database content writes a JSON file first and points the
 * stub's system property at it, and the @After hook clears that property again. Services never
 * start on their own: a test takes the recorded intent from the shadow application and, where the
 * reply matters, builds the service from it by hand.
 */
package com.cylelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylelin.service.RadioPlayService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    /**
     * Any URL works, since ShadowMediaPlayer plays only sources it has been told of and fetches
     * nothing.
     */
    private static final String URL = "http://stream.example/live";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetDatabase() {
        // System properties outlive a test, so without this one test's database file would be seen
        // by the next.
        System.clearProperty("firebase.database.file");
    }

    /**
     * Must run before launch(), because the stub reads the file when the activity's listener is
     * added during setup.
     */
    private void database(String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    private NewMainActivity launch() {
        // The tests read the database results right after this returns, so the read posted to the
        // main looper has run by then.
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    private static String text(NewMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Dialog buttons answer through the main looper. */
    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        // Without idling, the click message stays queued and the dialog's listener has not run
        // when the assertion comes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences preferences() {
        // The service reopens this same file with MODE_MULTI_PROCESS; under Robolectric both run
        // in one process.
        return app.getSharedPreferences(NewMainActivity.url_Name, Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsTheActionBarSubtitle() {
        NewMainActivity activity = launch();
        assertEquals(activity.getString(R.string.notificationtext),
                activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void databaseNodesFillPreferencesAndTicker() throws Exception {
        // The banner node holds the stream URL and scrollableContent holds the ticker text, as the
        // assertions below check.
        database("{\"banner\": \"" + URL + "\", \"scrollableContent\": \"Tonight: music\"}");
        NewMainActivity activity = launch();
        assertEquals(URL, preferences().getString(NewMainActivity.url_Key, null));
        assertEquals("Tonight: music", text(activity, R.id.scrolltext));
    }

    @Test
    public void absentNodesChangeNothing() throws Exception {
        // commit() writes synchronously, so the value is saved before the launch reads or replaces
        // it.
        preferences().edit().putString(NewMainActivity.url_Key, URL).commit();
        // A database with neither node: the saved URL must survive, and the ticker keeps its
        // default text.
        database("{\"other\": \"x\"}");
        NewMainActivity activity = launch();
        assertEquals(URL, preferences().getString(NewMainActivity.url_Key, null));
        assertEquals(activity.getString(R.string.notificationtext), text(activity, R.id.scrolltext));
    }

    @Test
    public void launchPlaysTheSavedStreamInTheService() throws Exception {
        database("{\"banner\": \"" + URL + "\"}");
        NewMainActivity activity = launch();
        assertEquals("Now Playing...", text(activity, R.id.playertxt));
        // The activity only sends the start intent; taking it here lets the service be built from
        // it below.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getAction());

        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the service creates, so players.get(0) is the one it
        // prepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // 3600000 is a one-hour duration in milliseconds and 0 the preparation delay, so the
        // player can prepare this source at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        RadioPlayService service = Robolectric.buildService(RadioPlayService.class, start)
                .create().startCommand(0, 1).get();
        // Idling runs the prepared callback and delivers the Messenger reply to the activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(DataSource.toDataSource(URL), shadowOf(players.get(0)).getDataSource());
        assertEquals(activity.getString(R.string.notificationtext),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // play holds the last playing reply the activity received from the service.
        assertEquals("yes", activity.play);
    }

    @Test
    public void aServiceThatCannotPlayLeavesTheScreenStopped() {
        NewMainActivity activity = launch();
        // No database file means no saved URL, so the service answers no and the screen must
        // return to its stopped state.
        Robolectric.buildService(RadioPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no", activity.play);
        assertEquals("Radio Stoped...", text(activity, R.id.playertxt));
        assertTrue(activity.findViewById(R.id.play_btn).isEnabled());
    }

    @Test
    public void stopButtonAndFocusLossStopTheServiceAndPlayRestartsIt() {
        NewMainActivity activity = launch();
        // Drains the start sent at launch, so the next lookups see only what the clicks send.
        shadowOf(app).getNextStartedService();
        activity.findViewById(R.id.stop_btn_img).performClick();
        assertEquals(RadioPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Radio Stoped...", text(activity, R.id.playertxt));

        activity.findViewById(R.id.play_btn).performClick();
        assertEquals("start", shadowOf(app).getNextStartedService().getAction());
        assertEquals("Now Playing...", text(activity, R.id.playertxt));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This is the listener from the activity's latest audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A gain must stop nothing, while a transient loss stops playback just as the stop button
        // does.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(shadowOf(app).getNextStoppedService());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("stop", shadowOf(app).getNextStoppedService().getAction());
        assertEquals("Radio Stoped...", text(activity, R.id.playertxt));
        // Both remaining play controls must start the service; each round ends with a stop, so the
        // next click begins from the stopped state.
        for (int play : new int[]{R.id.play_btn_img, R.id.buttonPlay}) {
            activity.findViewById(play).performClick();
            assertEquals("start", shadowOf(app).getNextStartedService().getAction());
            activity.findViewById(R.id.stop_btn_img).performClick();
        }
    }

    @Test
    public void seekBarAndVolumeKeysSetTheMusicVolume() {
        NewMainActivity activity = launch();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.voume_controler);
        // setProgress reaches the bar's change listener, which sets STREAM_MUSIC to the same
        // number.
        bar.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Volume keys are handled by the activity itself and return true, raising the stream by
        // one step and moving the bar with it; other keys return false and change nothing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, bar.getProgress());
        // The on-screen buttons move the bar by one, and the down press shows that the change also
        // reaches the stream.
        activity.findViewById(R.id.vol_up_btn).performClick();
        assertEquals(6, bar.getProgress());
        activity.findViewById(R.id.vol_down_btn).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, bar.getProgress());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tabsShowThePanelWithTheirHeading() {
        NewMainActivity activity = launch();
        int[][] tabs = {{R.id.archieves, R.string.archvs}, {R.id.schedules, R.string.schdls}, {R.id.host, R.string.hosts}};
        for (int[] tab : tabs) {
            // Each round first makes the list visible again, so the GONE check proves that this
            // tab's click hid it.
            activity.findViewById(R.id.app_screen_lv).setVisibility(View.VISIBLE);
            activity.findViewById(tab[0]).performClick();
            assertEquals(activity.getString(tab[1]), text(activity, R.id.bottom_lay_heading));
            // All three tabs share one panel and change only its heading.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.archives_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.app_screen_lv).getVisibility());
        }
    }

    @Test
    public void linksOpenTheStationPages() {
        NewMainActivity activity = launch();
        // Links are matched to the clicked ids by index.
        String[] links = {"https://twitter.com/ExampleRadio/", "https://www.facebook.com/ExampleRadio/",
                "market://details?id=com.cylelin"};
        int[] ids = {R.id.email, R.id.facebook, R.id.rate};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.cylelin", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void callDialogAsksForThePermissionThenDials() {
        NewMainActivity activity = launch();
        int[] ids = {R.id.calls, R.id.call_phone, R.id.call_usaphone, R.id.call_ukphone};
        String[] numbers = {"915550100001", "+91-5550100001", "+1-5550100002", "+44-5550100003"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Each button puts its own number in the dialog message.
            assertEquals(numbers[i], shadowOf(latestDialog()).getMessage().toString());
        }
        // Only the latest dialog is answered, and the negative button dismisses it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());

        activity.findViewById(R.id.call_phone).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Without CALL_PHONE, the positive button asks for it with request code 1 and dials
        // nothing; the empty queue after the permission request shows that no call was started.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once granted, the same path starts ACTION_CALL with the dialog's number as a tel: URI.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.call_phone).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91-5550100001", call.getDataString());
    }

    @Test
    public void missingAppsGiveToastsAndMailAddressesGoToTheClipboard() {
        // With activity checks on, startActivity throws when nothing resolves the intent, so the
        // activity's fallback branches run.
        shadowOf(app).checkActivities(true);
        NewMainActivity activity = launch();
        activity.findViewById(R.id.call_whatsapp).performClick();
        assertEquals("WhatsApp cannot be opened", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.call_skype).performClick();
        assertEquals("Please install Skype", ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no mail app to take it, the address is copied to the clipboard instead.
        activity.findViewById(R.id.call_gmail).performClick();
        assertEquals("contact@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.call_enquires).performClick();
        assertEquals("info@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void mailPrefersAGmailApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two apps resolve the mail intent, and the activity must start the first package's
        // activity directly rather than a chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send,
                Arrays.asList(resolveInfo("com.example.gm", "com.example.gm.Compose"),
                        resolveInfo("com.example.mail", "com.example.mail.Send")));
        NewMainActivity activity = launch();
        activity.findViewById(R.id.call_gmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.gm.Compose", mail.getComponent().getClassName());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void headsetShowsTheOutputButtonAndTheDialogSwitchesOutput() throws Exception {
        // Granted up front so the headset can be queried; the next test covers the case without
        // it.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // With this proxy set, the activity's profile request receives this headset.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        NewMainActivity activity = launch();
        View output = activity.findViewById(R.id.bluetooth);
        // No device is connected yet, so the output button starts invisible.
        assertEquals(View.INVISIBLE, output.getVisibility());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Car kit");
        shadowOf(headset).addConnectedDevice(device);
        // The change arrives asynchronously, so the loop waits up to ten seconds (100 tries of 100
        // ms), idling the main looper each time so the posted change can run.
        for (int i = 0; i < 100 && output.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, output.getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        output.performClick();
        // The dialog names the connected device.
        assertEquals("Car kit", ((TextView) latestDialog().findViewById(R.id.bluetooth)).getText().toString());
        // The Bluetooth row turns SCO on; the phone row below turns it off and routes sound to the
        // speaker.
        latestDialog().findViewById(R.id.bluetooth_layout).performClick();
        assertTrue(audio.isBluetoothScoOn());
        output.performClick();
        latestDialog().findViewById(R.id.phone_layout).performClick();
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());

        // Closing the proxy alone must hide the button again.
        adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        assertEquals(View.INVISIBLE, output.getVisibility());
        // Shown again by hand, so that the ACL broadcast alone must hide it.
        output.setVisibility(View.VISIBLE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, output.getVisibility());
    }

    @Test
    public void launchOpensWithoutBluetoothAndAsksForItsPermissionFirst() {
        // Without Bluetooth support, the launch must still reach playback.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("Now Playing...", text(launch(), R.id.playertxt));

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // From Android 12 on, a headset's devices are read only with BLUETOOTH_CONNECT.
        BluetoothProfile headset = (BluetoothProfile) Proxy.newProxyInstance(BluetoothProfile.class.getClassLoader(),
                new Class<?>[]{BluetoothProfile.class}, (proxy, method, args) -> {
                    // Every profile call throws while the permission is missing and returns no
                    // devices once it is granted.
                    if (app.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                        throw new SecurityException(method.getName());
                    return new ArrayList<BluetoothDevice>();
                });
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Request code 2 is the Bluetooth permission, unlike 1 for calls: the activity asks for it
        // instead of failing on the SecurityException.
        assertEquals(2, shadowOf(launch()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backAsksBeforeExiting() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        // Recreating the activity must neither stop the service nor kill the process; only a
        // confirmed exit does.
        controller.recreate();
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        NewMainActivity activity = controller.get();
        // Back opens a confirmation dialog, and the negative answer leaves everything running.
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        activity.onBackPressed();
        // Confirming sends the stop intent and finishes the activity; the process is killed only
        // once the activity is destroyed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("stop", shadowOf(app).getNextStoppedService().getAction());
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void serviceRunsInForegroundOnlyWithItsProcess() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo();
        main.processName = "com.cylelin";
        shadowOf(manager).setProcesses(Arrays.asList(main));
        // The answer depends only on whether a process with the service's own name is listed, as
        // the two process lists show.
        assertFalse(NewMainActivity.isServiceRunningInForeground(app, RadioPlayService.class));

        ActivityManager.RunningAppProcessInfo radio = new ActivityManager.RunningAppProcessInfo();
        radio.processName = "com.cylelin:telugunriradioservice";
        shadowOf(manager).setProcesses(Arrays.asList(main, radio));
        assertTrue(NewMainActivity.isServiceRunningInForeground(app, RadioPlayService.class));
    }
}
