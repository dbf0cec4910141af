/*
 * Runs the app's main screen, which has a connect/disconnect control, a bottom sheet for picking a
 * country server, a sliding side menu and ads. Picking a country, or restoring the key saved as
 * "Server" in the "MainActivity" preferences, subscribes to a Firebase Realtime Database node.
 * That node's Base64 value is decoded into server_file, which startVpn passes to OpenVpnApi.
 * Connection state is kept in Utility.flag and in static views, so the static Connected and
 * disConnected can be called without an instance. Broadcasts named "GPSLocationUpdates" switch the
 * buttons, and "Timer" broadcasts refresh the elapsed-time label. onCreate must run before either
 * static helper, because it assigns the views and the context they use.
 */
package com.cybemex.supervpnfree;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.updatehandler.app.UpdateHandler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;
import com.tuyenmonkey.mkloader.MKLoader;
import com.yarolegovich.slidingrootnav.SlideGravity;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import de.blinkt.openvpn.DisconnectVPNActivity;
import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.SplashActivity;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Implements OnClickListener so that onClick can dispatch by view id; in the code here, only the
 * selectServer image registers the activity directly.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    String serverFile;
    public static Button Con;
    ImageView menu;
    /**
     * Decoded connection config for the selected country. It stays "" until the Firebase listener
     * first delivers a value, and startVpn passes whatever it holds at tap time.
     */
    String server_file = "";
    String updateContent = "";
    boolean server_one = false;
    private SlidingRootNav nav;
    /**
     * Static so that the static Connected and disConnected can toggle them; they point at the
     * views of the most recently created activity.
     */
    private static LinearLayout ConnectVPN, DisconnectVPN;
    private TextView CurrentServer;
    private ImageView CurrentFlag;
    private FirebaseDatabase firebaseDatabase;
    /**
     * Paired with serverListener so that FetchServer and onDestroy can detach exactly the active
     * subscription.
     */
    private DatabaseReference serverReference;
    private ValueEventListener serverListener;
    /**
     * Assigned in onCreate; Utility reads preferences and sends broadcasts through it, so
     * Utility's methods need an activity to have been created first.
     */
    public static Context context;
    public static boolean flag;
    public static MKLoader loader;
    private SharedPreferences sharedPreferences;
    public static TextView time;
    public static NotificationManager nM;
    private InterstitialAd interstitialAd;
    Spinner spinner;
    BottomSheetDialog dialog;
    /**
     * The "MainActivity" preferences file, which holds the "Server" key; Utility writes "time" and
     * "flag" into the same file.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before every findViewById and before the sliding menu is injected around this
        // content.
        setContentView(R.layout.content_main);

        // Shows the non-cancelable dialog on every creation, including recreation after a
        // configuration change.
        alert();

        // Published before any click can reach Utility, which needs this context to read and write
        // preferences.
        context = this;

        ConnectVPN = findViewById(R.id.connectVPN);
        DisconnectVPN = findViewById(R.id.disconnectVPN);

        loader = findViewById(R.id.spin_kit);

        // Notifications that arrive while the app is in front are shown as system notifications,
        // and the device is unsubscribed when the user disables notifications.
        OneSignal.startInit(this)                                                   // ONE SIGNAL
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();


        // Wraps the already-set content view in a left-sliding menu; the saved state is passed
        // along so the menu keeps its state across recreation.
        nav = new SlidingRootNavBuilder(this)                          // Sliding Roots builder
                .withMenuLayout(R.layout.activity_bottomsheet)
                .withMenuOpened(false)
                .withMenuLocked(false)
                .withGravity(SlideGravity.LEFT)
                .withSavedState(savedInstanceState)
                .withContentClickableWhenMenuOpened(true)
                .withDragDistance(140)
                .withRootViewScale(0.5f)
                .withRootViewElevation(10)
                .withRootViewYTranslation(4)
                .withContentClickableWhenMenuOpened(false)
                .inject();

        /*
        variable initialization ..............
        */

        CurrentFlag = findViewById(R.id.flag);
        CurrentServer = findViewById(R.id.servername);
        nM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        time = findViewById(R.id.time);
        // Receives the HH:MM:SS text that Utility's timer task sends once a second.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver,
                new IntentFilter("Timer"));
        preferences = getSharedPreferences("MainActivity", MODE_PRIVATE);


        ConnectVPN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays visible until Connected or disConnected replaces it with a
                // button.
                ConnectVPN.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
                // Set before the VPN starts so that mMessageReceiver's Utility.flag check lets a
                // status update call Connected.
                Utility.flag = true;
                // Stores the tap time; getTimer measures the elapsed time from this value.
                Utility.timer(System.currentTimeMillis());
                // initAds runs later in onCreate, so by the time any tap arrives interstitialAd
                // exists. It is shown only if its load request has already finished.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Log.i("VpnLog", "showing..");
                }
                // Uses server_file as it is now; if Firebase has not answered yet, this is "" and
                // the catch in startVpn handles the failure.
                startVpn();
            }
        });
        DisconnectVPN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Log.i("VpnLog", "showing..");
                }
                // The tunnel is not stopped here; that is left to DisconnectVPNActivity.
                Intent disconnectVPN = new Intent(MainActivity.this, DisconnectVPNActivity.class);
                startActivity(disconnectVPN);
            }
        });

        // Rebuilds the UI from the process-wide Utility.flag, because the activity can be
        // recreated while a session is running. Connected also restarts the timer.
        if (Utility.flag) {
            flag = true;
            Connected();
        } else {
            flag = false;
            disConnected();
        }

        // Creates interstitialAd; the click handlers above dereference it.
        initAds();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        menu = findViewById(R.id.selectServer);
        menu.setOnClickListener(this);


        sharedPreferences = getSharedPreferences("vpn_2017", MODE_PRIVATE);
        // Prepares the VPN library's log cache in the app cache directory before any connection is
        // started.
        VpnStatus.initLogCache(getApplicationContext().getCacheDir());


        firebaseDatabase = FirebaseDatabase.getInstance();
        dialog = new BottomSheetDialog(this);

        dialog.setTitle("select server");
        View view;
        // The country list lives in the bottom sheet rather than in the activity layout, so its
        // rows must be found through dialog.
        view = getLayoutInflater().inflate(R.layout.servercountries, null);

        dialog.setContentView(view);

        String serverName = preferences.getString("Server", null);

        if (serverName != null) {
            // Keys that match no case in restoreServer leave server_file as "".
            restoreServer(serverName);
        } else {
            // FetchServer does not touch the flag or label, so on a first launch the header shows
            // whatever the layout defines.
            FetchServer("USA");
        }

        SplashActivity.Gradient(findViewById(R.id.ser));

        // Must follow dialog.setContentView, because the rows are looked up through the dialog.
        initBottomSheet(view);

        // Registered on the application context and removed in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(mMessageReceiver, new
                        IntentFilter("GPSLocationUpdates"));

    }

    /**
     * Loads the banner and creates a new interstitial on every call. The interstitial is only
     * requested here; it becomes showable once loading completes.
     */
    private void initAds() {

        AdView adView = findViewById(R.id.startAppBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //interstitial Ad...
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    /**
     * Reads the Base64 config stored at myServers/<country>. Each call replaces the previous
     * persistent listener, so only the selected node updates server_file.
     */
    private void FetchServer(final String country) {
        // Each country has its own child under myServers; for example, "UK" reads myServers/UK.
        DatabaseReference databaseReference = firebaseDatabase.getReference("myServers/" + country);

        if (serverReference != null)
            serverReference.removeEventListener(serverListener);
        serverReference = databaseReference;
        // A persistent listener: it fires once with the current value and again on every later
        // change, until it is removed.
        serverListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node is missing; decode turns that into "".
                String server = dataSnapshot.getValue(String.class);
                server_file = decode(server);

                // The country is saved only after data arrives, so a cancelled read does not
                // replace the last working choice.
                preferences.edit().putString("Server", country).apply();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel, server_file keeps whatever the previous listener decoded.
                Toast.makeText(MainActivity.this, "Server is not available", Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * A message that splits on " - " into two or more parts counts as a connected status, but it
     * only changes the UI when Utility.flag shows that the user started a connection. For example,
     * "A - B" gives 2 parts and calls Connected, while "No process running" gives 1 part and calls
     * disConnected.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            String[] values = message.split(" - ");

            if (values.length > 1) {
                if (Utility.flag)
                    Connected();
            } else if (message.contains("No process running")) {
                disConnected();
            }
        }
    };

    //..........................................  Timer  ........................................

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {    // TIMER
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text arrives already formatted by Utility.getTimer.
            String message = intent.getStringExtra("msg");
            time.setText(message);

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        // Checks for an app update on every resume. The receiver is registered here so that it
        // pairs with the unregister in onPause.
        super.onResume();
        versionUpdate();
        LocalBroadcastManager.getInstance(this).
                registerReceiver(timerReceiver, new IntentFilter("Timer"));
    }

    @Override
    protected void onPause() {
        // The label stops updating while the app is in the background, but Utility's task keeps
        // running and keeps broadcasting.
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(timerReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both the receiver and the database listener refer to this activity, so both are detached
        // here.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                unregisterReceiver(mMessageReceiver);
        if (serverReference != null)
            serverReference.removeEventListener(serverListener);
        super.onDestroy();
    }

    /**
     * Maps a key saved by FetchServer back to its flag, label and database node. The keys must
     * match the strings passed to FetchServer exactly.
     */
    private void restoreServer(String server) {

        switch (server) {
            case "USA":
                changeActiveServer(R.drawable.united, "United States");
                FetchServer("USA");
                break;

            case "UK":
                changeActiveServer(R.drawable.uk, "United Kingdom");
                FetchServer("UK");
                break;

            case "GERMANY":
                changeActiveServer(R.drawable.germany, "Germany");
                FetchServer("GERMANY");
                break;

            case "SINGAPORE":
                changeActiveServer(R.drawable.singapore, "Singapore");
                FetchServer("SINGAPORE");
                break;

            case "JAPAN":
                changeActiveServer(R.drawable.japan, "Japan");
                FetchServer("JAPAN");
                break;

            case "NEATHERLAND":
                changeActiveServer(R.drawable.neatherland, "Neatherland");
                FetchServer("NEATHERLAND");
                break;

            case "INDIA":
                changeActiveServer(R.drawable.india, "India");
                FetchServer("INDIA");
                break;
        }
    }

    /**
     * Each row updates the header and swaps the Firebase subscription through FetchServer, which
     * removes the previous listener.
     */
    private void initBottomSheet(View v) {

        LinearLayout usa = dialog.findViewById(R.id.usa);
        LinearLayout uk = dialog.findViewById(R.id.uk);
        LinearLayout germany = dialog.findViewById(R.id.germany);
        LinearLayout singapore = dialog.findViewById(R.id.singapore);
        LinearLayout japan = dialog.findViewById(R.id.japan);
        LinearLayout neatherland = dialog.findViewById(R.id.neatherland);
        LinearLayout india = dialog.findViewById(R.id.india);

        usa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.united, "United States");
                FetchServer("USA");
            }
        });


        uk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.uk, "United Kingdom");
                FetchServer("UK");
            }
        });

        germany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.germany, "Germany");
                FetchServer("GERMANY");


            }
        });

        singapore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.singapore, "Singapore");
                FetchServer("SINGAPORE");
            }
        });

        japan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.japan, "Japan");
                FetchServer("JAPAN");
            }
        });

        neatherland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.neatherland, "Neatherland");
                FetchServer("NEATHERLAND");
            }
        });

        india.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActiveServer(R.drawable.india, "India");
                FetchServer("INDIA");
            }
        });
    }

// FOR UPDATING APP

    void versionUpdate() {

        // Reset on each call so that text appended by earlier update callbacks does not build up
        // across resumes.
        updateContent = "New Version Found";


        UpdateHandler.Builder updateBuilder = new UpdateHandler.Builder(this);
        updateBuilder.setContent(updateContent)            //set any update text
                .setTitle("Update Found")                                //set your app title on alerts
                .setUpdateText("Yes")                                    //update alert positive button text
                .setCancelText("No")                                     //update alert negative button text
                .showDefaultAlert(true)                                  //show default update alert
                .showWhatsNew(true)                                      //alert to show update description i.e content body
                .setCheckerCount(2)
                .setOnUpdateFoundLister(new UpdateHandler.Builder.UpdateListener() {                          //Set update found listerner
                    @Override
                    public void onUpdateFound(boolean updateFound, String latestVersion) {
                        updateContent += " " + updateFound;
                    }

                })
                .setOnUpdateClickLister(
                        new UpdateHandler.Builder.UpdateClickListener() {
                            @Override
                            public void onUpdateClick(boolean updateFound, String latestVersion) {
                                // Sends the user to the store listing for this package; the
                                // version string is not used.
                                goToStore();

                            }
                        }
                )
                .setOnCancelClickLister(new UpdateHandler.Builder.UpdateCancelListener() {
                    @Override
                    public void onCancelClick() {
                    }

                })
                .build();
    }

    /**
     * OpenVpnApi receives the decoded config text itself, not a file path.
     */
    private void startVpn() {
        try {
            OpenVpnApi.startVpn(this, server_file, null, null);
        } catch (RemoteException e) {
            // On failure, the flag and buttons are reset so the connect button comes back and
            // mMessageReceiver will not call Connected.
            Log.e("VpnError", e.getLocalizedMessage());
            Toast.makeText(this, "Default certificate file parsing error", Toast.LENGTH_LONG).show();
            Utility.flag = false;
            disConnected();
        }
    }

    /**
     * Can be called repeatedly by status broadcasts; Utility.startTimer checks timerIsRunning, so
     * repeated calls do not schedule a second task.
     */
    public static void Connected() {
        loader.setVisibility(View.GONE);
        DisconnectVPN.setVisibility(View.VISIBLE);
        Utility.startTimer();
    }

    /**
     * Resets the elapsed-time display and stops its timer, as well as the buttons.
     */
    public static void disConnected() {
        loader.setVisibility(View.GONE);
        DisconnectVPN.setVisibility(View.GONE);
        ConnectVPN.setVisibility(View.VISIBLE);
        // Matches getTimer's format for zero elapsed time.
        time.setText("00:00:00");
        Utility.stopTimer();
    }

    /**
     * Base64.DEFAULT accepts line breaks in the input. The bytes become a String in the platform
     * charset, which is UTF-8 on Android. A missing or malformed value gives "", which startVpn
     * reports as a parsing error.
     */
    private String decode(String encodedString) {
        try {
            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);

            return new String(decodedBytes);
        } catch (NullPointerException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * about, rate, update and contact all lead to the same store page through goToStore.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.close:
                nav.closeMenu();
                break;

            case R.id.user1:
                nav.openMenu();
                break;

            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Built from getPackageName, so the shared link follows the installed application
                // id.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;

            case R.id.privacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example/policy.html")));
                break;

            case R.id.about:
                goToStore();
                break;

            case R.id.rate:
                goToStore();
                break;

            case R.id.update:
                goToStore();
                break;

            case R.id.contact:
                goToStore();
                break;

            case R.id.selectServer:
                // The bottom sheet's rows are wired in initBottomSheet; each row dismisses the
                // sheet through changeActiveServer.
                dialog.show();
                break;
        }
    }

    /**
     * The int parameter flag is a drawable id and shadows the static boolean field flag. When
     * called from restoreServer, dismiss runs on a dialog that has not been shown.
     */
    private void changeActiveServer(int flag, String serverName) {
        CurrentFlag.setImageResource(flag);
        CurrentServer.setText(serverName);
        dialog.dismiss();

    }

    /**
     * Tries the market: scheme first and falls back to the web URL when no installed app handles
     * it.
     */
    void goToStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    private void alert() {

        // The dialog can only be closed with its Ok button, because setCancelable(false) disables
        // the back key and outside taps.
        View content = LayoutInflater.from(this).inflate(R.layout.dialogstyle, null);

        new AlertDialog.Builder(this).setView(content).setCancelable(false).

                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).

                show();

    }
}
