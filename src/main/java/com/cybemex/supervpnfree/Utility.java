/*
 * Holds process-wide VPN session state and runs a once-per-second session timer. The connect time
 * is stored as "time" in the "MainActivity" preferences, and getTimer turns the elapsed
 * milliseconds into HH:MM:SS. A scheduled task broadcasts that text as "Timer" while a tun0
 * interface is up. Every method that reads or writes preferences or broadcasts goes through
 * MainActivity.context, so MainActivity.onCreate must have run first. startTimer and stopTimer
 * coordinate through timerIsRunning and future so that at most one task is scheduled.
 */
package com.cybemex.supervpnfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Utility {


    /**
     * A single background thread, so ticks run one after another and off the main thread.
     */
    private static ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
    private static boolean timerIsRunning = false;

    private static SharedPreferences preferences;
    /**
     * In-memory session flag: set by the connect tap and by each connected tick, and read by
     * MainActivity to restore the UI and to gate Connected.
     */
    public static boolean flag = false;
    private static ScheduledFuture future;

    /**
     * Persists the value under the "flag" preference key; the static field of the same name is not
     * changed.
     */
    public static void flag(boolean vpnstarted) {

        Log.i("VpnLog", "got here");
        SharedPreferences preferences = MainActivity.context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("flag", vpnstarted).apply();

    }

    public static void timer(long time) {
        preferences = MainActivity.context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        preferences.edit().putLong("time", time).apply();
    }

    public static String getTimer() {

        preferences = MainActivity.context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

        // Defaults to 0 when no start time was saved, so the elapsed time then counts from the
        // epoch.
        long savedTime = preferences.getLong("time", 0);
        long currenttime = System.currentTimeMillis();
        long timer = currenttime - savedTime;

        // Hours are not wrapped. For example, 3,725,000 ms gives 1 h, 62 min % 60 = 2 and 3,725 s
        // % 60 = 5, so "01:02:05"; 90,000,000 ms gives "25:00:00".
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timer),
                TimeUnit.MILLISECONDS.toMinutes(timer) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timer) % TimeUnit.MINUTES.toSeconds(1));

    }


    public static void startTimer() {
        if (!timerIsRunning) {
            // Runs immediately, then once every second, until future is cancelled.
            future = service.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    List<String> interfaces = new ArrayList<String>();
                    try {
                        // If the enumeration throws, the exception is caught and the list stays
                        // empty, so the tick takes the not-connected branch.
                        for (NetworkInterface intf : Collections.list(
                                NetworkInterface.getNetworkInterfaces())) {
                            if (intf.isUp())
                                interfaces.add(intf.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // the VPN tunnel interface must be up while connected
                    if (interfaces.contains("tun0")) {
                        Log.i("VpnLog", "Connected");
                    } else {
                        Log.i("VpnLog", "not Connected");
                        flag = false;

                        stopTimer();
                        // Ends the whole process when no tun0 interface is up, so nothing after
                        // this point runs in that case.
                        System.exit(0);
                    }
                    flag = true;
                    Intent vpnTimer = new Intent("Timer");
                    vpnTimer.putExtra("msg", Utility.getTimer());
                    // LocalBroadcastManager delivers to receivers on the main thread, so
                    // timerReceiver can update the TextView.
                    LocalBroadcastManager.getInstance(MainActivity.context).sendBroadcast(vpnTimer);

                }
            }, 0, 1, TimeUnit.SECONDS);
            timerIsRunning = true;
        }
    }

    public static void stopTimer() {
        if (timerIsRunning) {
            try {
                // Passing false lets a tick that is already running finish; no further ticks
                // start.
                future.cancel(false);
                flag = false;
                timerIsRunning = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
