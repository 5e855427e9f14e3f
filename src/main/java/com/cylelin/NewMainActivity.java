/*
 * Drives a background playback service from the main screen: start and stop intents go out, and a
 * Messenger passed with the start intent lets the service reply through IncomingHandler. onCreate
 * reads a URL and a scrolling text once from a realtime database, keeping the URL in preferences.
 * The music-stream volume follows keys, buttons and a seek bar that is re-read after each change.
 * A headset profile proxy, a polling timer and a disconnect receiver share phoneState and
 * bluetoothName with the output picker dialog. Views must be found before initControls and the
 * first startService touch them.
 */
package com.cylelin;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cylelin.CustomAdapter.CustomAdapter;
import com.cylelin.service.RadioPlayService;
import com.cylelin.utils.Config;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so one onClick serves the play, stop, volume and output views by
 * identity, and OnAudioFocusChangeListener so the focus requested in onResume reports its changes
 * here.
 */
public class NewMainActivity extends AppCompatActivity implements View.OnClickListener,AudioManager.OnAudioFocusChangeListener {


    private Button buttonPlay;
    private Button buttonStopPlay;
    private ImageView refresh;
    private ProgressBar playSeekBar;
    private ImageView play_btn;
    /**
     * Its range is set in initControls to the music stream's maximum, and every volume path writes
     * the level the system actually applied back into it.
     */
    public SeekBar voume_controler;
    private TextView rateUs, share;
    ImageView bluetooh;
    static String mUrlStreamPath;
    /**
     * Holds the last "playing" string the service sent to IncomingHandler; startService enables
     * the stop image only when it is "yes", and it starts as "no".
     */
    String play = "no";
    public String[] app_time = {"17:00-18:00", "17:00-18:00", "17:00-18:00", "17:00-18:00", "17:00-18:00",
            "17:00-18:00", "17:00-18:00"};
    private TextView mScrollText;
    TextView radiotxt;
    ImageView play_btn_img, stop_btn_img;
    private MediaPlayer player;

    TextView archieves, schedules, host, email, facebook, calls;


    ImageView vol_up_btn, vol_down_btn;

    TextView call_phone, call_usaphone, call_ukphone, call_whatsapp, call_skype, call_gmail, call_enquires, bottom_lay_heading;
    /**
     * url_Name names the preferences file and url_Key the entry that the first database listener
     * in onCreate writes the read value into.
     */
    public final static String url_Key = "String_PREFS";
    public final static String url_Name = "Name_PREFS";

    CustomAdapter adapter;
    ListView app_screen_lv;
    LinearLayout archives_layout;

    ImageView buttonPlay_new;


    /**
     * True from startService until stopService; onResume and the play controls start the service
     * only while it is false, so a second tap does not send another start intent.
     */
    boolean isPlaying;

    /**
     * Outcome of the audio focus request made in each onResume.
     */
    int result;
    /**
     * Created by the headset profile listener to poll for a connected device; it is cancelled by
     * its own task once a device appears, or in onDestroy.
     */
    private Timer timer;
    /**
     * Name of the first connected headset; the output dialog shows it only when it is non-null,
     * otherwise the layout's own text stays.
     */
    private String bluetoothName;
    /**
     * Set by the profile listener, its polling task, the disconnect receiver and the dialog's two
     * options; showAlertDialog ticks one option from it.
     */
    private int phoneState = 1; // 0 for bluetooth, 1 for phone speaker

    FirebaseDatabase firebaseDatabase;
    SharedPreferences sharedPreferences;
    /**
     * Reassigned in onCreate from the banner path to the scroll-text path; each single-value
     * listener stays attached to the query it was added to, so the reassignment does not affect
     * the first read.
     */
    private DatabaseReference mDatabaseRef;
    private ValueEventListener mUrlsource;
    static int pid;
    public static String FACEBOOK_URL = "https://www.facebook.com/ExampleRadio/";
    public static String FACEBOOK_PAGE_ID = "ExampleRadio";

    /**
     * Volume keys adjust the music stream directly with the system volume panel shown, then copy
     * the new level into the seek bar; returning true consumes the key so the system does not
     * adjust volume a second time. Back goes to the exit dialog in onBackPressed. Any other key
     * returns false and is treated as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                // When the level changed, setProgress fires the seek bar listener, which writes
                // the same value back to the stream, so the result is unchanged.
                voume_controler.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                voume_controler.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }


    /**
     * Views are found first, then audioManager is set up, the two database reads are attached, and
     * the service is started before the contact views are wired. The database callbacks are
     * delivered asynchronously, so the service may already be running when the URL is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appscreen);

        // mProfileListener is a field initializer, so it already exists when onCreate runs.
        // getDefaultAdapter returns null on a device without Bluetooth, which then gets no proxy.
        if (BluetoothAdapter.getDefaultAdapter() != null)
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(NewMainActivity.this, mProfileListener, BluetoothProfile.HEADSET);

        // Reads the node named by Config.DATABASE_PATH_BANNER under the database root.
        mDatabaseRef = getFirebaseInstance(Config.DATABASE_PATH_BANNER);
        sharedPreferences = getApplicationContext().
                getSharedPreferences(url_Name, MODE_PRIVATE);
        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.action_logo);
        actionBar.setSubtitle(R.string.notificationtext);
        actionBar.setDisplayShowHomeEnabled(true);

        // Must run before initControls, which sets the range of voume_controler, and before
        // startService, which changes play_btn, stop_btn_img and radiotxt.
        initializeUIElements();
        initControls();

        // A single-value listener reads the node once and is not kept for later changes. When the
        // node does not exist nothing is written, so a URL stored by an earlier run stays.
        mDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String url = dataSnapshot.getValue(String.class);
                if (dataSnapshot.exists()) {
                    // clear() empties the whole preferences file before the put, so url_Key ends
                    // up as its only entry; each commit writes to disk synchronously on the main
                    // thread.
                    sharedPreferences.edit().clear().commit();
                    sharedPreferences.edit().putString(url_Key, url).commit();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Second read, at the scroll-text path; the first listener is already bound to its own
        // query.
        mDatabaseRef = getFirebaseInstance(Config.DABASE_PATH_SCROLL_TEXT);
        mDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String nwesstream = dataSnapshot.getValue(String.class);
                // The marquee text view set up in initializeUIElements shows the value; a missing
                // node leaves its layout text.
                if (dataSnapshot.exists()) {
                    mScrollText.setText(nwesstream);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Starts playback as soon as the screen is created; isPlaying is still false here and
        // startService does not check it.
        initializeMediaPlayer();
        initilizecalling();
        intialisation();
    }

    /**
     * Obtains the FirebaseDatabase instance on first use and caches it, then returns a reference
     * to the named child of the root, for example root/Config.DABASE_PATH_SCROLL_TEXT for the
     * second read in onCreate.
     */
    protected DatabaseReference getFirebaseInstance(String childName) {
        if (firebaseDatabase == null)
            firebaseDatabase = FirebaseDatabase.getInstance();
        return firebaseDatabase.getReference().child(childName);
    }

    /**
     * Registers the disconnect receiver on every resume, paired with the unregister in onPause.
     * Audio focus is requested with this activity as listener; when it is granted and isPlaying is
     * false the service starts again, so coming back to the screen after a stop resumes playback.
     * On the first resume onCreate has already set isPlaying, so no second start is sent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(this.mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (isPlaying == false) {
                startService();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change, such as a rotation, also destroys the screen and creates it
        // again; only a finishing screen stops the service and ends the process.
        if (isFinishing())
            stopService();
        isPlaying = false;
        // Stops the headset polling thread, which would otherwise keep running after the screen is
        // gone.
        if (timer != null)
            timer.cancel();
        if (!isFinishing())
            return;
        // Killing the process here ends everything it hosts, not only this screen, and any value
        // kept in static fields is lost. Nothing after killProcess runs, so stopping the service
        // has to come before it; onPause has already unregistered the receiver.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only looks up buttonPlay_new; no listener or state is attached to it here.
     */
    private void intialisation() {
        buttonPlay_new = findViewById(R.id.buttonPlay_new);

    }

    /**
     * Wires the lower row of text views; it relies on initializeUIElements having already found
     * bottom_lay_heading, archives_layout, app_screen_lv and play_btn.
     */
    private void initilizecalling() {
        archieves = findViewById(R.id.archieves);
        schedules = findViewById(R.id.schedules);
        host = findViewById(R.id.host);
        email = findViewById(R.id.email);
        facebook = findViewById(R.id.facebook);
        calls = findViewById(R.id.calls);
        share = findViewById(R.id.share);
        rateUs = findViewById(R.id.rate);

        // The archives, schedules and hosts entries share one pattern: each changes the heading
        // and shows archives_layout in place of the list, so the three differ only in heading
        // text.
        archieves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottom_lay_heading.setText(getResources().getString(R.string.archvs));
                archives_layout.setVisibility(View.VISIBLE);
                app_screen_lv.setVisibility(View.GONE);
            }
        });
        schedules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottom_lay_heading.setText(getResources().getString(R.string.schdls));
                archives_layout.setVisibility(View.VISIBLE);
                app_screen_lv.setVisibility(View.GONE);

            }
        });

        host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_lay_heading.setText(getResources().getString(R.string.hosts));
                archives_layout.setVisibility(View.VISIBLE);
                app_screen_lv.setVisibility(View.GONE);

            }
        });

        // Opens a fixed web profile address in whatever app handles the URL.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleRadio/"));
                // FLAG_ACTIVITY_NEW_DOCUMENT gives the opened page its own entry in the
                // recent-tasks list instead of stacking it on this screen's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);


            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);

            }
        });

        // Shows the call confirmation dialog from AlertForCall for this number.
        calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertForCall(NewMainActivity.this, "915550100001");
            }
        });


        rateUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.cylelin")));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This local Intent shadows the share text view field inside the listener;
                // createChooser makes the system show a picker even when a default sharing app is
                // set.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Example Radio");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.cylelin");
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
        // Same guard as the other play controls: a tap while isPlaying is true does nothing.
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying == false) {
                    startService();
                }
            }
        });

    }

    // Initialize all your UI elements
    private void initializeUIElements() {
        bluetooh = findViewById(R.id.bluetooth);

        playSeekBar = findViewById(R.id.progressBar1);
        playSeekBar.setMax(100);

        buttonPlay = findViewById(R.id.buttonPlay);
        // buttonPlay, bluetooh, the stop button, the play and stop images and both volume buttons
        // all go through the activity's shared onClick.
        buttonPlay.setOnClickListener(this);
        bluetooh.setOnClickListener(this);

        buttonStopPlay = findViewById(R.id.buttonStopPlay);
        // Disabled until playback starts; startPlaying enables it and stopService disables it
        // again.
        buttonStopPlay.setEnabled(false);
        buttonStopPlay.setOnClickListener(this);


        voume_controler = findViewById(R.id.voume_controler);
        play_btn = findViewById(R.id.play_btn);
        radiotxt = findViewById(R.id.playertxt);
        mScrollText = findViewById(R.id.scrolltext);

        play_btn_img = findViewById(R.id.play_btn_img);
        stop_btn_img = findViewById(R.id.stop_btn_img);

        vol_up_btn = findViewById(R.id.vol_up_btn);
        vol_down_btn = findViewById(R.id.vol_down_btn);
        call_phone = findViewById(R.id.call_phone);
        call_usaphone = findViewById(R.id.call_usaphone);
        call_ukphone = findViewById(R.id.call_ukphone);
        call_whatsapp = findViewById(R.id.call_whatsapp);
        call_skype = findViewById(R.id.call_skype);
        call_gmail = findViewById(R.id.call_gmail);
        call_enquires = findViewById(R.id.call_enquires);
        bottom_lay_heading = findViewById(R.id.bottom_lay_heading);
        archives_layout = findViewById(R.id.archives_layout);
        app_screen_lv = findViewById(R.id.app_screen_lv);

        // If the layout gives this view marquee ellipsizing, it scrolls only while selected; this
        // call keeps it selected without needing focus.
        mScrollText.setSelected(true);

        play_btn_img.setOnClickListener(this);
        stop_btn_img.setOnClickListener(this);

        vol_up_btn.setOnClickListener(this);
        vol_down_btn.setOnClickListener(this);

        // Each of the three phone rows opens the same confirmation dialog with its own number; the
        // call itself is placed by AlertForCall.
        call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertForCall(NewMainActivity.this, "+91-5550100001");
            }
        });


        call_usaphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertForCall(NewMainActivity.this, "+1-5550100002");
            }
        });


        call_ukphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertForCall(NewMainActivity.this, "+44-5550100003");
            }
        });


        // Opens a web chat link built from a fixed number and message text; if startActivity
        // throws, for example because no app handles the link, a toast reports it instead.
        call_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "http://api.whatsapp.com/send?phone=" + "+91-5550100001" + "&text=" + "Here Your Text";
                    sendIntent.setData(Uri.parse(url));
                    startActivity(sendIntent);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // setComponent targets one named activity, so when that app is not installed startActivity
        // throws ActivityNotFoundException and the catch shows the install toast.
        call_skype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri skypeUri = Uri.parse("skype:" + "exampleradio");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                    myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please install Skype", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Prefers a mail app: it lists every activity that accepts a plain-text ACTION_SEND, and a
        // match on the package or name test becomes the explicit target, so no chooser appears;
        // without a match the implicit intent lets the system choose. Any exception, such as no
        // handler at all, falls back to copying the address to the clipboard.
        call_gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});

                    List<ResolveInfo> infos = getPackageManager().queryIntentActivities(emailIntent, 0);
                    ResolveInfo chosen = null;
                    // The loop does not stop at a match, so the last matching entry wins; with two
                    // matches in the list, the second is used.
                    for (ResolveInfo info : infos) {
                        if (info.activityInfo.packageName.endsWith(".gm") ||
                                info.activityInfo.name.toLowerCase().contains("gmail")) {
                            chosen = info;
                        }
                    }
                    // A match needs a package ending in ".gm" or an activity name containing
                    // "gmail" in any letter case, since the name is lower-cased first.
                    if (chosen != null) {
                        emailIntent.setClassName(chosen.activityInfo.packageName, chosen.activityInfo.name);
                    }

                    startActivity(emailIntent);


                } catch (Exception e) {
                    // The toast and clipboard copy run for any exception thrown in the block
                    // above, not only for a missing handler.
                    Toast.makeText(getApplicationContext(), "Email Copied to Clipboard", Toast.LENGTH_LONG).show();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("email", "contact@mail.example");
                    clipboard.setPrimaryClip(clip);
                }
            }
        });


        // Same selection and fallback as the previous handler, with the enquiries address.
        call_enquires.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});

                    List<ResolveInfo> infos = getPackageManager().queryIntentActivities(emailIntent, 0);
                    ResolveInfo chosen = null;
                    for (ResolveInfo info : infos) {
                        if (info.activityInfo.packageName.endsWith(".gm") ||
                                info.activityInfo.name.toLowerCase().contains("gmail")) {
                            chosen = info;
                        }
                    }
                    if (chosen != null) {
                        emailIntent.setClassName(chosen.activityInfo.packageName, chosen.activityInfo.name);
                    }

                    startActivity(emailIntent);


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Email Copied to Clipboard", Toast.LENGTH_LONG).show();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("email", "info@mail.example");
                    clipboard.setPrimaryClip(clip);
                }
            }
        });


        // Dragging writes the level straight to the music stream with no flags, so no system
        // volume panel appears; the read-back puts the bar on the level the system applied, e.g. a
        // drag to 7 of 15 sets and shows 7.
        voume_controler.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek_bar, int progress_value, boolean from_user) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress_value, 0);
                // When the applied level equals the current progress, setProgress does nothing, so
                // this does not call the listener again.
                voume_controler.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek_bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek_bar) {
            }
        });

    }

    /**
     * Builds a send intent limited to one package and checks resolveActivity first, so when no
     * such app is installed a toast is shown and startActivity, which would throw, is never
     * reached.
     */
    private void openWhatsApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        intent.putExtra("jid", "915550100004" + "@s.whatsapp.net");
        intent.setPackage("com.whatsapp");
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Error/n", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }

    /**
     * Gets the AudioManager that the key handler, volume buttons, seek bar, dialog and onResume
     * all use, so it has to run before any of them. It sets the seek bar's range to the stream
     * maximum, sets the stream to level 10 and reads the result back; any exception is only
     * printed.
     */
    private void initControls() {
        try {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            voume_controler.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // The seek bar listener is already attached and audioManager is already assigned, so
            // this setProgress passes through the listener, which writes the same level back.
            voume_controler.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Level 10 is fixed whatever the device's maximum; the read-back below shows the level
            // the system actually applied, e.g. 10 when the maximum is 15.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
            voume_controler.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counter raised in startPlaying and reset to 0 in stopPlaying.
     */
    int countfor_address = 1;

    // Called when button is clicked
    public void onClick(View v) {
        // Views are told apart by identity; an exception from stopService on the stop image is
        // caught and dropped.
        if (v == stop_btn_img) {
            try {

                Log.i("Tester", "playingplaying_music_stop:--");
                stopService();

            } catch (Exception e) {

            }
        } else if (v == bluetooh) {
            showAlertDialog();
        } else if (v == buttonPlay || v == play_btn_img) {
            // Both play controls share the isPlaying guard, so only the first tap of a run sends a
            // start intent.
            if (isPlaying == false) {
                startService();
            }
        } else if (v == vol_up_btn || v == vol_down_btn) {
            // One branch serves both volume buttons; the direction is picked by which view was
            // tapped, then the seek bar is synced to the new level.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    v == vol_up_btn ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            voume_controler.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }


    /**
     * Exit asks for confirmation. The dialog is not cancelable, so back or a tap outside does not
     * close it. Yes stops the service and finishes; onDestroy then sees isFinishing() and ends the
     * process. No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopService();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receives the headset profile proxy requested in onCreate. On connect it shows the output
     * icon if a headset is already connected, then polls every 3 s until one is; when the profile
     * service disconnects it falls back to the phone speaker and hides the icon.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(final int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                // getConnectedDevices and getName need BLUETOOTH_CONNECT from Android 12 (API S)
                // on, so it is checked before either is called.
                if (ActivityCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN with request code 2 and
                    // returns before the device check, so on this callback neither the icon nor
                    // the timer is set up.
                    ActivityCompat.requestPermissions(NewMainActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);


                    return;
                }
                // A non-empty device list switches phoneState to 0 and makes the icon visible and
                // clickable.
                if (proxy.getConnectedDevices() != null && proxy.getConnectedDevices().size() != 0) {
                    phoneState = 0;
                    bluetooh.setVisibility(View.VISIBLE);
                    bluetooh.setClickable(true);
                    bluetooh.setBackground(ContextCompat.getDrawable(NewMainActivity.this, R.drawable.bluetooth_normal));
                    // Only the first connected device's name is kept.
                    bluetoothName = proxy.getConnectedDevices().get(0).getName();
                }
                // Poll every 3 s until a headset device is connected
                timer = new Timer();
                // The timer starts even when a device was found above; its first run is immediate,
                // sees the same device, updates the icon and name again and cancels the timer.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's background thread, so view changes are posted to the
                        // UI thread, while phoneState is written from this thread directly.
                        if (proxy.getConnectedDevices() != null && proxy.getConnectedDevices().size() != 0) {
                            // cancel() from inside the task lets the current run finish but
                            // schedules no further runs.
                            timer.cancel();
                            phoneState = 0;
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bluetooh.setVisibility(View.VISIBLE);
                                        bluetooh.setClickable(true);
                                        bluetooh.setBackground(getResources().getDrawable(R.drawable.bluetooth_normal));
                                        // Checked again because the name read below needs the
                                        // permission; without it the icon is still shown but
                                        // bluetoothName is not updated.
                                        if (ActivityCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            ActivityCompat.requestPermissions(NewMainActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);

                                            return;
                                        }
                                        bluetoothName = proxy.getConnectedDevices().get(0).getName();
                                    }
                                });
                                // The timer thread pauses 300 ms after posting the UI update; the
                                // timer is already cancelled, so this only delays the end of this
                                // run.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, 3000);
            }
        }

        // Resets to the phone speaker and hides the output icon, so it can no longer be tapped.
        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                phoneState = 1;
                bluetooh.setClickable(false);
                bluetooh.setBackground(getResources().getDrawable(R.drawable.speaker_phone));
                bluetooh.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Builds the output picker from bluetooth_popup, marks the current choice from phoneState and
     * routes audio when an option is tapped. Both options dismiss the dialog first, so their tick
     * changes are not seen; the next call sets the ticks from phoneState again.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.bluetooth_popup, null);
        RelativeLayout phone_layout = view.findViewById(R.id.phone_layout);
        ImageView phone_tick = view.findViewById(R.id.phone_tick);
        TextView bluetooth = view.findViewById(R.id.bluetooth);
        // Without a known headset name, the bluetooth row keeps its layout text.
        if (bluetoothName != null) {
            bluetooth.setText(bluetoothName);
        }
        RelativeLayout bluetooth_layout = view.findViewById(R.id.bluetooth_layout);
        ImageView bluetooth_tick = view.findViewById(R.id.bluetooth_tick);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Ticks are set after show(); the views belong to the inflated layout, so they can be
        // changed either before or after showing.
        if (phoneState == 0) {
            bluetooth_tick.setVisibility(View.VISIBLE);
            phone_tick.setVisibility(View.GONE);
        } else if (phoneState == 1) {
            bluetooth_tick.setVisibility(View.GONE);
            phone_tick.setVisibility(View.VISIBLE);
        }
        phone_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                phoneState = 1;
                bluetooth_tick.setVisibility(View.GONE);
                phone_tick.setVisibility(View.VISIBLE);
                // Selecting the phone speaker turns the speakerphone on and stops any Bluetooth
                // SCO link.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                bluetooh.setBackground(getResources().getDrawable(R.drawable.speaker_phone));
            }
        });
        bluetooth_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Only acts when SCO is off; if it is already on, tapping Bluetooth just closes
                // the dialog. Otherwise it turns the speakerphone off and starts SCO.
                if (audioManager != null)
                    if (!audioManager.isBluetoothScoOn()) {
                        phoneState = 0;
                        bluetooth_tick.setVisibility(View.VISIBLE);
                        phone_tick.setVisibility(View.GONE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setBluetoothScoOn(true);
                        audioManager.startBluetoothSco();
                        bluetooh.setBackground(getResources().getDrawable(R.drawable.bluetooth_normal));
                    }
            }
        });
    }

    /**
     * Registered in onResume for ACL disconnects only, so any Bluetooth device disconnect, not
     * just a headset's, sets phoneState back to 1 and hides the icon; disconnects while the screen
     * is paused are not received.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                phoneState = 1;
                bluetooh.setClickable(false);
                bluetooh.setBackground(getResources().getDrawable(R.drawable.speaker_phone));
                bluetooh.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Switches the controls to the playing state, shows the stop icon on play_btn_img and resumes
     * the local player when one exists.
     */
    private void startPlaying() {


        countfor_address++;

        buttonStopPlay.setEnabled(true);
        buttonPlay.setEnabled(false);
        stop_btn_img.setEnabled(true);
        play_btn_img.setImageResource(R.drawable.stop_icon);

        if (player != null) {
            player.start();
        }

        isPlaying = false;
        player.setVolume(1, 1);
    }

    /**
     * Only acts when a player exists; it pauses a running player and switches the controls back to
     * the stopped state.
     */
    private void stopPlaying() {
        if (player != null) {

            countfor_address = 0;
            if (player.isPlaying()) {


                // The volume is set to zero before pausing; startPlaying restores full volume with
                // setVolume(1, 1).
                player.setVolume(0, 0);
                player.pause();

            }
            buttonPlay.setEnabled(true);
            buttonStopPlay.setEnabled(false);
            stop_btn_img.setEnabled(false);
            play_btn_img.setImageResource(R.drawable.play_icon);

            isPlaying = true;
        }

    }


    // Streaming is handled by the playback service
    private void initializeMediaPlayer() {

        // No MediaPlayer is created here, so player keeps its null value from this method.
        startService();

    }


    /**
     * Static, so any activity can show it. The dialog shows the number as its message and cannot
     * be cancelled by back or an outside tap. Call places an ACTION_CALL directly, which needs
     * CALL_PHONE; when that is not granted it requests it with code 1 and does not call, so a call
     * is placed only from a later Call tap once the permission is granted.
     */
    public static void AlertForCall(final Activity activity, final String MobileNum) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set dialog message
        alertDialogBuilder
                .setMessage(MobileNum)
                .setCancelable(false)
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // The number string is appended as given, e.g. "+1-5550100002" becomes
                        // "tel:+1-5550100002".
                        callIntent.setData(Uri.parse("tel:" + MobileNum));

                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    1);
                        } else {
                            activity.startActivity(callIntent);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Assigned in initControls; every volume, routing and focus call in this class goes through
     * it.
     */
    private AudioManager audioManager;


    /**
     * Both transient and permanent loss stop the service rather than pausing it; gain only logs,
     * so playback comes back only through onResume or a play tap. Other changes, such as a duck
     * request, fall through and leave playback running.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            stopService();
            System.out.println("Pause Music");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

            System.out.println("Resume Music");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            stopService();
            System.out.println("Stop Music");
        }
    }

    /**
     * Sends a start intent carrying a Messenger, then switches the screen to the playing state
     * without waiting for the service's reply; a later "no" reply undoes this through
     * IncomingHandler and stopService.
     */
    public void startService() {
        // The no-argument Handler constructor binds to the calling thread's Looper, which is the
        // main thread for every caller here, so replies from the service run on the UI thread. A
        // new handler and Messenger are made for each start.
        Messenger messenger = new Messenger(new IncomingHandler());
        // Opens the same preferences file as onCreate.
        sharedPreferences = getApplicationContext().
                getSharedPreferences(url_Name, MODE_PRIVATE);
        final Intent startIntent = new Intent(NewMainActivity.this, RadioPlayService.class);
        startIntent.setAction("start");
        startIntent.putExtra("messenger", messenger);
        Log.i("tester", "in service start method");
        // startForegroundService on Android 8 and later requires the service to call
        // startForeground soon after it starts.
        ContextCompat.startForegroundService(NewMainActivity.this, startIntent);
        // The stop image is enabled here only when the last reply was "yes"; on the first start
        // play is still "no", so it keeps its current state.
        if ("yes".equals(play)) {
            stop_btn_img.setEnabled(true);
            play_btn.setEnabled(false);
        }
        play_btn.setEnabled(false);
        stop_btn_img.setImageResource(R.drawable.stop_icon);
        // Set before any reply arrives, which is what blocks a second start from the play controls
        // and onResume.
        isPlaying = true;
        radiotxt.setText("Now Playing...");

    }

    /**
     * Asks the system to stop the playback service and resets every control to the stopped state;
     * called from the stop image, the exit dialog, focus loss, a finishing onDestroy and a "no"
     * reply.
     */
    public void stopService() {
        final Intent stopIntent = new Intent(NewMainActivity.this, RadioPlayService.class);
        stopIntent.setAction("stop");
        // Context.stopService matches the service by its component; the service is destroyed and
        // does not receive the "stop" action through onStartCommand.
        stopService(stopIntent);
        buttonPlay.setEnabled(true);
        buttonStopPlay.setEnabled(false);
        stop_btn_img.setEnabled(false);
        play_btn.setEnabled(true);
        radiotxt.setText("Radio Stoped...");
        play_btn.setImageResource(R.drawable.play_icon);
        isPlaying = false;

        Log.i("tester", "in service stop method");

    }

    /**
     * Inner class, so each instance holds this activity; it receives the service's replies on the
     * main thread.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            // The "playing" value is stored for the next startService; a missing key leaves play
            // null, which matches neither "yes" nor "no", so nothing happens.
            play = (String) bundle.get("playing");
            // "no" means the service could not play and has stopped itself.
            if ("no".equals(play))
                stopService();
        }
    }

    // Check whether the service process is already running or not
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        // The match is on the process name string alone. On recent Android versions
        // getRunningAppProcesses lists only the caller's own processes, which is where a separate
        // service process of this app would appear; the first match returns true.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo service : manager.getRunningAppProcesses()) {
            if ("com.cylelin:telugunriradioservice".equals(service.processName)) {
                Log.d("tester", "process name  " + service.processName);
                return true;
            }

        }
        // Reached when no listed process has that name.
        return false;
    }
}
