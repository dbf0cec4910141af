package com.cybemex.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.LinearGradient;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.updatehandler.app.UpdateHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdView;

import de.blinkt.openvpn.DisconnectVPNActivity;

import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs, each through MainActivity as the launcher starts it. The tests
 * that connect start Utility's timer, which needs the tun0 of stubs/tun0.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured once when the class loads, so reset can put the property back after a test points
     * it at missing.json.
     */
    private static final String DATABASE = System.getProperty("firebase.database.file");
    /**
     * The store's web page for the app; the shared text and the browser fallback are both compared
     * with it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.cybemex.supervpnfree";
    /**
     * Static so a test can drive the launched activity's lifecycle, such as pause, stop and
     * destroy, after launch has returned.
     */
    private static ActivityController<? extends Activity> controller;

    /** Starts the activity that the manifest's launcher entry names, as Android does. */
    static MainActivity launch() throws Exception {
        // Asks the package manager for the launch intent, so the test follows the manifest's
        // launcher entry instead of naming an activity itself.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, the
        // state a user sees after launch.
        controller = Robolectric.buildActivity(type, launch).setup();
        // Throws ClassCastException if the launcher entry names any activity other than
        // MainActivity.
        return (MainActivity) controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences preferences() {
        // Must use the same preferences name as the app, because tests read the saved server and
        // the flag from here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int flag(Activity activity) {
        // Flags are compared by the resource id the drawable was loaded from, since two drawables
        // can't be compared for equality directly.
        return shadowOf(((ImageView) activity.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId();
    }

    private static MainActivity connected() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.connectVPN).performClick();
        // Lets the queued state update reach the activity, so the disconnect button is showing
        // when this returns.
        idle();
        return activity;
    }

    /** Polls the time text until it starts with the prefix. */
    private static String await(Activity activity, String prefix) throws InterruptedException {
        // Tries at most 150 times with 20 ms between tries, about 3 seconds in all, idling each
        // time so the timer's posted text gets applied.
        for (int i = 0; i < 150 && !text(activity, R.id.time).startsWith(prefix); i++) {
            Thread.sleep(20);
            idle();
        }
        // Returns the current text even when the prefix never appears, so the caller's assertion
        // shows the value that was actually there.
        return text(activity, R.id.time);
    }

    /** After the tick one second into the connection, a start 3,725,000 ms ago set between ticks. */
    private static String tickAnHourAgo(Activity activity) throws InterruptedException {
        // The first tick must show one second, proving the timer started with the connection.
        assertEquals("00:00:01", await(activity, "00:00:01"));
        Thread.sleep(400);
        // 3,725,000 ms is 3,725 s, which is 1 h, 2 min and 5 s, so the next tick should read
        // 01:02:05.
        Utility.timer(System.currentTimeMillis() - 3725000);
        // Waits for the hour field to change, which happens only once a tick has used the moved
        // start.
        return await(activity, "01");
    }

    @After
    public void reset() throws Exception {
        // Stops new ticks first, so the wait below can't be followed by yet another tick.
        Utility.stopTimer();
        // Waits for a tick that is already running, so that none sets Utility.flag after the reset.
        ((ExecutorService) ReflectionHelpers.getStaticField(Utility.class, "service")).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // Puts back the defaults that the connect tests and the update test change.
        Utility.flag = false;
        UpdateHandler.storeVersion = null;
        // A new process would start with no receivers of earlier activities.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Restores the database path that the unreadable-database tests replaced.
        System.setProperty("firebase.database.file", DATABASE);
    }

    @Test
    public void launchShowsTheMainScreenAndTheNotice() throws Exception {
        MainActivity activity = launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // The notice can't be cancelled, so its Ok button is the only way to close it.
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals("Ok", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());
        // The title's shader is a LinearGradient, which shows the gradient title painting ran on
        // it.
        assertTrue(((TextView) activity.findViewById(R.id.ser)).getPaint().getShader() instanceof LinearGradient);
        // With nothing saved, the screen opens on the USA flag and name.
        assertEquals(R.drawable.united, flag(activity));
        assertEquals("United States", text(activity, R.id.servername));
        assertTrue(activity.findViewById(R.id.connectVPN).isShown());
        assertEquals("00:00:00", text(activity, R.id.time));
        assertTrue(activity.findViewById(R.id.startAppBanner) instanceof AdView);
    }

    // servers

    @Test
    public void choosingACountryFetchesItsConfig() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.selectServer).performClick();
        assertTrue(activity.dialog.isShowing());
        // Clicking a row closes the dialog and updates the flag and the name at once, before any
        // config arrives.
        activity.dialog.findViewById(R.id.germany).performClick();
        assertFalse(activity.dialog.isShowing());
        assertEquals(R.drawable.germany, flag(activity));
        assertEquals("Germany", text(activity, R.id.servername));
        // The config arrives only when the posted database callback runs, so server_file is
        // checked after idling.
        idle();
        assertTrue(activity.server_file.contains("remote germany.example.net 1194"));
        // The choice is saved under the upper-case country key, which is what a later launch
        // restores.
        assertEquals("GERMANY", preferences().getString("Server", null));
    }

    @Test
    public void launchRestoresTheSavedServerOrFetchesUsa() throws Exception {
        // With no saved server, the first launch fetches the USA config.
        assertTrue(launch().server_file.contains("remote usa.example.net"));
        // commit() writes before the second launch reads the preferences, so that launch restores
        // Japan.
        preferences().edit().putString("Server", "JAPAN").commit();
        MainActivity activity = launch();
        assertEquals(R.drawable.japan, flag(activity));
        assertEquals("Japan", text(activity, R.id.servername));
        assertTrue(activity.server_file.contains("remote japan.example.net"));
    }

    @Test
    public void unreadableDatabaseKeepsTheSavedChoice() throws Exception {
        preferences().edit().putString("Server", "UK").commit();
        System.setProperty("firebase.database.file", "missing.json");
        MainActivity activity = launch();
        // The dialog is used without opening it through selectServer; clicking its row still runs
        // the choice.
        activity.dialog.findViewById(R.id.germany).performClick();
        idle();
        assertEquals("Server is not available", ShadowToast.getTextOfLatestToast());
        // A failed fetch shows a toast and leaves the previously saved server in place.
        assertEquals("UK", preferences().getString("Server", null));
    }

    // the VPN

    @Test
    public void connectShowsDisconnect() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.connectVPN).performClick();
        assertFalse(activity.findViewById(R.id.connectVPN).isShown());
        // The spinner shows while connecting, before the queued connected state is delivered.
        assertTrue(activity.findViewById(R.id.spin_kit).isShown());
        idle();
        assertFalse(activity.findViewById(R.id.spin_kit).isShown());
        assertTrue(activity.findViewById(R.id.disconnectVPN).isShown());
    }

    @Test
    public void connectWithoutConfigShowsParsingError() throws Exception {
        // With the database unreadable, no config ever reaches the activity.
        System.setProperty("firebase.database.file", "missing.json");
        MainActivity activity = launch();
        activity.findViewById(R.id.connectVPN).performClick();
        assertEquals("Default certificate file parsing error", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.connectVPN).isShown());
        assertFalse(activity.findViewById(R.id.spin_kit).isShown());
        // A failed connect leaves the flag false.
        assertFalse(Utility.flag);
    }

    @Test
    public void activeStateWithoutConnectTapOrAfterCloseIsIgnored() throws Exception {
        MainActivity activity = launch();
        Intent active = new Intent("GPSLocationUpdates").putExtra("message", "CONNECTED - usa.example.net");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(active);
        idle();
        // A connected state that arrives without a connect tap leaves the disconnect button
        // hidden.
        assertFalse(activity.findViewById(R.id.disconnectVPN).isShown());
        controller.pause().stop().destroy();
        // Sets the flag as though a connect had happened, to show that even then the closed
        // activity ignores the state.
        Utility.flag = true;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(active);
        idle();
        // Checks the view's own visibility, because isShown can't reflect anything once the
        // activity is destroyed.
        assertEquals(View.GONE, activity.findViewById(R.id.disconnectVPN).getVisibility());
    }

    @Test
    public void timeCountsFromTheStart() throws Exception {
        // Traces the worked number in tickAnHourAgo: a start 3,725 s back reads 01:02:05.
        assertEquals("01:02:05", tickAnHourAgo(connected()));
    }

    @Test
    public void disconnectResetsTimeAndStopsTheTimer() throws Exception {
        MainActivity activity = connected();
        tickAnHourAgo(activity);
        activity.findViewById(R.id.disconnectVPN).performClick();
        // Robolectric records started activities without creating them, so the disconnect screen
        // is built here from the recorded intent.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        Activity disconnect = Robolectric.buildActivity(DisconnectVPNActivity.class, confirm).setup().get();
        // Confirming reports the stopped state, and idling delivers it to the main activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(disconnect.isFinishing());
        assertTrue(activity.findViewById(R.id.connectVPN).isShown());
        assertEquals("00:00:00", text(activity, R.id.time));
        // Waits longer than one tick period, then checks the time stays at zero, which proves the
        // timer stopped and didn't just reset once.
        Thread.sleep(1500);
        idle();
        assertEquals("00:00:00", text(activity, R.id.time));
    }

    // the side menu

    @Test
    public void user1OpensTheMenuAndCloseClosesIt() throws Exception {
        MainActivity activity = launch();
        // Relies on the layout: close sits directly in the menu, and user1 is two levels inside
        // the content.
        View menu = (View) activity.findViewById(R.id.close).getParent();
        View content = (View) activity.findViewById(R.id.user1).getParent().getParent();
        assertFalse(menu.isShown());
        activity.findViewById(R.id.user1).performClick();
        assertTrue(menu.isShown());
        // The 0.5 scale and the positive shift come from the values the app passes to the menu
        // builder.
        assertEquals(0.5f, content.getScaleX(), 0);
        assertTrue(content.getTranslationX() > 0);
        activity.findViewById(R.id.close).performClick();
        assertFalse(menu.isShown());
        // Closing puts the content back in its resting place.
        assertEquals(0, content.getTranslationX(), 0);
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyViewsThePolicy() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.privacy).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://privacy-policy.example/policy.html", view.getDataString());
    }

    @Test
    public void storeEntriesViewTheStoreOrItsWebPage() throws Exception {
        MainActivity activity = launch();
        // Each of the four entries opens the app's market page.
        for (int id : new int[]{R.id.about, R.id.rate, R.id.update, R.id.contact}) {
            activity.findViewById(id).performClick();
            assertEquals("market://details?id=com.cybemex.supervpnfree", shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // From here, starting an intent that nothing resolves throws, so a market link with no
        // handler fails and the app falls back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page gets a handler, so the market link fails and the fallback is the
        // activity that gets started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        activity.findViewById(R.id.rate).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // the update check, the country rows and the flag

    @Test
    public void newerStoreVersionOffersTheUpdate() throws Exception {
        launch();
        // With no store version set, the store's version equals the installed one, so the notice
        // is the only dialog shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A store version newer than the installed one makes the next launch offer the update.
        UpdateHandler.storeVersion = "1.1";
        MainActivity activity = launch();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Found", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.cybemex.supervpnfree", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void spinnerAdapterRowsPairFlagAndName() {
        String[] names = {"USA", "INDIA", "GERMANY", "CANADA", "NEATHERLAND", "SINGAPORE", "UNITED KINGDOM", "JAPAN"};
        int[] flags = {R.drawable.united, R.drawable.india, R.drawable.germany, R.drawable.canada,
                R.drawable.neatherland, R.drawable.singapore, R.drawable.uk, R.drawable.japan};
        // Built from the application context alone, without an activity.
        spinnerAdapter adapter = new spinnerAdapter(RuntimeEnvironment.getApplication());
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            // Passing null as the old view makes each call inflate a fresh row.
            View row = adapter.getView(i, null, null);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.servername)).getText().toString());
            assertEquals(flags[i], shadowOf(((ImageView) row.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void flagIsStoredInTheMainActivityPreferences() throws Exception {
        launch();
        // Writes the flag into the same preferences file that the activity uses.
        Utility.flag(true);
        assertTrue(preferences().getBoolean("flag", false));
    }
}
